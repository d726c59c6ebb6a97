// Stand-in for AMap (Gaode) location SDK com.amap.api.location.AMapLocation: an Android fix plus address, GPS
// accuracy status (1 good, 0 bad, -1 unknown) and error code (0 = none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String address;
    private final int gpsAccuracyStatus;
    private final int errorCode;

    AMapLocation(Location fix, String address) {
        super(fix);
        this.address = address;
        gpsAccuracyStatus = !fix.hasAccuracy() ? -1 : fix.getAccuracy() < 20f ? 1 : 0;
        errorCode = 0;
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        address = "";
        gpsAccuracyStatus = -1;
        this.errorCode = errorCode;
    }

    public String getAddress() {
        return address;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
