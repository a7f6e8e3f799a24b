/*
 * Stand-in for AMap location's listener (AMap location 3.8.0, see AMapLocationClient): where a fix is told.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
