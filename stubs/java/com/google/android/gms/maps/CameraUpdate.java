/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps SDK for Android, which needs
 * the Google Play services app, not available here. It holds what CameraUpdateFactory was given;
 * GoogleMap applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
