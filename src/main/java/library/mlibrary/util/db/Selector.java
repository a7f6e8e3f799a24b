/*
 * Builds a SELECT over one table from chained conditions, runs it and turns the rows into
 * entities. where resets earlier conditions, and each and call appends an AND clause. Values
 * become bound text arguments, while column names and operators go into the SQL as given. For
 * example, where("age", ">", 18).orderBy("age", true) runs "SELECT * FROM t WHERE age > ? ORDER BY
 * age DESC" with the argument "18".
 */
package library.mlibrary.util.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.db.ex.DbException;

/**
 * Query on one table: AND-joined conditions with bound values, optional order, first or all rows.
 */
public class Selector<T> {
    private final DbManager mDb;
    private final TableEntity<T> mTable;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();
    private String mOrderBy = "";

    Selector(DbManager db, TableEntity<T> table) {
        mDb = db;
        mTable = table;
    }

    public Selector<T> where(String column, String op, Object value) {
        mWhere.setLength(0);
        mArgs.clear();
        return and(column, op, value);
    }

    public Selector<T> and(String column, String op, Object value) {
        mWhere.append(mWhere.length() == 0 ? " WHERE " : " AND ").append(column);
        if (value == null) {
            // A null value cannot be bound, so "=" becomes IS NULL and any other operator becomes
            // IS NOT NULL.
            mWhere.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            mWhere.append(' ').append(op).append(" ?");
            mArgs.add(TableEntity.toArg(value));
        }
        return this;
    }

    public Selector<T> orderBy(String column, boolean desc) {
        mOrderBy = " ORDER BY " + column + (desc ? " DESC" : " ASC");
        return this;
    }

    public T findFirst() throws DbException {
        List<T> list = find(" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> findAll() throws DbException {
        return find("");
    }

    private ArrayList<T> find(String limit) throws DbException {
        ArrayList<T> list = new ArrayList<>();
        // Tables are made on first save, so querying a class that was never saved returns an empty
        // list instead of failing.
        if (!mTable.tableIsExist()) {
            return list;
        }
        Cursor cursor = mDb.query("SELECT * FROM " + mTable.getName() + mWhere + mOrderBy + limit,
                mArgs.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                list.add(mTable.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
