/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of the Google Maps SDK for Android, which
 * needs the Google Play services app, not available here. A plain stand-in with only what the app uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    /**
     * Needs no MapsInitializer call, unlike the SDK factory, which throws until Maps is
     * initialized.
     */
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition.target, cameraPosition.zoom, null, 0);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, null, 0);
    }

    /** Fitting the bounds needs the map view laid out (a size), else moveCamera throws, as the real one. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, Float.NaN, bounds, padding);
    }
}
