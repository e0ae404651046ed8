/*
 * Stand-in for com.google.android.gms.maps.model.Polyline of the Google Maps SDK for Android, which
 * needs the Google Play services app, not available here. It keeps what it is given; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean clickable;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.clickable = options.clickable;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }
}
