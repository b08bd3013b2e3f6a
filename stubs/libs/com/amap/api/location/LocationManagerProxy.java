/*
 * Stand-in for the old AMap location SDK's LocationManagerProxy (not served): passes on the fixes
 * of Android's LocationManager, from the network provider ("lbs") and, when enabled, GPS.
 */
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager mManager;
    private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<>();

    private LocationManagerProxy(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Activity activity) {
        return new LocationManagerProxy(activity);
    }

    /** minTime below 0 asks for one fix only. */
    @SuppressLint("MissingPermission")
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        final boolean once = minTime < 0;
        LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (once) {
                    removeUpdates(listener);
                }
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        mListeners.put(listener, relay);
        // Fixes come straight from Android's providers in WGS-84 coordinates, whereas the AMap SDK
        // reports positions inside China in the GCJ-02 system.
        String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        mManager.requestLocationUpdates(androidProvider, Math.max(minTime, 0), minDistance, relay, Looper.getMainLooper());
    }

    /** GPS fixes too, for the listeners asked for so far. */
    @SuppressLint("MissingPermission")
    public void setGpsEnable(boolean enable) {
        // Passing false does nothing here, so GPS updates asked for earlier keep coming until
        // removeUpdates or destroy, unlike the AMap SDK, where false turns GPS positioning off
        // again.
        for (LocationListener relay : mListeners.values()) {
            if (enable) {
                mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, relay, Looper.getMainLooper());
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener relay = mListeners.remove(listener);
        if (relay != null) {
            mManager.removeUpdates(relay);
        }
    }

    public void destroy() {
        for (LocationListener relay : mListeners.values()) {
            mManager.removeUpdates(relay);
        }
        mListeners.clear();
    }
}
