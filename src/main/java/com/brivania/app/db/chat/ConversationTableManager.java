/*
 * Gives the rest of the app save, update, delete and query calls for ConversationTable rows over
 * the shared database handle. getInstance builds the single instance, and its constructor copies
 * BBDBManager's handle into a static field that every method then uses, so callers must go through
 * getInstance first. Each method catches DbException and reports it as false or null instead of
 * throwing.
 */
package com.brivania.app.db.chat;

import com.brivania.app.db.BBDBManager;

import java.util.List;

import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.ex.DbException;
import library.mlibrary.util.log.LogDebug;

// 消息列表管理
public class ConversationTableManager {

    private static DbManager mDB;
    private static ConversationTableManager manager;

    private ConversationTableManager() {
        mDB = BBDBManager.getInstance();
    }

    public static ConversationTableManager getInstance() {
        // Rebuilds the instance when either static is null, which also refreshes mDB from
        // BBDBManager.
        if (manager == null || mDB == null) manager = new ConversationTableManager();
        return manager;
    }

    // 判断是否存在表
    public boolean isExit() {
        boolean isExit = false;
        try {
            // Any error here is dropped without logging and reads as no table.
            isExit = mDB.getTable(ConversationTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return isExit;
    }

    // 删除表
    public boolean dropTable() {
        boolean success = true;
        try {
            mDB.dropTable(ConversationTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
            success = false;
        }
        return success;
    }

    // 增加
    public boolean insert(ConversationTable table) {
        boolean success = true;
        try {
            mDB.save(table);
        } catch (DbException e) {
            LogDebug.e(e);
            success = false;
        }
        return success;
    }

    /**
     * Same as insert but saves through saveBindingId; a failure is logged and gives false.
     */
    public boolean insertWithId(ConversationTable table) {
        boolean success = true;
        try {
            mDB.saveBindingId(table);
        } catch (DbException e) {
            LogDebug.e(e);
            success = false;
        }
        return success;
    }

    // 更新
    public boolean update(ConversationTable table) {
        // success flips to true only after update returns, so a thrown DbException leaves it
        // false.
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
    public boolean delete(ConversationTable table) {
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
    public List<ConversationTable> findAll() {
        // On a query error the result is null, not an empty list, so callers must check for null.
        List<ConversationTable> tables = null;
        try {
            tables = mDB.findAll(ConversationTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return tables;
    }

    // 获取
    public ConversationTable findByRemoteAndSelf(String remoteid, String selfid) {
        ConversationTable table = null;
        try {
            // Both _remoteid and _selfid must match; only the first such row is returned, and the
            // result stays null on an error.
            table = mDB.selector(ConversationTable.class).where(
                    "_remoteid", "=", remoteid).
                    and("_selfid", "=", selfid).findFirst();
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return table;
    }

    // 共有
    public List<ConversationTable> findBySelf(String selfid) {
        List<ConversationTable> tables = null;
        try {
            // All conversations of one local user, ordered by the _time column.
            tables = mDB.selector(ConversationTable.class).where(
                    "_selfid", "=", selfid).orderBy("_time", true).
                    findAll();
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return tables;
    }

}
