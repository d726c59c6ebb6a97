// Stand-in for AMap (Gaode) map SDK com.amap.api.maps.model.PolylineOptions: builder of a map line.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float zIndex;
    private float width = 10f;
    private int color = 0xFF000000;

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Ignored here: lines are always drawn straight on screen, whereas AMap draws geodesic
     * segments as great-circle arcs when this is true.
     */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
