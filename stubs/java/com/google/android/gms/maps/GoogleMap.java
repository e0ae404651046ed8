/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK for Android, which draws its
 * map through the Google Play services app, not available here. Nothing is drawn: the map keeps the
 * markers, polygons and polylines it is given and a camera (target, zoom), projects through Projection
 * for its MapView's size, and hands the taps its MapView passes on to the app's listeners. Camera
 * changes are applied at once (no animation); camera-idle is posted on the main thread after them.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /**
     * These zoom limits are fixed here; in the SDK the limits vary with map type and place.
     */
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int mapType = 1;
    private boolean myLocationEnabled;
    private boolean idlePending;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fitBounds(update.bounds, update.padding);
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = update.zoom;
            }
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    /**
     * Only stores the flag, whereas the SDK throws SecurityException when no location permission
     * was granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.markerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        this.polygonClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    /** Centre and zoom that fit the bounds inside the view less the padding on each side. */
    private void fitBounds(LatLngBounds bounds, int padding) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occurred for the map view.");
        }
        if (width <= 2 * padding || height <= 2 * padding) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double west = Projection.worldX(bounds.southwest.longitude, 256);
        double east = Projection.worldX(bounds.northeast.longitude, 256);
        if (east < west) {
            east += 256;
        }
        double north = Projection.worldY(bounds.northeast.latitude, 256);
        double south = Projection.worldY(bounds.southwest.latitude, 256);
        double scale = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north));
        zoom = (float) (Math.log(scale) / Math.log(2));
        target = Projection.fromWorld((west + east) / 2, (north + south) / 2, 256);
    }

    /** Posts one camera-idle call for the camera changes made until it runs, as the real map reports the end of a move. */
    void cameraChanged() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** Moves the camera by a finger drag of (dx, dy) pixels the other way. */
    void scrollBy(float dx, float dy) {
        double size = Projection.worldSize(zoom);
        target = Projection.fromWorld(Projection.worldX(target.longitude, size) + dx,
                Projection.worldY(target.latitude, size) + dy, size);
    }

    /**
     * The topmost marker whose pin covers (x, y): a box 40 dp wide and 40 dp tall standing on the
     * marker's point (8 dp of slack below it).
     */
    Marker markerAt(float x, float y) {
        // The SDK hit-tests the marker's own icon and anchor, while this stub uses the fixed box
        // whatever the icon is.
        Projection projection = getProjection();
        float dp = view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            double[] s = projection.toScreen(markers.get(i).getPosition());
            if (Math.abs(x - s[0]) <= 20 * dp && y >= s[1] - 40 * dp && y <= s[1] + 8 * dp) {
                return markers.get(i);
            }
        }
        return null;
    }

    /**
     * A tap at (x, y): on a shown info window (a box 200 dp wide and 60 dp tall above the pin), on a
     * marker, on a clickable polygon (the topmost by z-index), or else on the map.
     */
    void tap(float x, float y) {
        // The SDK hit-tests the info window as drawn; here the box always runs from 100 dp to 40
        // dp above the point and 100 dp either side. At density 2 that is 200 to 80 px above the
        // point and 200 px to each side.
        Projection projection = getProjection();
        float dp = view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            double[] s = projection.toScreen(marker.getPosition());
            if (marker.isInfoWindowShown() && Math.abs(x - s[0]) <= 100 * dp && y >= s[1] - 100 * dp && y < s[1] - 40 * dp) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
                return;
            }
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            // When no listener consumes the click, the SDK also moves the camera to the marker;
            // this stub only opens the marker's info window.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
            }
            return;
        }
        Polygon hit = null;
        for (Polygon polygon : polygons) {
            if (polygon.isVisible() && polygon.isClickable() && (hit == null || polygon.getZIndex() >= hit.getZIndex())
                    && contains(polygon.getPoints(), x, y, projection)) {
                hit = polygon;
            }
        }
        if (hit != null && polygonClickListener != null) {
            polygonClickListener.onPolygonClick(hit);
            return;
        }
        for (Marker m : markers) {
            m.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    /** Even-odd ray test of (x, y) against the polygon's outline on screen. */
    private static boolean contains(List<LatLng> points, float x, float y, Projection projection) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            double[] a = projection.toScreen(points.get(i));
            double[] b = projection.toScreen(points.get(j));
            if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
