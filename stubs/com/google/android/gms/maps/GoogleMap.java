// Plain stand-in for Google Maps' GoogleMap: keeps the markers added and the camera's target and
// zoom, and shows them as text in the fragment's view instead of drawing a map.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final TextView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        show();
    }

    private void show() {
        StringBuilder sb = new StringBuilder();
        for (Marker m : markers) sb.append("marker ").append(m.getTitle()).append(' ').append(m.getPosition()).append('\n');
        sb.append("camera ").append(target).append(" zoom ").append(zoom);
        view.setText(sb.toString());
    }
}
