/*
 * Robolectric tests for finding a property by address, on the map and by pointing the camera, and
 * for the details and My Properties screens reached from the results. FakeGeocoder and FakeCamera
 * stand in for the platform geocoder and camera. setUp empties the geocoder and registers three
 * houses on one street. The static helpers below are shared with PropertyReportsTest, which
 * imports them. They cover permissions, paths through the Properties menu, list rows, list
 * dialogs, the device location, map readiness and touches.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Address, map and photo search, results, property details and My Properties. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeGeocoder.class, FakeCamera.class})
public class PropertySearchTest {

    @Before
    public void setUp() throws Exception {
        permissionsGranted();
        // The geocoder is emptied first so each test sees only these three places. Their
        // longitudes step by 0.001 at one latitude, so 120 sits between 100 and 140.
        FakeGeocoder.reset();
        place("100 Main St, Irvine, CA 92614, USA", 33.68, -117.83, "100", "Main Street");
        place("120 Main St, Irvine, CA 92614, USA", 33.68, -117.829, "120", "Main Street");
        place("140 Main St, Irvine, CA 92614, USA", 33.68, -117.828, "140", "Main Street");
    }

    @Test
    public void addressSearchListsMatchesAndShowsTheOneTapped() {
        StandardSearch search = openFromProperties("Address Search");
        // A partial address; the search is expected to return two matches. Row 0 shows 100 Main
        // St, and row 1 opens 200 Main St.
        type(search, R.id.edit_address, "00 Main St");
        tap(search, "Search");
        PropertySeachResults results = start(nextStarted(search));
        assertEquals("2 Search Results", text(results, R.id.toolbarName));
        ListView list = results.findViewById(R.id.listView);
        // Displayed addresses end with a space, so the expected strings keep it.
        assertEquals("100 Main St ", ((TextView) row(list, 0).findViewById(R.id.customLayoutHeader)).getText().toString());
        tapRow(list, 1);

        DisplayPropertyInfo details = start(nextStarted(results));
        assertEquals("200 Main St ", text(details, R.id.detailsAddress));
        assertEquals("Irvine, CA 92614", text(details, R.id.detailsCity));
        assertEquals("405-006-05", text(details, R.id.detailAPN));
        assertEquals("Linda Johnson", text(details, R.id.detailOwner));
    }

    @Test
    public void mapSearchMarksPlacesAndTapsAndOpensTheTappedAddress() {
        // The last fix is set near 120 Main St before the map screen opens.
        locatedAt(33.6805, -117.8295);
        HomeMenu home = logIn("agent", "secret\\1");
        tap(home, "Map Search");
        MapSearch mapSearch = start(nextStarted(home));
        View mapView = ((MapFragment) mapSearch.getFragmentManager().findFragmentById(R.id.mapSearchFragment)).getView();
        GoogleMap map = mapOf(mapView);

        EditText places = (EditText) mapSearch.getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment).getView();
        places.setText("120 Main");
        // Searching from the autocomplete box centres the map on the place: its screen point lies
        // within one pixel of the view's centre, and it carries the only marker.
        places.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Point centre = map.getProjection().toScreenLocation(new LatLng(33.68, -117.829));
        assertEquals(mapView.getWidth() / 2, centre.x, 1);
        assertEquals(mapView.getHeight() / 2, centre.y, 1);
        assertEquals("120 Main St, Irvine, CA 92614, USA", onlyMarker(map).getTitle());

        Point house = map.getProjection().toScreenLocation(new LatLng(33.68, -117.828));
        // Tapping the map at 140 Main St's coordinates replaces the marker with one for that
        // place, with its info window open.
        touch(mapView, house.x, house.y);
        Marker marker = onlyMarker(map);
        assertEquals("140 Main St, Irvine, CA 92614, USA", marker.getTitle());
        assertTrue(marker.isInfoWindowShown());

        Point pin = map.getProjection().toScreenLocation(marker.getPosition());
        // The tap lands 70 dp above the pin, scaled to pixels by the display density (140 px at
        // density 2). It hits the open info window rather than the pin, which opens the details.
        touch(mapView, pin.x, pin.y - 70 * mapView.getResources().getDisplayMetrics().density);
        DisplayPropertyInfo details = start(nextStarted(mapSearch));
        assertEquals("140 Main St ", text(details, R.id.detailsAddress));
        assertEquals("Robert Miller", text(details, R.id.detailOwner));
    }

    @Test
    public void photoSearchFindsTheHouseTheCameraFaces() {
        // The fix is 0.00015 degrees of longitude west of 100 Main St, which lies at -117.83.
        locatedAt(33.68, -117.83015);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added to the shadow sensor manager so that the screen has a
        // compass to listen to.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        HomeMenu home = logIn("agent", "secret\\1");
        tap(home, "Photo Search");
        ActivityController<PhotoSearch> opened = Robolectric.buildActivity(PhotoSearch.class, nextStarted(home)).setup();
        PhotoSearch photo = opened.get();

        // An azimuth of 90 degrees faces east, from the fix toward 100 Main St. That house is
        // expected as the single result.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[] {90, 0, 0}).build());
        tap(photo, "Take Picture of the House");
        tap(photo, "Search This Property");

        PropertySeachResults results = start(nextStarted(photo));
        assertEquals("1 Search Results", text(results, R.id.toolbarName));
        assertEquals("100 Main St ", ((TextView) row(results.findViewById(R.id.listView), 0)
                .findViewById(R.id.customLayoutHeader)).getText().toString());

        // Closed, the screen leaves neither the compass nor the location updates running.
        opened.pause().stop().destroy();
        // After destroy, no sensor listener and no network location request may remain.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void aFreshInstallAsksOnceAndPhotoAndMapSearchWaitForTheAnswer() {
        // Starts as a fresh install with camera and both location permissions denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locatedAt(33.6805, -117.8295);
        HomeMenu home = logIn("agent", "secret\\1");
        // One request for both: a second one made while the first is showing would be dropped.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));

        tap(home, "Photo Search");
        // With permissions denied, Photo Search opens and stays open instead of finishing.
        assertFalse(start(nextStarted(home)).isFinishing());

        tap(home, "Map Search");
        MapSearch mapSearch = start(nextStarted(home));
        // Runs the pending main-looper tasks so that a finish posted by the screen would already
        // have happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mapSearch.isFinishing());
        // The member allows the location: the map opens on it.
        permissionsGranted();
        mapSearch.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        View mapView = ((MapFragment) mapSearch.getFragmentManager().findFragmentById(R.id.mapSearchFragment)).getView();
        GoogleMap map = mapOf(mapView);
        // Polls until the fix's x lies within one pixel of the view's horizontal centre.
        waitFor(() -> Math.abs(map.getProjection().toScreenLocation(new LatLng(33.6805, -117.8295)).x - mapView.getWidth() / 2) <= 1);
    }

    @Test
    public void detailsOpenOnMapShareTheProfileAndAddNotes() {
        locatedAt(33.6805, -117.8295);
        HomeMenu home = logIn("agent", "secret\\1");
        // The counter is reset after login so that only lookups made while opening the saved
        // property count.
        FakeGeocoder.mainThreadLookups = 0;
        DisplayPropertyInfo details = savedProperty(home, 0);
        // The row's address was looked up off the main thread, which a network lookup would freeze.
        assertEquals(0, FakeGeocoder.mainThreadLookups);
        assertEquals("140 Main St ", text(details, R.id.detailsAddress));
        // The agent member sees the Open Title Order button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_opentitle).getVisibility());

        tap(details, "Share Property Profile");
        Intent share = nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must match exactly: a label, the profile URL, a blank line and a
        // signature.
        assertEquals("Property Profile: https://www.titleadvantage.com/nd1b/eprofile-view_v4.asp?pc=PC1001-5003"
                + "&prcode=QP&key1=&key2=1001&pid=5003\n\nSent from ETA Mobile", share.getStringExtra(Intent.EXTRA_TEXT));

        // A new note is listed again, as the server now holds it for the property.
        tap(details, "Add Notes");
        ActivityController<FarmNotes> notes = Robolectric.buildActivity(FarmNotes.class, nextStarted(details)).setup();
        tap(notes.get(), "New Note");
        MyFarmsTest.writeNote(notes, "Asked for recent sales nearby.", "Add Note");
        // A note the server does not take (here an empty one) stays on screen, saying so.
        tap(notes.get(), "New Note");
        NewNote empty = start(nextStarted(notes.get()));
        tap(empty, "Add Note");
        waitFor(() -> "The note could not be saved. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.isFinishing());

        tap(details, "Open on Map");
        MapSearch mapSearch = start(nextStarted(details));
        View mapView = ((MapFragment) mapSearch.getFragmentManager().findFragmentById(R.id.mapSearchFragment)).getView();
        GoogleMap map = mapOf(mapView);
        assertEquals("140 Main St, Irvine, CA 92614, USA", onlyMarker(map).getTitle());
        // The map opens with 140 Main St at its horizontal centre, within one pixel.
        assertEquals(mapView.getWidth() / 2, map.getProjection().toScreenLocation(new LatLng(33.68, -117.828)).x, 1);
    }

    @Test
    public void addressSearchRefusesAnEmptyAddressAndReportsNoMatch() {
        StandardSearch search = openFromProperties("Address Search");
        tap(search, "Search");
        // An empty field is refused without waiting, so the toast is checked immediately.
        assertEquals("Please enter an address", ShadowToast.getTextOfLatestToast());

        type(search, R.id.edit_address, "999 Nowhere Rd");
        tap(search, "Search");
        // The no-match answer arrives asynchronously, so its toast is awaited.
        waitFor(() -> "Property Not Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openTitleOrderIsHiddenFromAMemberNotAllowedIt() {
        // (The agent, allowed, sees it: detailsOpenOnMapShareTheProfileAndAddNotes.)
        DisplayPropertyInfo details = searchedProperty(logIn("basic", "basic1"), "100 Main St");
        assertEquals("100 Main St ", text(details, R.id.detailsAddress));
        // For this member the button is INVISIBLE, not GONE, so it still takes up its space.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btn_opentitle).getVisibility());
    }

    // What the steps above share.

    /** As on a phone the member has used before: camera and location allowed, so the home menu asks nothing. */
    static void permissionsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static <T extends Activity> T openFromProperties(String label) {
        // Logs in as the agent and opens the screen behind the labelled button of the Properties
        // menu.
        return fromPropertiesMenu(logIn("agent", "secret\\1"), label);
    }

    /** The screen a button of the Properties menu opens, from the home menu. */
    static <T extends Activity> T fromPropertiesMenu(HomeMenu home, String label) {
        tap(home, "Properties");
        PropertiesMenu menu = start(nextStarted(home));
        tap(menu, label);
        return start(nextStarted(menu));
    }

    /** The details of the property an address search finds first. */
    static DisplayPropertyInfo searchedProperty(HomeMenu home, String address) {
        StandardSearch search = fromPropertiesMenu(home, "Address Search");
        type(search, R.id.edit_address, address);
        tap(search, "Search");
        PropertySeachResults results = start(nextStarted(search));
        // Row 0 is always taken, so callers pass an address whose first match is the property they
        // want.
        tapRow(results.findViewById(R.id.listView), 0);
        return start(nextStarted(results));
    }

    /** The details of the member's saved property in the given row of My Properties. */
    static DisplayPropertyInfo savedProperty(HomeMenu home, int position) {
        MyProperties mine = fromPropertiesMenu(home, "My Properties");
        ListView list = mine.findViewById(R.id.propertiesListView);
        // The list gets its adapter only after loading, so the test waits for it before tapping a
        // row.
        waitFor(() -> list.getAdapter() != null);
        tapRow(list, position);
        return start(nextStarted(mine));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's row at the position, once the list has laid it out. */
    static View row(ListView list, int position) {
        // There is no layout pass unless the test runs one, so each poll measures and lays out the
        // list at 480 by 2000 px until it has built enough children. Child indexes count from the
        // first visible row, so a position that does not fit in 2000 px never appears and the wait
        // does not end.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            return list.getChildCount() > position;
        });
        return list.getChildAt(position);
    }

    static void tapRow(ListView list, int position) {
        // The position is also passed as the item id.
        list.performItemClick(row(list, position), position, position);
    }

    /** Taps the item of the shown list dialog. */
    static void chooseItem(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are compared by their string form, and the first equal label is clicked with a
            // null view. If no item matches, the test fails with the label in the message.
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** A place as a phone's geocoder gives it: the house number as feature, the street spelled out, the state's name. */
    static void place(String line, double latitude, double longitude, String number, String street) throws Exception {
        FakeGeocoder.add(line, latitude, longitude);
        // Only the first result is taken, and get(0) throws if the geocoder returns nothing for
        // the line.
        Address address = new Geocoder(RuntimeEnvironment.getApplication()).getFromLocationName(line, 1).get(0);
        address.setFeatureName(number);
        address.setThoroughfare(street);
        address.setAdminArea("California");
    }

    /** The device's last fix at the point. */
    static void locatedAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS and network are both enabled with the same fix stamped with the current time, so
        // either provider a screen reads gives this point.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
    }

    /** The map the view shows, once it is ready. */
    static GoogleMap mapOf(View mapView) {
        // The one-element array lets the callback lambda store the map, and the test polls until
        // the asynchronous callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((com.google.android.gms.maps.MapView) mapView).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    static Marker onlyMarker(GoogleMap map) {
        // The markers field of the map object is read by reflection; exactly one marker is
        // required.
        List<Marker> markers = ReflectionHelpers.getField(map, "markers");
        assertEquals(1, markers.size());
        return markers.get(0);
    }

    /** A finger's tap on the view at (x, y). */
    static void touch(View view, float x, float y) {
        // DOWN then UP 50 ms later at the same point and with the same down time, so it is seen as
        // a tap, well short of a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
