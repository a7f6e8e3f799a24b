package library.mlibrary.util.okhttp;

import library.mlibrary.constant.Tags;
import library.mlibrary.util.log.LogDebug;

/**
 * Transfer progress callback of the http helpers; the default only logs.
 */
public class ProgressListener {

    /**
     * Meant to be overridden. The default only writes a debug log line.
     */
    public void onProgress(long current, long total, boolean done) {
        LogDebug.d(Tags.HTTP, "progress " + current + "/" + total + (done ? " done" : ""));
    }
}
