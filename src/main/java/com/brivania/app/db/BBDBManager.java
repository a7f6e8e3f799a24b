/*
 * Lazily opens the app's single database and caches its handle in a static field, which every
 * table manager copies through getInstance; later calls return the cached handle.
 */
package com.brivania.app.db;

import com.brivania.app.config.DIR;

import java.io.File;

import library.mlibrary.util.db.DbManager;
import library.mlibrary.util.db.DbUtil;

public class BBDBManager {

    private static DbManager mDB;

    public static final int DBVERSION = 1; // 数据库版本
    public static final String DBNAME = "bbvr.db"; // 数据库文件名
    public static final String DBDIR = DIR.DB; // 数据库文件存储路径

    // 获得数据库管理
    public static DbManager getInstance() {
        if (mDB == null) {
            // The folder is created before DbUtil.getDb so the database file has a directory to be
            // created in.
            File dir = new File(DBDIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mDB = DbUtil.getDb(dir, DBNAME, DBVERSION, new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    // 当数据库版本更新时才会调用
                }
            });
        }
        return mDB;
    }

}
