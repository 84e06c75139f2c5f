// Stand-in for Google Play services' map marker (a map renderer): it keeps its texts and asks its
// map to show its info window.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private String title;
    private String snippet;

    public Marker(GoogleMap map) {
        this.map = map;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
