package library.mlibrary.util.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens (or creates) a database file and runs the upgrade listener when its version changes.
 */
public class DbUtil {

    public static DbManager getDb(File dbDir, String dbName, int version, DbManager.DbUpgradeListener listener) {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(dbDir, dbName), null);
        DbManager manager = new DbManager(database);
        int oldVersion = database.getVersion();
        if (oldVersion != version) {
            // Version 0 means the file was just created, so there is nothing to upgrade. Only the
            // new version is recorded.
            if (oldVersion != 0) {
                listener.onUpgrade(manager, oldVersion, version);
            }
            database.setVersion(version);
        }
        return manager;
    }
}
