/*
 * Maps annotated entity classes onto tables of one open SQLite database. getTable builds and
 * caches one TableEntity per class, which supplies the table name, id column and row values.
 * Inserts first create the table if it is missing, while updates and deletes match rows by the id
 * column. Reads go through Selector, which calls back into query, and each SQLite call here
 * rethrows SQLException as DbException.
 */
package library.mlibrary.util.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.mlibrary.util.db.ex.DbException;

/**
 * Entity persistence over one SQLite database; tables are created on first save.
 */
public class DbManager {

    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase mDatabase;
    /**
     * Holds one TableEntity per class, built on first use under the synchronized getTable.
     */
    private final Map<Class<?>, TableEntity<?>> mTables = new HashMap<>();

    DbManager(SQLiteDatabase database) {
        mDatabase = database;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        TableEntity<T> table = (TableEntity<T>) mTables.get(entityType);
        if (table == null) {
            table = new TableEntity<>(this, entityType);
            mTables.put(entityType, table);
        }
        return table;
    }

    public void save(Object entity) throws DbException {
        // For an auto id the generated value is not written back to the entity; saveBindingId does
        // that.
        insert(getTable(entity.getClass()), entity);
    }

    public void saveBindingId(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        long id = insert(table, entity);
        // Only int or long ids are generated, and for other types the entity already holds its
        // key. Example: a Long id and an insert returning 7 set the field to 7.
        if (table.isAutoId()) {
            table.setId(entity, id);
        }
    }

    public void update(Object entity, String... columns) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        try {
            // withId false keeps the id out of the SET clause. Named columns limit the update to
            // those columns, and no names updates every non-id column. Throws DbException when the
            // class has no id column.
            mDatabase.update(table.getName(), table.toValues(entity, false, columns),
                    table.idColumn() + " = ?", new String[]{table.idValue(entity)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        try {
            // Deletes every row whose id column equals the entity's id, which toArg turns into
            // text.
            mDatabase.delete(table.getName(), table.idColumn() + " = ?", new String[]{table.idValue(entity)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, getTable(entityType));
    }

    public void dropTable(Class<?> entityType) throws DbException {
        // The cached TableEntity stays, and the next insert creates the table again.
        execSQL("DROP TABLE IF EXISTS " + getTable(entityType).getName());
    }

    private long insert(TableEntity<?> table, Object entity) throws DbException {
        table.createIfNotExist();
        try {
            // insertOrThrow turns a constraint failure into an SQLException, which is rethrown as
            // DbException; the result is the new rowid.
            return mDatabase.insertOrThrow(table.getName(), null, table.toValues(entity, true));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    Cursor query(String sql, String[] args) throws DbException {
        try {
            return mDatabase.rawQuery(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    void execSQL(String sql) throws DbException {
        try {
            mDatabase.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }
}
