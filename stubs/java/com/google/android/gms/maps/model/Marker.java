// Stands in for Google Maps' Marker: a marker added to the map with its options.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
