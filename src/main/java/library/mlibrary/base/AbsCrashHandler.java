/*
 * Installs itself as the process-wide default handler for uncaught exceptions and records each
 * crash before handing over to subclasses. init must run first, because it stores the application
 * context and log directory and registers the handler. uncaughtException then logs the error,
 * writes a file, and calls onCaughtException and afterCaughtException in that order.
 */
package library.mlibrary.base;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.log.LogDebug;

/**
 * Default uncaught-exception handler: writes the stack trace to the log dir, then calls
 * onCaughtException and afterCaughtException.
 */
public abstract class AbsCrashHandler implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    private String mLogDir;

    public void init(Context context, String crashLogDir) {
        mContext = context.getApplicationContext();
        mLogDir = crashLogDir;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogDebug.e(ex);
        // The file is written before the subclass hooks, so it exists even if a hook ends the
        // process.
        saveLog(thread, ex);
        onCaughtException(thread, ex);
        afterCaughtException(thread, ex);
    }

    private void saveLog(Thread thread, Throwable ex) {
        File dir = new File(mLogDir);
        // The mkdirs result is ignored; if the directory cannot be made, FileWriter throws and the
        // IOException is only logged.
        dir.mkdirs();
        long now = CommonUtil.getCurrentMS();
        // The name has a resolution of one second and FileWriter overwrites, so two crashes within
        // the same second leave a single file.
        File file = new File(dir, "crash_" + CommonUtil.formatDate(now, "yyyyMMdd_HHmmss") + ".log");
        try {
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(CommonUtil.formatDate(now, "yyyy-MM-dd HH:mm:ss") + " thread " + thread.getName()
                        + "\n" + Log.getStackTraceString(ex));
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            LogDebug.e(e);
        }
    }

    public abstract void onCaughtException(Thread thread, Throwable e);

    public abstract void afterCaughtException(Thread thread, Throwable ex);
}
