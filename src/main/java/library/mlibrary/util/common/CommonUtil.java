/*
 * Groups stateless static helpers for text and collection emptiness, date formatting and
 * arithmetic, screen and view geometry, app version info, and file writing, deletion and sizing.
 * Dates move between forms through the two formatDate overloads: millis to text with a pattern,
 * and text back to millis. A parse failure there yields 0, and the helpers that build on it carry
 * that value forward. The recursive file helpers walk directories with listFiles and treat a null
 * result as a plain or missing file.
 */
package library.mlibrary.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import library.mlibrary.util.log.LogDebug;

/**
 * Static helpers for dates, screen sizes, files, versions and empty checks.
 */
public final class CommonUtil {

    /**
     * The constructor is private so the class is used only through its static methods.
     */
    private CommonUtil() {
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty, so "  " returns true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static long getCurrentMS() {
        return System.currentTimeMillis();
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(getCurrentMS(), pattern);
    }

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat is made per call, since that class keeps mutable state and is not
        // thread-safe to share.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Parses the text with the pattern; 0 when it does not match.
     */
    public static long formatDate(String dateText, String pattern) {
        try {
            // The default lenient parsing is used, so out-of-range fields roll over, for example
            // month 13 becoming January of the following year.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateText).getTime();
        } catch (ParseException e) {
            LogDebug.e(e);
            // 0 is the epoch, so getDateOff and getDayInWeek given unparsable text work from that
            // instant instead of failing.
            return 0;
        }
    }

    /**
     * "刚刚", "n分钟前" or "n小时前" within a day, the formatted date after that.
     */
    public static String getFixedTime(long millis, String pattern) {
        // A future time gives a negative difference, which falls under one minute and returns the
        // first text. Example: a difference of 150000 ms gives 150000 / 60000 = 2 minutes, and 90
        // minutes gives 1 hour by integer division.
        long diff = getCurrentMS() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return formatDate(millis, pattern);
    }

    public static long getDateOff(long millis, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar.add carries into larger fields, so adding one day to the last day of a month
        // moves into the next month.
        calendar.add(calendarField, amount);
        return calendar.getTimeInMillis();
    }

    public static long getDateOff(String dateText, int calendarField, int amount, String pattern) {
        return getDateOff(formatDate(dateText, pattern), calendarField, amount);
    }

    /**
     * Day of the week, 1 = Sunday ... 7 = Saturday.
     */
    public static int getDayInWeek(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar uses the default time zone, so the same millis can fall on different weekdays
        // in different zones.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayInWeek(String dateText, String pattern) {
        return getDayInWeek(formatDate(dateText, pattern));
    }

    public static String formatDecimal(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }

    public static int dip2px(float dp, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 instead of 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenHeight(Context context) {
        // getRealMetrics measures the whole display including system bars, so this can be larger
        // than getDisplayMetrics(context).heightPixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen resource by name; an id of 0 means it is absent, and the
        // height is then reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Horizontal distance between the left edges of two views on screen.
     */
    public static float getViewDistX(View a, View b) {
        int[] la = new int[2];
        int[] lb = new int[2];
        a.getLocationOnScreen(la);
        b.getLocationOnScreen(lb);
        // The absolute value makes the order of a and b irrelevant; only x positions are compared.
        return Math.abs(lb[0] - la[0]);
    }

    public static boolean isTouchInView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Both sides use raw screen coordinates, so this works whichever view received the event;
        // points on the edges count as inside.
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /**
     * Whether the activity of the class name is on top of this app's task.
     */
    public static boolean isForeground(Context context, String activityClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and an empty list yields false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && activityClassName.equals(tasks.get(0).topActivity.getClassName());
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogDebug.e(e);
            return null;
        }
    }

    /**
     * Compares dotted version names part by part: 1 when v1 is newer, -1 when older, 0 when equal.
     */
    public static int compareVersionName(String v1, String v2) {
        // split drops trailing empty parts; any part that is not an integer makes parseInt throw
        // NumberFormatException.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0, so "1.0" against "1" gives 0, and "1.10" against "1.9"
            // gives 1 because 10 > 9 numerically.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    public static void byte2File(byte[] bytes, String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        // An existing directory is reused, and an existing file with that name is overwritten.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dirPath);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Deletes a file or a directory with its content; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        // listFiles is null for a plain or missing file, which ends the recursion. A child that
        // cannot be deleted leaves its parent non-empty, so the parent's delete then fails too.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
        // This also returns true when the path never existed.
        return !file.exists();
    }

    /**
     * Size in bytes of a file, or of all files under a directory.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        // A plain file returns its length and a missing path returns 0; an empty directory falls
        // through the loop and also gives 0.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child.getPath());
        }
        return size;
    }
}
