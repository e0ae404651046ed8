package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Issue 10: creating a farm from the walking-farm menu, the map, the filters and CreateFarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class CreateFarmTest {

    @Before
    public void setUp() {
        FakeGeocoder.reset();
        FakeGeocoder.add("160 Main St, Irvine, CA 92614, USA", 33.68, -117.827);
        FakeGeocoder.add("145 Elm Ct, Irvine, CA 92614, USA", 33.685, -117.828);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(33.6805);
            here.setLongitude(-117.8275);
            shadowOf(manager).setLastKnownLocation(provider, here);
        }
    }

    /** Opens the walking-farm map from the home menu with the given button, once its map is ready. */
    static WalkingFarmMap openMap(String button) {
        WalkingFarmMenu menu = start(nextStarted(tapped(logIn("agent", "secret\\1"), "Walking Farm")));
        WalkingFarmMap map = start(nextStarted(tapped(menu, button)));
        waitFor(() -> map(map) != null);
        return map;
    }

    static <T extends Activity> T tapped(T activity, String label) {
        tap(activity, label);
        return activity;
    }

    static GoogleMap map(Activity activity) {
        return ReflectionHelpers.getField(activity, "map");
    }

    static List<Marker> markers(GoogleMap map) {
        return ReflectionHelpers.getField(map, "markers");
    }

    /** Where a point shows on the map view, in the view's pixels. */
    static float[] onScreen(Activity activity, LatLng point) {
        android.graphics.Point p = map(activity).getProjection().toScreenLocation(point);
        return new float[] {p.x, p.y};
    }

    /** One finger touch event at (x, y) of the map view, sent to the window as a screen would. */
    static void touch(Activity activity, int action, float[] xy, long downTime) {
        View mapView = activity.getFragmentManager().findFragmentById(R.id.walking_map).getView();
        int[] at = new int[2];
        mapView.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at[0] + xy[0], at[1] + xy[1], 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    static void tapMap(Activity activity, LatLng point) {
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, onScreen(activity, point), down);
        touch(activity, MotionEvent.ACTION_UP, onScreen(activity, point), down);
    }

    /** A finger stroke through the points, one move event per point after the first. */
    static void stroke(Activity activity, LatLng... points) {
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, onScreen(activity, points[0]), down);
        for (int i = 1; i < points.length; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, onScreen(activity, points[i]), down);
        }
        touch(activity, MotionEvent.ACTION_UP, onScreen(activity, points[points.length - 1]), down);
    }

    @Test
    public void walkingFarmMenuOpensBothMapsAndTheAddressSearchMovesTheMap() {
        WalkingFarmMap polygonMap = openMap("New Polygon Farm");
        assertTrue(withText(polygonMap.getWindow().getDecorView(), "New Polygon Farm") != null);

        WalkingFarmMap map = openMap("New Walking Farm");
        assertTrue(withText(map.getWindow().getDecorView(), "New Walking Farm") != null);
        EditText search = (EditText) map.getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment).getView();
        search.setText("145 Elm Ct");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        MapView view = (MapView) map.getFragmentManager().findFragmentById(R.id.walking_map).getView();
        float[] there = onScreen(map, new LatLng(33.685, -117.828));
        assertEquals(view.getWidth() / 2f, there[0], 1);
        assertEquals(view.getHeight() / 2f, there[1], 1);
        assertEquals("145 Elm Ct, Irvine, CA 92614, USA", markers(map(map)).get(0).getTitle());
    }
}
