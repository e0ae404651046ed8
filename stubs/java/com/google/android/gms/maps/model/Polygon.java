/*
 * Stand-in for com.google.android.gms.maps.model.Polygon of the Google Maps SDK for Android, which needs
 * the Google Play services app, not available here. It keeps what it is given; nothing is drawn.
 * GoogleMap.addPolygon makes it, and GoogleMap reads points, visibility, clickability and z-index to
 * find the polygon under a tap.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private final float zIndex;
    private final boolean clickable;
    private boolean visible = true;

    public Polygon(PolygonOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.zIndex = options.zIndex;
        this.clickable = options.clickable;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public float getZIndex() {
        return zIndex;
    }
}
