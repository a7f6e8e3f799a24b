/*
 * Stand-in for AMap location's fix (AMap location 3.8.0, see AMapLocationClient): its error code and the
 * city it lies in.
 */
package com.amap.api.location;

/**
 * Unlike AMap's class, this does not extend Android's Location, so it carries no coordinates.
 */
public class AMapLocation {
    private final int mErrorCode;
    private final String mCity;
    private final String mCityCode;

    AMapLocation(int errorCode, String city, String cityCode) {
        mErrorCode = errorCode;
        mCity = city;
        mCityCode = cityCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }
}
