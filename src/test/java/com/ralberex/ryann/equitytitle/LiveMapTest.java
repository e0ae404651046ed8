package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class LiveMapTest {

    @Before
    public void setUp() {
        FakeGeocoder.reset();
        FakeGeocoder.add("100 Main St, Irvine, CA 92614", 33.68, -117.83);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(33.6835);
            here.setLongitude(-117.8275);
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
    }

    /** Home -> Walking Farm -> Live Map, once the polygons around the location are drawn. */
    private static LiveMapActivity openLiveMap() {
        HomeMenu home = logIn("agent", "secret\\1");
        tap(home, "Walking Farm");
        WalkingFarmMenu menu = start(nextStarted(home));
        tap(menu, "Live Map");
        LiveMapActivity live = start(nextStarted(menu));
        waitFor(() -> live.liveMapFragment.polyData.size() == 4 && polygons(live.liveMapFragment.map).size() == 4);
        return live;
    }

    @SuppressWarnings("unchecked")
    static List<Object> polygons(GoogleMap map) {
        try {
            Field field = GoogleMap.class.getDeclaredField("polygons");
            field.setAccessible(true);
            return (List<Object>) field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger down at (x, y), moved by (dx, dy), and lifted: a tap when both are 0. */
    static void touch(View mapView, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static LatLng centre(GoogleMap map) {
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        return new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    }

    @Test
    public void cameraStopsFetchThePolygonsInViewAndDrawEachOnce() {
        LiveMapActivity live = openLiveMap();
        LiveMapFragment fragment = live.liveMapFragment;
        MapView mapView = live.findViewById(R.id.mapFragment);
        assertEquals(33.6835, centre(fragment.map).latitude, 1e-4);
        assertEquals(-117.8275, centre(fragment.map).longitude, 1e-4);

        // A short drag to the east brings Quail Hill into view; the four already drawn come again.
        touch(mapView, 200, 150, -100, 0);
        waitFor(() -> fragment.polyData.size() == 5);

        assertEquals("Quail Hill", fragment.polyData.get(4).getPolyname());
        assertEquals(5, polygons(fragment.map).size());
    }
}
