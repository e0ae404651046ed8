/*
 * Stand-in for com.google.android.gms.maps.UiSettings of the Google Maps SDK for Android, which needs
 * the Google Play services app, not available here. It keeps the flags; MapView reads the scroll one.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean scrollGesturesEnabled = true;
    /**
     * These two flags are kept but never read here, while on the real map they turn on two-finger
     * rotation and the zoom buttons.
     */
    boolean rotateGesturesEnabled = true;
    boolean zoomControlsEnabled = false;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
