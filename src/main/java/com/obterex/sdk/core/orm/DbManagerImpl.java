/*
 * Maps annotated entity classes onto SQLite tables by reflection. getInstance opens or reuses one
 * database per file name once initDB has stored a context. tableOf creates each entity's table on
 * first use. saveOrUpdate and query convert between fields and ContentValues or Cursor rows
 * through put and read, and deletes go through WhereBuilder. All entity work runs in methods
 * synchronized on the instance, so createdTables and the database handle are only used under that
 * lock.
 */
package com.obterex.sdk.core.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obterex.sdk.core.orm.annotation.Column;
import com.obterex.sdk.core.orm.annotation.Table;
import com.obterex.sdk.core.orm.config.DbConfig;
import com.obterex.sdk.core.orm.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DbManager over android.database.sqlite, one instance per database file. Methods are
 * synchronized so pool threads and the BI thread can share an instance.
 */
public final class DbManagerImpl implements DbManager {

    /**
     * Set by initDB; getInstance refuses to open any file while it is null.
     */
    private static Context appContext;
    /**
     * Open databases keyed by file name; read and filled only under the class lock held by
     * getInstance.
     */
    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final SQLiteDatabase database;
    /**
     * Entity types whose CREATE TABLE has already run on this database; only tableOf touches it,
     * and all of its callers are synchronized on this instance.
     */
    private final Set<Class<?>> createdTables = new HashSet<>();

    private DbManagerImpl(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Keeps the application context (the given one while attachBaseContext runs, when there is no
     * application context yet); must run before getInstance. Safe to call repeatedly.
     */
    public static synchronized void initDB(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static synchronized DbManager getInstance(DbConfig config) {
        if (appContext == null) {
            throw new IllegalStateException("DbManagerImpl.initDB(context) has not been called");
        }
        // Example: DbConfigs.BI opens fp_bi.db on the first call, and every later call with that
        // config returns the same instance.
        DbManagerImpl instance = INSTANCES.get(config.getDbName());
        if (instance == null) {
            instance = new DbManagerImpl(
                appContext.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null));
            INSTANCES.put(config.getDbName(), instance);
        }
        return instance;
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) {
        return new Selector<>(this, entityType);
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) {
        // No condition, no order and limit 0 (no LIMIT clause), so this returns every row in
        // whatever order SQLite yields.
        return query(entityType, null, null, 0);
    }

    @Override
    public <T> List<T> findLast(Class<T> entityType, String orderColumn, int limit) {
        // The column name is quoted. Example: findLast(type, "id", 10) runs ORDER BY "id" DESC
        // LIMIT 10.
        return query(entityType, null, "\"" + orderColumn + "\" DESC", limit);
    }

    @Override
    public synchronized void saveOrUpdate(Object entity) {
        Class<?> type = entity.getClass();
        String table = tableOf(type);
        ContentValues values = new ContentValues();
        Field autoId = null;
        for (Field field : columnsOf(type)) {
            Column column = field.getAnnotation(Column.class);
            Object value = get(field, entity);
            // Only an autoGen id is special; a plain id column is written like any other field.
            if (column.isId() && column.autoGen()) {
                autoId = field;
                // An unset id (0 or null) lets SQLite assign a new one.
                if (value == null || ((Number) value).longValue() == 0) {
                    continue;
                }
            }
            put(values, column.name(), value);
        }
        // With CONFLICT_REPLACE, an id or UNIQUE clash removes the old row and inserts this one,
        // so every column is rewritten from the entity.
        long rowId = database.insertWithOnConflict(table, null, values,
            SQLiteDatabase.CONFLICT_REPLACE);
        // Writing the row id back means a second save of the same object replaces its row.
        // Example: an event saved with id 0 that got row 7 holds 7 afterwards.
        if (autoId != null) {
            set(autoId, entity, autoId.getType() == int.class || autoId.getType() == Integer.class
                ? (Object) (int) rowId : (Object) rowId);
        }
    }

    @Override
    public synchronized void delete(Object entity) {
        Field id = idOf(entity.getClass());
        // Example: an entity with id 7 becomes WHERE "id" = ? bound to "7"; a null id becomes IS
        // NULL.
        delete(entity.getClass(),
            WhereBuilder.b(id.getAnnotation(Column.class).name(), "=", get(id, entity)));
    }

    @Override
    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) {
        // tableOf runs first, so deleting from a never-used type creates its empty table instead
        // of failing.
        database.delete(tableOf(entityType), whereBuilder.getSql(), whereBuilder.getArgs());
    }

    /**
     * Rows of entityType matching where (all when null), in orderBy order, at most limit rows
     * when limit is above 0.
     */
    synchronized <T> List<T> query(Class<T> entityType, WhereBuilder where, String orderBy,
                                   int limit) {
        String table = tableOf(entityType);
        List<Field> columns = columnsOf(entityType);
        List<T> result = new ArrayList<>();
        // limit is passed as text and only when above 0; where may be null to match every row.
        Cursor cursor = database.query(table, null, where == null ? null : where.getSql(),
            where == null ? null : where.getArgs(), null, null, orderBy,
            limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                T entity = newInstance(entityType);
                for (Field field : columns) {
                    // Columns are matched by name, not position. A field with no column in an
                    // older table is skipped and keeps its constructor value.
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (index >= 0) {
                        set(field, entity, read(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } finally {
            // finally closes the cursor even when newInstance or read throws partway through.
            cursor.close();
        }
        return result;
    }

    /**
     * Table name of the entity type; creates the table the first time the type is used.
     */
    private String tableOf(Class<?> type) {
        String table = type.getAnnotation(Table.class).name();
        // add returns true only the first time a type is seen on this instance, so the DDL runs at
        // most once per type and database.
        if (createdTables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(table).append("\" (");
            List<Field> columns = columnsOf(type);
            for (int i = 0; i < columns.size(); i++) {
                Column column = columns.get(i).getAnnotation(Column.class);
                // Example for ReportCacheEvent: "id" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                // "event_name" TEXT, and so on up to "immediately" INTEGER, in getDeclaredFields
                // order.
                sql.append(i > 0 ? ", \"" : "\"").append(column.name()).append("\" ")
                    .append(sqlType(columns.get(i).getType()));
                if (column.isId()) {
                    sql.append(column.autoGen() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                if (column.property().length() > 0) {
                    sql.append(' ').append(column.property());
                }
            }
            // IF NOT EXISTS leaves an existing table as it is, so fields annotated later never
            // gain a column here.
            database.execSQL(sql.append(')').toString());
        }
        return table;
    }

    private static List<Field> columnsOf(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        // getDeclaredFields only, so fields inherited from a superclass are not stored.
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static Field idOf(Class<?> type) {
        for (Field field : columnsOf(type)) {
            if (field.getAnnotation(Column.class).isId()) {
                return field;
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no id column");
    }

    /**
     * String fields are TEXT; the number and boolean fields the entities use are INTEGER.
     */
    private static String sqlType(Class<?> type) {
        // Every non-String type, boolean included, is declared INTEGER, matching how put stores
        // them.
        return type == String.class ? "TEXT" : "INTEGER";
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Boolean) {
            // Booleans are stored as 1 or 0, the same encoding WhereBuilder binds and read
            // decodes.
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        // Checked first because the numeric getters cannot express NULL. This keeps boxed fields
        // null, and set then leaves primitive fields untouched.
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        // Field types other than String, boolean, int and long fail here when a row is read.
        throw new IllegalArgumentException("unsupported column type " + type.getName());
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            // Entities need a no-argument constructor; setAccessible lets it be private.
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        // A NULL column leaves a primitive field at its current value.
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
