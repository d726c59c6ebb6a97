// Stand-in for AMap (Gaode) map SDK com.amap.api.maps.model.Marker: a marker placed on the map.
package com.amap.api.maps.model;

import android.view.View;

import java.util.Collection;

public final class Marker {
    private final MarkerOptions options;
    private final Collection<Marker> owner;
    private final View host;
    private LatLng position;

    public Marker(MarkerOptions options, Collection<Marker> owner, View host) {
        this.options = options;
        this.owner = owner;
        this.host = host;
        position = options.getPosition();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.invalidate();
    }

    public void remove() {
        owner.remove(this);
        host.invalidate();
    }
}
