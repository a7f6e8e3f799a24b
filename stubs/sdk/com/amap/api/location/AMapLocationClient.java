/*
 * Stand-in for AMap location's client (AMap location 3.8.0, a device stand-in: no AMap package, location
 * service or location server). The phone's position is the city of its settings, the system properties
 * phone.city (the name) and phone.cityCode (the area code), by default 深圳 and 0755, a city of the seed.
 * startLocation answers once through the listener on the main thread, a moment later, with error code 0
 * and that city; stopLocation drops a fix not yet given, and onDestroy also lets the listener go.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;

public class AMapLocationClient {
    private static final long FIX_DELAY = 500;
    private final Handler mHandler;
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /** The settings change nothing of the answer (see AMapLocationClientOption). */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * Answers once here; AMap's client keeps reporting at the option's interval until stopped,
     * unless once-location is set.
     */
    public void startLocation() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(new AMapLocation(0, System.getProperty("phone.city", "深圳"),
                            System.getProperty("phone.cityCode", "0755")));
                }
            }
        }, FIX_DELAY);
    }

    public void stopLocation() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }
}
