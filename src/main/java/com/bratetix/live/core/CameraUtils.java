/*
 * Helpers that pick camera preview settings and write them into a Camera.Parameters object;
 * nothing takes effect until those parameters are applied to a camera. choosePreviewSize forces
 * the requested height to the default preview's aspect ratio, then looks for that exact size among
 * the supported sizes, falling back to a nearby one. chooseFixedPreviewFps looks for a fixed
 * frame-rate range equal to the wanted rate and otherwise estimates one from the current range.
 */
package com.bratetix.live.core;

import android.hardware.Camera;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * Camera-related utility functions.
 */
public class CameraUtils {
    private static final String TAG = "VideoRecorder";

    /**
     * Attempts to find a preview size that matches the provided width and height, with the
     * height adjusted to the default preview aspect ratio.  If it fails to find a match it
     * uses the nearest supported size of that aspect ratio.
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        int defaultw = parms.getPreviewSize().width;
        int defaulth = parms.getPreviewSize().height;
        Log.d(TAG, "default preview size is " + defaultw + "x" + defaulth);
        // The ratio is compared with exact double equality, both here and in the size loop.
        double defaultr = (double) defaultw / defaulth;
        {
            double setr = (double) width / height;
            // With a default of 1920x1080 (about 1.78), a 1280x960 request becomes 1280x720
            // (1280/1.78). With a default of 640x480 it stays 1280x960.
            if (setr != defaultr) {
                height = (int) (width / defaultr);
            }
        }
        List<Camera.Size> supportedsizes = parms.getSupportedPreviewSizes();
        boolean supported = false;
        Camera.Size near = null;
        // The first non-matching size becomes near whatever its ratio. After that, only sizes
        // whose ratio exactly equals the default can replace it.
        for (Camera.Size size : supportedsizes) {
            if (size.width == width && size.height == height) {
                supported = true;
                break;
            } else {
                if (near == null) {
                    near = size;
                } else {
                    double thistr = (double) size.width / size.height;
                    if (thistr == defaultr) {
                        if (size.width == width && near.width == width) {
                            if (Math.abs(size.height - height) < Math.abs(near.height - height)) {
                                near = size;
                            }
                        } else if (size.height == height && near.height == height) {
                            if (Math.abs(size.width - width) < Math.abs(near.width - width)) {
                                near = size;
                            }
                        } else {
                            // When neither dimension matches, a candidate wins only if both width
                            // and height are strictly closer.
                            if (Math.abs(size.width - width) < Math.abs(near.width - width)
                                    &&
                                    Math.abs(size.height - height) < Math.abs(near.height - height)
                            ) {
                                near = size;
                            }
                        }
                    }
                }
            }
        }
        if (!supported) {
            Log.w(TAG, "Unable to set preview size to " + width + "x" + height);
            // An empty size list leaves near null, and the adjusted request is set anyway.
            if (near != null) {
                width = near.width;
                height = near.height;
            }
        }
        parms.setPreviewSize(width, height);
        Log.d(TAG, "supported: " + width + "x" + height);
    }

    /**
     * Attempts to find a fixed preview frame rate that matches the desired frame rate.
     *
     * @return The expected frame rate, in thousands of frames per second.
     */
    public static int chooseFixedPreviewFps(Camera.Parameters parms, int desiredThousandFps) {
        List supported = parms.getSupportedPreviewFpsRange();

        for (Iterator iter = supported.iterator(); iter.hasNext(); ) {
            int[] entry = (int[]) iter.next();
            // Rates are in thousandths of a frame per second, e.g. 30000 for 30 fps, and only
            // fixed ranges (min equal to max) can match.
            if (entry[0] == entry[1] && entry[0] == desiredThousandFps) {
                parms.setPreviewFpsRange(entry[0], entry[1]);
                return entry[0];
            }
        }

        int[] tmp = new int[2];
        parms.getPreviewFpsRange(tmp);
        int guess;
        // The fallback only reads the current range and does not change it. A fixed 30000-30000
        // range returns 30000, while 15000-30000 returns half the maximum, 15000.
        if (tmp[0] == tmp[1]) {
            guess = tmp[0];
        } else {
            guess = tmp[1] / 2;
        }

        Log.d(TAG, "Couldn't find match for " + desiredThousandFps + ", using " + guess);
        return guess;
    }
}
