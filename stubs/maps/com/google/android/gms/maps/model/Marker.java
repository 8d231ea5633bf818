// Stand-in for Google Maps' Marker: keeps what the app sets on it.
package com.google.android.gms.maps.model;

/**
 * Keeps state without getters, unlike Google Maps' Marker, which has getPosition, getTitle and
 * getRotation.
 */
public final class Marker {
    private final String title;
    private LatLng position;
    private float rotation;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        title = options.title;
        position = options.position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return title + " at " + position + ", turned " + rotation + (icon == null ? "" : ", with icon");
    }
}
