/*
 * Stand-in for com.google.android.gms.maps.Projection of the Google Maps SDK for Android, which needs
 * the Google Play services app, not available here. Web Mercator: at zoom z the world is 256 * 2^z
 * pixels wide (256-pixel tiles), the camera target sits at the centre of the map view, and the view's
 * size in pixels gives the visible region. A snapshot of the camera when GoogleMap.getProjection ran.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Bearing and tilt are not taken in this stub, so screen points and the visible region always
 * follow an unrotated, untilted camera, unlike the real Projection.
 */
public final class Projection {
    private final double size;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.size = worldSize(zoom);
        this.centreX = worldX(target.longitude, size);
        this.centreY = worldY(target.latitude, size);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    public Point toScreenLocation(LatLng location) {
        double[] s = toScreen(location);
        return new Point((int) Math.round(s[0]), (int) Math.round(s[1]));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(width, 0);
        LatLng nearLeft = fromScreen(0, height);
        LatLng nearRight = fromScreen(width, height);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    LatLng fromScreen(double x, double y) {
        return fromWorld(centreX + x - width / 2.0, centreY + y - height / 2.0, size);
    }

    /** Screen x and y of a point, taking the copy of the world nearest the centre. */
    double[] toScreen(LatLng location) {
        double dx = worldX(location.longitude, size) - centreX;
        dx -= size * Math.floor(dx / size + 0.5);
        return new double[] {dx + width / 2.0, worldY(location.latitude, size) - centreY + height / 2.0};
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    static double worldY(double latitude, double size) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    static LatLng fromWorld(double x, double y, double size) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360.0 - 180.0);
    }
}
