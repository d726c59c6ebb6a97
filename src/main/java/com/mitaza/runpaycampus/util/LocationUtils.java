/*
 * Static map helpers. They find the extreme point of a coordinate list in each compass direction,
 * report whether any location provider is on, and turn a distance into a map zoom level. Together
 * the four extreme-point searches give the edges of a bounding box around the list.
 */
package com.mitaza.runpaycampus.util;

import android.content.Context;
import android.location.LocationManager;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class LocationUtils {
    /**
     * Scans every point and keeps the first one with the greatest latitude, because the strict
     * comparison ignores later ties. The result is a new LatLng copied from that point. An empty
     * list fails at get(0).
     */
    public static LatLng getNorthmost(List<LatLng> locations) {
        LatLng location = locations.get(0);
        for (int i = 0; i < locations.size(); i++) {
            if (location.latitude < locations.get(i).latitude) {
                location = locations.get(i);
            }
        }
        return new LatLng(location.latitude, location.longitude);
    }

    /**
     * Same scan as getNorthmost, but keeps the lowest latitude.
     */
    public static LatLng getSouthmost(List<LatLng> locations) {
        LatLng location = locations.get(0);
        for (int i = 0; i < locations.size(); i++) {
            if (location.latitude > locations.get(i).latitude) {
                location = locations.get(i);
            }
        }
        return new LatLng(location.latitude, location.longitude);
    }

    /**
     * Same scan, keeping the highest longitude.
     */
    public static LatLng getEastmost(List<LatLng> locations) {
        LatLng location = locations.get(0);
        for (int i = 0; i < locations.size(); i++) {
            if (location.longitude < locations.get(i).longitude) {
                location = locations.get(i);
            }
        }
        return new LatLng(location.latitude, location.longitude);
    }

    /**
     * Same scan, keeping the lowest longitude.
     */
    public static LatLng getWestmost(List<LatLng> locations) {
        LatLng location = locations.get(0);
        for (int i = 0; i < locations.size(); i++) {
            if (location.longitude > locations.get(i).longitude) {
                location = locations.get(i);
            }
        }
        return new LatLng(location.latitude, location.longitude);
    }


    /**
     * True when either the GPS or the network provider is enabled, so network-only positioning
     * still counts as on.
     */
    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_enabled || network_enabled;


    }

    /**
     * The bands include their upper bound, so 1500 falls in (1000, 1800] and gives 14. Larger
     * distances give smaller zoom levels, down to 10 for anything over 5400. Zero, negative or NaN
     * distances match no band and keep the default of 17.
     */
    public static int getZoomLevel(double distance) {
        int zoomLevel;
        boolean level1 = distance > 0 & distance <= 200;
        boolean level2 = distance > 200 & distance <= 500;
        boolean level3 = distance > 500 & distance <= 1000;
        boolean level4 = distance > 1000 & distance <= 1800;
        boolean level5 = distance > 1800 & distance <= 2800;
        boolean level6 = distance > 2800 & distance <= 4000;
        boolean level7 = distance > 4000 & distance <= 5400;
        boolean level8 = distance > 5400 & distance <= 7000;
        boolean level9 = distance > 7000;


        zoomLevel = 17; //默认跑步的地图

        if (level1) {
            zoomLevel = 17;
        } else if (level2) {
            zoomLevel = 16;
        } else if (level3) {
            zoomLevel = 15;
        } else if (level4) {
            zoomLevel = 14;
        } else if (level5) {
            zoomLevel = 13;
        } else if (level6) {
            zoomLevel = 12;
        } else if (level7) {
            zoomLevel = 11;
        } else if (level8) {
            zoomLevel = 10;
        } else if (level9) {
            zoomLevel = 10;
        }
        return zoomLevel;
    }
}
