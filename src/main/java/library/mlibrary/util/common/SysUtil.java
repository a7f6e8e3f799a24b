/*
 * Static helpers that turn a user action into a system intent and start it. Pick and capture
 * results come back to the caller's onActivityResult under the request code it passed. The camera
 * and APK paths both go through uriOf, so on Android 7 and later they hand out a FileProvider
 * content uri with grant flags instead of a file: uri. getRealpathFromUri goes the other way, from
 * a uri back to a file path.
 */
package library.mlibrary.util.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * System intents: dialer, gallery pick, camera capture, apk install, and uri to file path.
 */
public class SysUtil {

    public static void callPhone(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // NEW_TASK is what lets a Context that is not an Activity, such as the application, start
        // the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void choosePhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCamera(Activity activity, File output, int requestCode) {
        File dir = output.getParentFile();
        // The camera app writes into the given file but is not asked to create its folder, so the
        // parent folder is made first.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write into the content uri that uriOf gives on
        // Android 7 and later. With EXTRA_OUTPUT set, the photo is found at output rather than in
        // the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(activity, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * File path of a file: uri, or the DATA column of a content: uri; null when unknown.
     */
    public static String getRealpathFromUri(Context context, Uri uri) {
        // A file: uri already carries the path. Otherwise the provider is asked for its DATA
        // column, and a null cursor, an empty result or a provider without that column each leave
        // path null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set in one call because Intent.setData and setType each clear the
        // other.
        intent.setDataAndType(uriOf(context, new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Android 7 and later refuse a file: uri handed to another app, so there the file goes out as
     * a content: uri of the app's FileProvider.
     */
    private static Uri uriOf(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider and must match a FileProvider
            // in the manifest whose paths cover the file; otherwise getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
