// Stand-in for Google Play services' marker options (a map renderer).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Null for the map's default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
