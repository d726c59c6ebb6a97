// Stand-in for AMap (Gaode) location SDK com.amap.api.location.AMapLocation: an Android fix plus address, GPS
// accuracy status (1 good, 0 bad, -1 unknown).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String address;
    private final int gpsAccuracyStatus;

    AMapLocation(Location fix, String address) {
        super(fix);
        this.address = address;
        gpsAccuracyStatus = !fix.hasAccuracy() ? -1 : fix.getAccuracy() < 20f ? 1 : 0;
    }

    AMapLocation(String provider) {
        super(provider);
        address = "";
        gpsAccuracyStatus = -1;
    }

    public String getAddress() {
        return address;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }
}
