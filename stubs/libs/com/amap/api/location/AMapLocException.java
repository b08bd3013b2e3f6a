/* Stand-in for the old AMap location SDK's location error (not served). */
package com.amap.api.location;

public class AMapLocException {
    public int getErrorCode() {
        return 0;
    }

    public String getErrorMessage() {
        return "";
    }
}
