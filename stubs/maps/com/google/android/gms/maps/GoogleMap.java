// Stand-in for Google Maps' GoogleMap: keeps the markers and the bounds that the camera shows,
// and writes them as text on the map's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final TextView view;
    private final List<Marker> markers = new ArrayList<>();

    GoogleMap(TextView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * The change takes effect at once and only rewrites the view's text, where Google Maps moves
     * the camera over an animation.
     */
    public void animateCamera(CameraUpdate update) {
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers)
            text.append(marker).append('\n');
        view.setText(text.append("camera ").append(update.bounds));
    }
}
