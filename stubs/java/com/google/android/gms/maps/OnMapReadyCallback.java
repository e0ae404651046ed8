/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK for Android, which
 * needs the Google Play services app, not available here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
