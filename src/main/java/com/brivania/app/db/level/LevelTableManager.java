/*
 * Wraps the shared DbManager from BBDBManager with write and lookup calls for LevelTable rows.
 * Each method catches DbException and turns it into a return value instead of throwing: write
 * methods report false, read methods return null. All instances share one static DbManager field,
 * set in the private constructor.
 */
package com.brivania.app.db.level;

import com.brivania.app.db.BBDBManager;

import java.util.List;

import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.ex.DbException;
import library.mlibrary.util.log.LogDebug;

public class LevelTableManager {
    private static LevelTableManager manager;
    private static DbManager mDB;

    private LevelTableManager() {
        mDB = BBDBManager.getInstance();
    }

    /**
     * Builds a new manager whenever either static field is still null, so a null mDB is fetched
     * again on the next call; otherwise the same instance is returned.
     */
    public static LevelTableManager getInstance() {
        if (manager == null || mDB == null) {
            manager = new LevelTableManager();
        }
        return manager;
    }

    /**
     * Returns false both when the table is absent and when the existence check throws, so callers
     * cannot tell the two apart.
     */
    public boolean isExit() {
        boolean isExist = false;
        try {
            isExist = mDB.getTable(LevelTable.class).tableIsExist();
        } catch(DbException e) {

        }
        return isExist;
    }

    public boolean dropTable() {
        boolean isSuccess = true;
        try {
            mDB.dropTable(LevelTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
            isSuccess = false;
        }
        return isSuccess;
    }

    public boolean insert(LevelTable level) {
        boolean isSuccess = true;
        try {
            mDB.save(level);
        } catch (DbException e) {
            LogDebug.e(e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * The flag starts false and becomes true only once update returns, which gives the same
     * outcome as the other write methods.
     */
    public boolean update(LevelTable level) {
        boolean isSuccess = false;
        try {
            mDB.update(level);
            isSuccess = true;
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return isSuccess;
    }

    public boolean delete(LevelTable level) {
        boolean isSuccess = true;
        try {
            mDB.delete(level);
        } catch (DbException e) {
            LogDebug.e(e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Returns null when the query throws, so callers must check for null before iterating.
     */
    public List<LevelTable> findAll() {
        List<LevelTable> list = null;
        try {
            list = mDB.findAll(LevelTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return list;
    }

    /**
     * Matches the _rankid column exactly and keeps only the first row; returns null on a
     * DbException.
     */
    public LevelTable findByRankId(String rankid) {
        LevelTable loveBean = null;
        try {
            loveBean = mDB.selector(LevelTable.class).where("_rankid", "=", rankid).findFirst();
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return loveBean;
    }

}
