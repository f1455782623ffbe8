/*
 * Holds the entity type and at most one condition. Each where call replaces the earlier one, so
 * chained where calls keep only the last.
 */
package com.obterex.sdk.core.orm;

import com.obterex.sdk.core.orm.sqlite.WhereBuilder;

import java.util.List;

/**
 * Query on one entity type, built from DbManager.selector(...).
 */
public final class Selector<T> {

    private final DbManagerImpl db;
    private final Class<T> entityType;
    private WhereBuilder whereBuilder;

    Selector(DbManagerImpl db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    /**
     * The first matching row, or null when none matches.
     */
    public T findFirst() {
        // Limit 1 with no ordering: without a where call, this returns some row of the whole
        // table, whichever SQLite yields first.
        List<T> list = db.query(entityType, whereBuilder, null, 1);
        return list.isEmpty() ? null : list.get(0);
    }
}
