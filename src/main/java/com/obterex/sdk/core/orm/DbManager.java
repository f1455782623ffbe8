/*
 * DbManagerImpl implements this over SQLite; selector returns a Selector for one-condition lookups
 * of the first matching row.
 */
package com.obterex.sdk.core.orm;

import com.obterex.sdk.core.orm.sqlite.WhereBuilder;

import java.util.List;

/**
 * Entity access to one database. Entities are classes annotated with @Table whose stored fields
 * carry @Column; a table is created on first use of its class. Failures surface as unchecked
 * exceptions (android.database.SQLException and the like).
 */
public interface DbManager {

    <T> Selector<T> selector(Class<T> entityType);

    <T> List<T> findAll(Class<T> entityType);

    /**
     * At most limit rows with the highest values of orderColumn, highest first.
     */
    <T> List<T> findLast(Class<T> entityType, String orderColumn, int limit);

    /**
     * Inserts the entity, or replaces the row with the same id or the same UNIQUE value. A new
     * row's id is written back to an autoGen id field.
     */
    void saveOrUpdate(Object entity);

    /**
     * Deletes the row whose id equals the entity's id.
     */
    void delete(Object entity);

    /**
     * Deletes every row of the type's table that matches the single condition the WhereBuilder
     * holds.
     */
    void delete(Class<?> entityType, WhereBuilder whereBuilder);
}
