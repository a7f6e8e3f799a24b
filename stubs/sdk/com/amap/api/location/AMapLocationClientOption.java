/*
 * Stand-in for AMap location's request settings (AMap location 3.8.0, see AMapLocationClient). The phone
 * has one way to find its place, its city setting, so these are kept as the app asks and change nothing
 * of the answer.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    private AMapLocationMode mLocationMode;
    private boolean mNeedAddress;
    private boolean mOnceLocation;
    private boolean mWifiActiveScan;
    private boolean mMockEnable;
    private long mInterval;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
        mLocationMode = mode;
    }

    public void setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    public void setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
        mWifiActiveScan = wifiActiveScan;
    }

    public void setMockEnable(boolean mockEnable) {
        mMockEnable = mockEnable;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }
}
