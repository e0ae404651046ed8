/*
 * Sends raw touch sequences to a map view and reads the GoogleMap and its polygon and marker lists
 * out of private fields by reflection. tapAt projects a LatLng to screen pixels through the map's
 * projection and then calls touch, so the tap lands where the point is drawn.
 */
package com.ralberex.ryann.equitytitle;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.List;

/** A finger on the map stand-in's view, and what its GoogleMap holds. */
final class MapGestures {
    private MapGestures() {
    }

    /** A finger down at (x, y), moved by (dx, dy), and lifted: a tap when both are 0. */
    static void touch(View mapView, float x, float y, float dx, float dy) {
        // All events share one down time; the move and the up come 50 and 100 ms later, so the
        // view reads them as one gesture.
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move is sent only for a drag; with dx and dy both 0 the view gets DOWN and UP at the
        // same point.
        if (dx != 0 || dy != 0) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A tap on the map view where the point is. */
    static void tapAt(View mapView, LatLng point) {
        Point p = mapOf(mapView).getProjection().toScreenLocation(point);
        touch(mapView, p.x, p.y, 0, 0);
    }

    /** The GoogleMap of a MapView (or of the MapFragment view holding one). */
    static GoogleMap mapOf(View mapView) {
        // A view that is not a MapView is taken as a container whose first child is the MapView.
        return (GoogleMap) field(MapView.class, "map",
                mapView instanceof MapView ? mapView : ((ViewGroup) mapView).getChildAt(0));
    }

    @SuppressWarnings("unchecked")
    static List<Object> polygons(GoogleMap map) {
        return (List<Object>) field(GoogleMap.class, "polygons", map);
    }

    @SuppressWarnings("unchecked")
    static List<Object> markers(GoogleMap map) {
        return (List<Object>) field(GoogleMap.class, "markers", map);
    }

    /**
     * A missing field or a failed access becomes an AssertionError, so the calling test fails
     * instead of carrying on with null.
     */
    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
