// Plain stand-in for Google Maps' OnMapReadyCallback (the map is drawn by the Google Play services
// app, which is not here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
