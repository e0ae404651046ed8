/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition of the Google Maps SDK for Android,
 * which needs the Google Play services app, not available here. A plain stand-in with only what the
 * app uses.
 */
package com.google.android.gms.maps.model;

/**
 * With no equals or hashCode here, two positions with the same target and zoom compare unequal,
 * unlike the real class.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null.");
        }
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
