// Stand-in for AMap (Gaode) map SDK com.amap.api.maps.model.Polyline: a line placed on the map.
package com.amap.api.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
