/*
 * Builds one column-operator-value condition; DbManagerImpl passes getSql and getArgs straight to
 * SQLite query and delete.
 */
package com.obterex.sdk.core.orm.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE condition kept as SQL with '?' placeholders plus the values to bind to them.
 */
public final class WhereBuilder {

    private final String sql;
    private final List<Object> args = new ArrayList<>();

    private WhereBuilder(String columnName, String op, Object value) {
        // Column names are double-quoted; op is inserted as given.
        String column = "\"" + columnName + "\"";
        // SQL never matches = NULL, so a null value with =, != or <> becomes IS NULL or IS NOT
        // NULL and binds nothing.
        if (value == null && "=".equals(op)) {
            sql = column + " IS NULL";
        } else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
            sql = column + " IS NOT NULL";
        } else {
            sql = column + " " + op + " ?";
            // Booleans bind as 1 or 0 to match how DbManagerImpl stores them. Example:
            // b("immediately", "=", true) gives "immediately" = ? with argument "1".
            args.add(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
        }
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName, op, value);
    }

    public String getSql() {
        return sql;
    }

    /**
     * Bind values in placeholder order, as strings (SQLite applies the column affinity).
     */
    public String[] getArgs() {
        String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(args.get(i));
        }
        return result;
    }
}
