/*
 * Gives the app save, update, delete and query calls for MessageTable rows over the shared
 * database handle, reporting a DbException as false or null. getInstance must be used first, since
 * its constructor copies BBDBManager's handle into the static field the methods share. The
 * four-argument findByRemoteAndSelf pages the full two-column result in memory by walking it
 * backwards from a cursor id.
 */
package com.brivania.app.db.chat;

import com.brivania.app.db.BBDBManager;

import java.util.ArrayList;
import java.util.List;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.ex.DbException;
import library.mlibrary.util.log.LogDebug;

// 消息管理
public class MessageTableManager {

    private static DbManager mDB;
    private static MessageTableManager manager;

    private MessageTableManager() {
        mDB = BBDBManager.getInstance();
    }

    public static MessageTableManager getInstance() {
        if (manager == null || mDB == null) manager = new MessageTableManager();
        return manager;
    }

    // 判断是否存在表
    public boolean isExit() {
        boolean isExit = false;
        try {
            isExit = mDB.getTable(MessageTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return isExit;
    }

    // 删除表
    public boolean dropTable() {
        boolean success = true;
        try {
            mDB.dropTable(MessageTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
            success = false;
        }
        return success;
    }

    // 增加
    public boolean insert(MessageTable table) {
        boolean success = true;
        try {
            mDB.save(table);
        } catch (DbException e) {
            LogDebug.e(e);
            success = false;
        }
        return success;
    }

    public boolean insertWithId(MessageTable table) {
        boolean success = true;
        try {
            // Uses saveBindingId instead of save; any DbException is logged and returns false.
            mDB.saveBindingId(table);
        } catch (DbException e) {
            LogDebug.e(e);
            success = false;
        }
        return success;
    }

    // 更新
    public boolean update(MessageTable table) {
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
    public boolean delete(MessageTable table) {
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
    public List<MessageTable> findAll() {
        List<MessageTable> tables = null;
        try {
            tables = mDB.findAll(MessageTable.class);
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return tables;
    }

    // 获取
    public List<MessageTable> findByRemoteAndSelf(String remoteid, String selfid) {
        List<MessageTable> tables = null;
        try {
            // No orderBy is set, so the list keeps whatever order the database returns, and the
            // paging overload below counts on that order.
            tables = mDB.selector(MessageTable.class).where(
                    "_remoteid", "=", remoteid).
                    and("_selfid", "=", selfid).findAll();
        } catch (DbException e) {
            LogDebug.e(e);
        }
        return tables;
    }

    // 获取
    public List<MessageTable> findByRemoteAndSelf(String remoteid, String selfid, int limit, long lastid) {
        List<MessageTable> result = null;
        List<MessageTable> all = findByRemoteAndSelf(remoteid, selfid);
        // If the base query is empty or fails, result stays null; past this check it is at least
        // an empty list, as when lastid is never found or limit is 0.
        if (!CommonUtil.isEmpty(all)) {
            int sum = all.size();
            int count = 0;
            boolean go = false;
            result = new ArrayList<>();
            for (int i = sum - 1; i >= 0; i--) {
                if (count >= limit) break;
                if (lastid < 0 && !go) {
                    go = true;
                }
                MessageTable table = all.get(i);
                // The cursor row itself is skipped; only rows met after it in the backward walk
                // are taken.
                if (table.getId() == lastid) {
                    go = true;
                } else {
                    if (go) {
                        // Inserting at index 0 undoes the backward walk, so the page comes out in
                        // the list's own order.
                        result.add(0, table);
                        count++;
                    }
                }

            }
        }
        return result;
    }

}
