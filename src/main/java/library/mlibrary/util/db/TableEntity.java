/*
 * Describes how one entity class maps to a table and converts between objects and rows. The
 * constructor reads the @Table name and collects every @Column field of the class and its
 * superclasses, remembering the one marked as id. createIfNotExist turns these fields into CREATE
 * TABLE, toValues into ContentValues for inserts and updates, and fromCursor back into a new
 * instance. Supported field types are String, int, long, boolean, double and float with their
 * wrappers, stored as TEXT, INTEGER or REAL. Booleans become 1 or 0 both in rows and in query
 * arguments.
 */
package library.mlibrary.util.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;
import library.mlibrary.util.db.ex.DbException;

/**
 * Table of an entity class: its @Table name, its @Column fields and the row conversions.
 */
public class TableEntity<T> {
    private final DbManager mDb;
    private final Class<T> mType;
    private final String mName;
    private final List<Field> mColumns = new ArrayList<>();
    private Field mId;

    TableEntity(DbManager db, Class<T> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + " has no @Table");
        }
        mDb = db;
        mType = type;
        mName = table.name();
        // Walks from the class up to, but not including, Object, so subclass fields come before
        // inherited ones in column order.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    // Made accessible once here so private fields can be read and written later.
                    field.setAccessible(true);
                    mColumns.add(field);
                    // If several fields are marked as id, the last one met in this walk is kept.
                    if (column.isId()) {
                        mId = field;
                    }
                }
            }
        }
    }

    public boolean tableIsExist() throws DbException {
        // Counts matching entries in the sqlite_master schema table; a count above 0 means the
        // table exists.
        Cursor cursor = mDb.query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{mName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    String getName() {
        return mName;
    }

    void createIfNotExist() throws DbException {
        // IF NOT EXISTS makes the statement a no-op once the table exists, so insert runs it
        // before every write, and an existing table's columns are left as they are. Example: a
        // Long id field and a String name give "CREATE TABLE t (id INTEGER PRIMARY KEY
        // AUTOINCREMENT, name TEXT)".
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName).append(" (");
        for (int i = 0; i < mColumns.size(); i++) {
            Field field = mColumns.get(i);
            sql.append(i == 0 ? "" : ", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
            if (field == mId) {
                sql.append(isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        mDb.execSQL(sql.append(')').toString());
    }

    /**
     * Integer-typed ids are left to SQLite to generate, while a String id must be set by the
     * caller.
     */
    boolean isAutoId() {
        if (mId == null) {
            return false;
        }
        Class<?> t = mId.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    String idColumn() throws DbException {
        if (mId == null) {
            throw new DbException(mType.getName() + " has no id column");
        }
        return columnName(mId);
    }

    String idValue(Object entity) throws DbException {
        // The id is turned into text for use as a bound argument in a WHERE clause.
        return toArg(get(mId, entity));
    }

    void setId(Object entity, long id) throws DbException {
        try {
            if (mId.getType() == int.class || mId.getType() == Integer.class) {
                // The rowid from insert arrives as a long and is narrowed for int fields.
                mId.set(entity, (int) id);
            } else {
                mId.set(entity, id);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Values of the named columns (all when none are named), without an auto id; with the id
     * only when withId and it is not generated.
     */
    ContentValues toValues(Object entity, boolean withId, String... columns) throws DbException {
        ContentValues values = new ContentValues();
        List<String> only = Arrays.asList(columns);
        for (Field field : mColumns) {
            String name = columnName(field);
            // Skips the id when withId is false, as in updates, or when it is generated, as in
            // inserts. It also skips any column missing from a non-empty name list, so
            // update(entity, "name") writes only name.
            if ((field == mId && (!withId || isAutoId())) || (!only.isEmpty() && !only.contains(name))) {
                continue;
            }
            Object value = get(field, entity);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long) {
                // Integer and Long are stored as long and Double and Float as double; any other
                // type is stored as its toString text.
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    T fromCursor(Cursor cursor) throws DbException {
        try {
            // Requires a no-argument constructor, which may be private; without one, the
            // NoSuchMethodException becomes a DbException.
            Constructor<T> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field field : mColumns) {
                int index = cursor.getColumnIndex(columnName(field));
                // A column absent from the result set leaves the field at whatever the constructor
                // set.
                if (index < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    // A NULL for a primitive field leaves its constructor value, since null cannot
                    // be assigned to a primitive.
                    if (!t.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Any non-zero integer reads as true, matching the 1 or 0 written by toValues.
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else {
                    throw new DbException("unsupported column type " + t.getName() + " of " + field.getName());
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    static String toArg(Object value) {
        if (value instanceof Boolean) {
            // Booleans match their 1 or 0 storage, so query arguments compare equal to stored
            // values; null becomes the text "null".
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    /**
     * Because this runs while the statement is being built, an unsupported field type stops
     * createIfNotExist before any SQL runs.
     */
    private static String sqlType(Class<?> t) throws DbException {
        if (t == String.class) {
            return "TEXT";
        } else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        throw new DbException("unsupported column type " + t.getName());
    }
}
