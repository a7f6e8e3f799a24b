/*
 * Exposes save, update, delete, drop and read-all operations on ProvinceTable rows through the
 * database handle that BBDBManager opens once. getInstance creates the single instance, and its
 * constructor places the handle in a static field that each method reads. Failures surface as
 * false or a null list rather than a thrown DbException.
 */
package com.brivania.app.db.city;

import com.brivania.app.db.BBDBManager;

import java.util.List;

import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.ex.DbException;
import library.mlibrary.util.log.LogDebug;

public class ProvinceTableManager {

    private static DbManager mDB;
    private static ProvinceTableManager manager;

    private ProvinceTableManager() {
        mDB = BBDBManager.getInstance();
    }

    public static ProvinceTableManager getInstance() {
        // Creates the instance when it or the handle is still null, refreshing the handle from
        // BBDBManager.
        if (manager == null || mDB == null) manager = new ProvinceTableManager();
        return manager;
    }

    // 判断是否存在表
    public boolean isExit() {
        boolean isExit = false;
        try {
            // A failed check is swallowed unlogged and reported as false.
            isExit = mDB.getTable(ProvinceTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return isExit;
    }

    // 删除表
    public boolean dropTable() {
        boolean success = true;
        try {
            mDB.dropTable(ProvinceTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
            success = false;
        }
        return success;
    }

    // 增加
    public boolean insert(ProvinceTable table) {
        boolean success = true;
        try {
            // Any DbException from save is logged and reported as false.
            mDB.save(table);
        } catch (DbException e) {
            LogDebug.e(e);
            success = false;
        }
        return success;
    }

    // 更新
    public boolean update(ProvinceTable table) {
        boolean success = false;
        try {
            mDB.update(table);
            success = true;
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return success;
    }

    // 删除
    public boolean delete(ProvinceTable table) {
        boolean success = true;
        try {
            mDB.delete(table);
        } catch (DbException e) {
            LogDebug.e(e);
            success = false;
        }
        return success;
    }

    // 共有
    public List<ProvinceTable> findAll() {
        // null is returned when the read throws, not an empty list.
        List<ProvinceTable> buyer = null;
        try {
            buyer = mDB.findAll(ProvinceTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return buyer;
    }

}
