/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps SDK for Android,
 * which needs the Google Play services app, not available here. It only remembers what it was made
 * from (a drawable resource id, or a default marker's hue); nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
