/* Stand-in for the old AMap location SDK's AMapLocation (not served): a fix from Android's LocationManager. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapLocException mException = new AMapLocException();

    public AMapLocation(Location location) {
        super(location);
    }

    /** The fix's error; code 0, as every fix passed on here is one the device reported. */
    public AMapLocException getAMapException() {
        return mException;
    }
}
