package library.mlibrary.util.log;

import android.util.Log;

import library.mlibrary.constant.Tags;

/**
 * Static logging helpers over android.util.Log, tagged with the Tags constants.
 */
public class LogDebug {

    public static void d(String msg) {
        d(Tags.DEBUG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(Tags.EXCEPTION, String.valueOf(t), t);
    }
}
