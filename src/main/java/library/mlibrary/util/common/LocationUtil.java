/*
 * Fetches a network-based location fix and turns it into a city name through the platform
 * Geocoder. getInstance keeps one shared instance and replaces its stored context on each call.
 * requestLocation registers the inner listener with the system LocationManager. The first location
 * callback unregisters that listener, resolves the city name into mCityName and forwards the
 * location to the optional Listener. getCityName returns null until that first fix has arrived.
 */
package library.mlibrary.util.common;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

import library.mlibrary.util.log.LogDebug;

public class LocationUtil {
    private static LocationUtil mUtil = null;
    private static Context mContext = null;
    private LocationManager mLocationManager;
    private Listener listener;
    private String mCityName;

    public static LocationUtil getInstance(Context context) {
        // A new instance is made on the first call, and again whenever the previous call passed a
        // null context.
        if (mUtil == null || mContext == null) {
            mUtil = new LocationUtil();
        }
        mContext = context;
        return mUtil;
    }

    public String getCityName() {
        return mCityName;
    }

    public void requestLocation() {
        requestLocation(null);
    }

    public void requestLocation(Listener listener) {
        this.listener = listener;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // Asks the network provider for updates at most every 2000 ms and 10 m; the listener
        // removes itself on the first fix, so a request normally delivers one result.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                2000, 10, locationListener);

        LogDebug.d("LocationUtil", "requestLocationUpdates");
    }

    private LocationListener locationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此方法
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogDebug.d("LocationUtil", "onStatusChanged");
        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {
            LogDebug.d("LocationUtil", "onProviderEnabled");
        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {
            LogDebug.d("LocationUtil", "onProviderDisabled");
            // 结束监听
            mLocationManager.removeUpdates(locationListener);
        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
            LogDebug.d("LocationUtil", "onLocationChanged");
            // 结束监听
            mLocationManager.removeUpdates(locationListener);
            // The city name is resolved before the listener runs, so getCityName already holds the
            // new value inside the callback.
            mCityName = location2CityName(location);
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public String location2CityName(Location location) {
        // Returned unchanged when location is null, when the geocoder throws, or when it finds no
        // address.
        String cityName = "unknow";
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            Geocoder mSearch = new Geocoder(mContext);
            List<Address> addList = null;
            try {
                // Asks for at most one address, and only that first entry is used.
                addList = mSearch.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                LogDebug.e(e);
            }
            if (addList != null && addList.size() > 0) {
                Address ad = addList.get(0);
                LogDebug.d("LocationUtil", "location cityname " + ad.getLocality());
                cityName = ad.getLocality();
            }
        }
        return cityName;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Concrete class with an empty default callback; callers override onLocationChanged to receive
     * the fix.
     */
    public static class Listener {
        public void onLocationChanged(Location location) {

        }
    }
}
