/*
 * Tests the Live Map reached from Walking Farm, with FakeGeocoder in place of the device geocoder.
 * Polygons around the device's position are fetched and drawn, and camera moves fetch more. A tap
 * shows a summary and More shows details, while List shows the polygons in view. Search moves the
 * camera, and Create Farm carries a polygon to the farm map. setUp gives every location provider
 * the same last known position and the geocoder one address, so the map opens centred there with
 * four polygons.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.MapGestures.*;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.ThreadPoolExecutor;



@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class LiveMapTest {

    @Before
    public void setUp() {
        // The geocoder's places are static, so they are cleared before one is added, leaving none
        // from another test.
        FakeGeocoder.reset();
        // As a device geocoder gives it, the country last.
        FakeGeocoder.add("100 Main St, Irvine, CA 92614, USA", 33.68, -117.83);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // All three providers get the same position, so whichever provider the app asks returns
        // it.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(33.6835);
            here.setLongitude(-117.8275);
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
    }

    private static LiveMapActivity openLiveMap() {
        return openedLiveMap().get();
    }

    /** Home -> Walking Farm -> Live Map, once the polygons around the location are drawn. */
    private static ActivityController<LiveMapActivity> openedLiveMap() {
        HomeMenu home = logIn("agent", "secret\\1");
        tap(home, "Walking Farm");
        WalkingFarmMenu menu = start(nextStarted(home));
        tap(menu, "Live Map");
        ActivityController<LiveMapActivity> opened = Robolectric.buildActivity(LiveMapActivity.class, nextStarted(menu)).setup();
        LiveMapActivity live = opened.get();
        // Fetching and drawing are checked separately: four polygons in polyData and four on the
        // map.
        waitFor(() -> live.liveMapFragment.polyData.size() == 4 && polygons(live.liveMapFragment.map).size() == 4);
        return opened;
    }

    @Test
    public void aRecreatedLiveMapDrawsThePolygonsAgain() {
        ActivityController<LiveMapActivity> opened = openedLiveMap();
        // As when the phone is turned: the system builds the screen and its map fragment anew.
        opened.recreate();
        LiveMapFragment fragment = opened.get().liveMapFragment;
        // The recreated fragment builds its own map, so its map must be waited for before its
        // polygons are counted.
        waitFor(() -> fragment.map != null && polygons(fragment.map).size() == 4);
    }

    /**
     * Midpoint of the visible bounds' corners. For example, latitudes 33.680 and 33.687 give
     * 33.6835.
     */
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
        // The map opens centred on the last known position, to within 1e-4 degrees.
        assertEquals(33.6835, centre(fragment.map).latitude, 1e-4);
        assertEquals(-117.8275, centre(fragment.map).longitude, 1e-4);

        // A short drag to the east brings Quail Hill into view; the four already drawn come again.
        touch(mapView, 200, 150, -100, 0);
        // polyData grows by exactly one, and five polygons are drawn, so none of the four already
        // fetched is added or drawn twice.
        waitFor(() -> fragment.polyData.size() == 5);

        assertEquals("Quail Hill", fragment.polyData.get(4).getPolyname());
        assertEquals(5, polygons(fragment.map).size());
    }

    private static void tapMap(LiveMapActivity live, LatLng point) {
        tapAt(live.findViewById(R.id.mapFragment), point);
    }

    @Test
    public void tapInsideAPolygonShowsItsSummaryAndCloseHidesIt() {
        LiveMapActivity live = openLiveMap();
        // The point lies inside Maple Cedar Park. Only the start of the summary is checked, which
        // leaves the turnover figure open.
        tapMap(live, new LatLng(33.6825, -117.8275));

        TextView summary = live.findViewById(R.id.detailtext);
        assertTrue(summary.isShown());
        String text = summary.getText().toString();
        assertTrue(text, text.startsWith("Maple Cedar Park\n\nTotal Properties: 12\nOwner Occupancy: 75%\nTurnover Rate: "));
        // While the summary shows, the bottom toolbar is invisible. Close hides the DetailFarme
        // panel and brings the toolbar back.
        assertEquals(View.INVISIBLE, live.toolbarbottom.getVisibility());

        tap(live, "Close");
        assertEquals(View.INVISIBLE, live.findViewById(R.id.DetailFarme).getVisibility());
        assertEquals(View.VISIBLE, live.toolbarbottom.getVisibility());
    }

    @Test
    public void moreShowsThePolygonsDetailsAndBackReturnsToTheMap() {
        LiveMapActivity live = openLiveMap();
        tapMap(live, new LatLng(33.6805, -117.8275));
        tap(live, "More");
        // The details are shown in a fragment tagged "detail".
        waitFor(() -> live.getFragmentManager().findFragmentByTag("detail") != null);

        assertEquals("Main Oak Village", ((TextView) live.findViewById(R.id.polyName)).getText().toString());
        String details = ((TextView) live.findViewById(R.id.polyDetails)).getText().toString();
        assertTrue(details, details.contains("Subdivision: Main Oak\nTract: TR 1000\nNeighborhood: Westpark\n"));
        assertTrue(details, details.contains("Total Properties: 12\nOwner Occupancy: 75%\n"));

        // Back: Android's Activity.onBackPressed pops the fragment back stack first (Robolectric's
        // shadow of it only finishes the activity).
        live.getFragmentManager().popBackStackImmediate();
        waitFor(() -> live.getFragmentManager().findFragmentByTag("detail") == null);
        // With the detail fragment popped, the map view is shown again.
        assertTrue(live.findViewById(R.id.mapFragment).isShown());
    }

    @Test
    public void listShowsThePolygonsWithAVertexInViewAndOpensOne() {
        LiveMapActivity live = openLiveMap();
        LiveMapFragment fragment = live.liveMapFragment;
        // Far enough east that only Quail Hill has a corner in view; the four stay fetched.
        touch(live.findViewById(R.id.mapFragment), 280, 150, -260, 0);
        waitFor(() -> fragment.polyData.size() == 5);

        tap(live, "List");
        waitFor(() -> fragment.listFragment.isAdded());
        ListView list = live.findViewById(R.id.liveListView);
        // Only polygons with a vertex in view are listed, so just one. A polygon without a
        // property count shows "-".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Quail Hill\nTotal Properties: -", list.getAdapter().getItem(0));

        // Clicking the item opens the same detail fragment that More opens.
        list.performItemClick(null, 0, 0);
        waitFor(() -> live.getFragmentManager().findFragmentByTag("detail") != null);
        assertEquals("Quail Hill", ((TextView) live.findViewById(R.id.polyName)).getText().toString());
    }

    @Test
    public void searchMovesToAnAddressAndThenToAPolygonByName() {
        LiveMapActivity live = openLiveMap();
        GoogleMap map = live.liveMapFragment.map;
        EditText search = live.findViewById(R.id.searchPlaces);

        // The counter is static, so it is zeroed here to count only this search's lookups.
        FakeGeocoder.mainThreadLookups = 0;
        search.setText("100 Main St");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The address search finishes asynchronously, so the camera is waited on before its centre
        // is read.
        waitFor(() -> Math.abs(centre(map).latitude - 33.68) < 1e-4);
        assertEquals(-117.83, centre(map).longitude, 1e-4);
        // The geocoder was asked off the main thread, which a network lookup would freeze.
        assertEquals(0, FakeGeocoder.mainThreadLookups);

        // The geocoder knows no polygon's name: the camera stays on the polygon, not the address.
        search.setText("Pine Elm Commons");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Every AsyncTask on the pool must finish, and the main looper must then run what they
        // posted, before the camera is read. 33.68476 is the polygon's latitude.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getCompletedTaskCount() == tasks.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(33.68476, centre(map).latitude, 1e-4);
        assertEquals(-117.8275, centre(map).longitude, 1e-4);
    }

    @Test
    public void createFarmFromAPolygonDrawsItOnTheFarmMapForTheCount() {
        LiveMapActivity live = openLiveMap();
        // The polygon tapped here is the one carried to the farm map by Create Farm.
        tapMap(live, new LatLng(33.6865, -117.8275));
        tap(live, "More");
        waitFor(() -> live.getFragmentManager().findFragmentByTag("detail") != null);
        tap(live, "Create Farm");

        WalkingFarmMap farmMap = start(nextStarted(live));
        // The toolbar name can be missing until the screen is laid out, so it is waited on
        // together with a drawn polygon.
        waitFor(() -> farmMap.findViewById(R.id.toolbarName) != null
                && !polygons(mapOf(farmMap.findViewById(R.id.walking_map))).isEmpty());
        assertEquals("New Polygon Farm", ((TextView) farmMap.findViewById(R.id.toolbarName)).getText().toString());

        // Birch Walnut Heights holds the twelve houses of Birch Way and Walnut Ave.
        CreateFarm create = CreateFarmTest.count(farmMap);
        assertEquals("Matching properties: 12", CreateFarmTest.text(create, R.id.txt_matchingProperties));
    }

    @Test
    public void aFarmFromAPolygonOpensWithNoKnownLocationWithItsEdgesAndClears() {
        LiveMapActivity live = openLiveMap();
        tapMap(live, new LatLng(33.6865, -117.8275));
        tap(live, "More");
        waitFor(() -> live.getFragmentManager().findFragmentByTag("detail") != null);
        // By now the device has no last known position.
        LocationManager locations = (LocationManager) live.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setLastKnownLocation(provider, null);
        }
        tap(live, "Create Farm");

        WalkingFarmMap farmMap = start(nextStarted(live));
        waitFor(() -> !polygons(mapOf(farmMap.findViewById(R.id.walking_map))).isEmpty());
        GoogleMap map = mapOf(farmMap.findViewById(R.id.walking_map));
        // The first stroke's edges must be drawn on the map. Clear then leaves no polygon, marker
        // or stroke.
        CreateFarmTest.assertEdgesDrawn(map, CreateFarmTest.strokes(farmMap).get(0));
        tap(farmMap, "Clear");
        assertEquals(0, polygons(map).size() + markers(map).size() + CreateFarmTest.strokes(farmMap).size());
    }
}
