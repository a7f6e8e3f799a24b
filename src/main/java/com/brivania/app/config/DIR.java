package com.brivania.app.config;

import android.os.Environment;

/**
 * The app's folders on external storage. CHAT and TEMP end with a separator because callers
 * append file names to them directly. ROOM, TEMP and TEMP_APK lie in CACHE, which the settings
 * screen measures and clears.
 */
public class DIR {
    /**
     * Read once at class load, so a later change of external storage does not move these paths.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brivania";
    public static final String CACHE = ROOT + "/cache";
    public static final String CHAT = ROOT + "/chat/";
    /**
     * DB, CHAT and LOG_CRASH lie outside CACHE, so clearing the cache keeps them.
     */
    public static final String DB = ROOT + "/db";
    public static final String LOG_CRASH = ROOT + "/crash";
    public static final String ROOM = CACHE + "/room";
    public static final String TEMP = CACHE + "/temp/";
    public static final String TEMP_APK = CACHE + "/apk";
}
