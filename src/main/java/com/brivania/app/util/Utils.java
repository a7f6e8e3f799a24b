/*
 * Static helpers that start Glide requests: the show methods load a URL or resource into an
 * ImageView, optionally resized, disk-cached with a placeholder, or decoded as a still bitmap with
 * a blur, and the rest warm or empty Glide's caches. A request started from a Context or a
 * Fragment is tied to that owner's lifecycle.
 */
package com.brivania.app.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Image loading through Glide.
 */
public class Utils {

    public static void showImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void showImage(Context context, ImageView imageView, int resId) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void showImage(Context context, ImageView imageView, int width, int height, String url) {
        // override decodes to exactly width by height pixels instead of the ImageView's measured
        // size.
        Glide.with(context).load(url).override(width, height).into(imageView);
    }

    public static void showImage(Fragment fragment, ImageView imageView, int width, int height, String url) {
        Glide.with(fragment).load(url).override(width, height).into(imageView);
    }

    /**
     * Keeps the decoded result in the disk cache and shows the placeholder while loading.
     */
    public static void showImageCacheResult(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }

    public static void showImageNoGifWithTransform(Fragment fragment, ImageView imageView, String url, BlurTransformation transformation) {
        // asBitmap decodes only a still bitmap, so an animated GIF shows its first frame, and the
        // blur is applied to that bitmap.
        Glide.with(fragment).load(url).asBitmap().transform(transformation).into(imageView);
    }

    public static void preLoad(Context context, String url) {
        // preload fetches and caches the image with no target, so a later load of the same URL can
        // come from cache.
        Glide.with(context).load(url).preload();
    }

    public static void clearMemoryCache(Context context) {
        // Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }

    public static void clearDiskCache(Context context) {
        // Glide requires this call off the main thread because it deletes cache files.
        Glide.get(context).clearDiskCache();
    }
}
