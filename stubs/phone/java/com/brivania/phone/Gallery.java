/*
 * Stands in for the phone's photo gallery (host code, not app code): a few plain placeholder
 * pictures in the external storage's DCIM/Camera and the MediaStore provider ("media") that lists
 * them, as MediaStore.Images.Media.EXTERNAL_CONTENT_URI, for the app's picture pickers.
 */
package com.brivania.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;

public class Gallery extends ContentProvider {
    static final int PICTURES = 12;

    /** Puts the placeholder pictures on the phone and registers the provider. */
    static void install() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 1; i <= PICTURES; i++) {
            File f = new File(dir, String.format("IMG_%04d.png", i));
            if (!f.exists()) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img.getGraphics();
                g.setColor(Color.getHSBColor(i / (float) PICTURES, 0.6f, 0.9f));
                g.fillRect(0, 0, 64, 64);
                ImageIO.write(img, "png", f);
            }
        }
        Robolectric.buildContentProvider(Gallery.class).create("media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The pictures (columns as asked), the newest (highest number) first. */
    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        if (!uri.getPath().startsWith("/external/images/media")) return null;
        if (columns == null) columns = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor c = new MatrixCursor(columns);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        for (int i = PICTURES; i >= 1; i--) {
            File f = new File(dir, String.format("IMG_%04d.png", i));
            Object[] row = new Object[columns.length];
            for (int k = 0; k < columns.length; k++) {
                switch (columns[k]) {
                    case MediaStore.Images.Media._ID: row[k] = i; break;
                    case MediaStore.Images.Media.DATA: row[k] = f.getAbsolutePath(); break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[k] = f.getName(); break;
                    case MediaStore.Images.Media.DATE_ADDED: row[k] = f.lastModified() / 1000 + i; break;
                    default: row[k] = null;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    /** MediaStore.scanFile (asked when a camera gets a file: output): the file keeps its file: uri. */
    @Override
    public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
        android.os.Bundle b = new android.os.Bundle();
        b.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return b;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null is returned, unlike the Android MediaStore provider, which
        // adds the row and returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes nothing and reports 0 rows, where MediaStore removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
