// Stand-in for Google Maps' SupportMapFragment (Google Play services draws the real map, and it is
// not here). Its view is a line of text that names the markers and the camera, redrawn on each
// camera move.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(new TextView(inflater.getContext()));
        return map.view;
    }

    /**
     * The callback runs at once with the map made in onCreateView, so the map is null before that
     * has run, where Google Maps calls back only once a map is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
