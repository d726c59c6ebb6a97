// Stand-in for AMap (Gaode) location SDK com.amap.api.location.AMapLocationClient: hands on to Android's
// LocationManager (GPS provider) and turns each fix into an AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (!option.mockEnable && fix.isFromMockProvider()) return;
            if (option.isOnceLocation()) stopUpdates();
            AMapLocation location = new AMapLocation(fix, option.isNeedAddress() ? address(fix) : "");
            if (listener != null) listener.onLocationChanged(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopUpdates();
        try {
            // Only the GPS provider is used here; AMap can also locate by network, and within
            // China reports GCJ-02 rather than these raw WGS-84 coordinates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f, fixListener,
                    Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // On failure the listener gets a fix at 0,0 with no error code, unlike AMap, which
            // reports one.
            if (listener != null) listener.onLocationChanged(new AMapLocation(LocationManager.GPS_PROVIDER));
        }
    }

    public void onDestroy() {
        stopUpdates();
        listener = null;
    }

    private void stopUpdates() {
        if (started) locationManager.removeUpdates(fixListener);
        started = false;
    }

    private String address(Location fix) {
        if (!Geocoder.isPresent()) return "";
        Locale locale = option.getGeoLanguage() == AMapLocationClientOption.GeoLanguage.ZH ? Locale.SIMPLIFIED_CHINESE
                : Locale.getDefault();
        try {
            List<Address> found = new Geocoder(context, locale).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) return "";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) sb.append(found.get(0).getAddressLine(i));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
