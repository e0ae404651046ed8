/*
 * Robolectric tests that log in, open the walking-farm map from the home menu, draw shapes on it,
 * and check the filter screen and the CreateFarm count and creation screens. Corners and strokes
 * are given as LatLng values and turned into window pixels through the map's projection, then sent
 * to the decor view as real MotionEvents, so the map's own touch handling decides what they
 * become. Results are read back by reflection from the activity's "map" and "listOfStrokes" fields
 * and from the GoogleMap's "markers", "polygons" and "polylines" lists. Child screens hand their
 * results back through returnTo, which the tests call themselves. setUp must run first: it fixes
 * the geocoder entries, the permissions and the last known location.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Creating a farm from the walking-farm menu, the map, the filters and CreateFarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class, qualifiers = "w411dp-h891dp")
public class CreateFarmTest {

    @Before
    public void setUp() {
        // Reset before adding, so that lookups see only these two entries and nothing left by
        // another test.
        FakeGeocoder.reset();
        FakeGeocoder.add("160 Main St, Irvine, CA 92614, USA", 33.68, -117.827);
        // The search test types this street, and expects these coordinates at the map's centre and
        // this full string as the marker title.
        FakeGeocoder.add("145 Elm Ct, Irvine, CA 92614, USA", 33.685, -117.828);
        // Both permissions are granted up front. The permission test denies location again
        // afterwards to reach the map's waiting path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // All three providers get the same fix, so the map finds a last known location whichever
        // provider it queries. The point lies inside the A-B-C-D rectangle.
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
        return openMap(logIn("agent", "secret\\1"), button);
    }

    static WalkingFarmMap openMap(HomeMenu home, String button) {
        // Walking Farm on the home menu starts the menu, and the button starts the map. The map is
        // returned only once its "map" field is set, because projecting a point needs the
        // GoogleMap.
        WalkingFarmMenu menu = start(nextStarted(tapped(home, "Walking Farm")));
        WalkingFarmMap map = start(nextStarted(tapped(menu, button)));
        waitFor(() -> map(map) != null);
        return map;
    }

    /**
     * Returns the same activity so that a tap can be written inside nextStarted(...).
     */
    static <T extends Activity> T tapped(T activity, String label) {
        tap(activity, label);
        return activity;
    }

    static GoogleMap map(Activity activity) {
        // Null until the map is ready; openMap waits on exactly this.
        return ReflectionHelpers.getField(activity, "map");
    }

    static List<Marker> markers(GoogleMap map) {
        return ReflectionHelpers.getField(map, "markers");
    }

    static List<Polygon> polygons(GoogleMap map) {
        return ReflectionHelpers.getField(map, "polygons");
    }

    static List<ArrayList<LatLng>> strokes(WalkingFarmMap map) {
        // One list of points per shape. Get Count sends the same structure to CreateFarm as the
        // "listOfStrokes" extra.
        return ReflectionHelpers.getField(map, "listOfStrokes");
    }

    /** Where a point shows on the map view, in the view's pixels. */
    static float[] onScreen(Activity activity, LatLng point) {
        // Correct only for the current camera, so any pan changes the pixels a point maps to.
        android.graphics.Point p = map(activity).getProjection().toScreenLocation(point);
        return new float[] {p.x, p.y};
    }

    /** One finger touch event at (x, y) of the map view, sent to the window as a screen would. */
    static void touch(Activity activity, int action, float[] xy, long downTime) {
        // The map view's top-left in the window is added to x and y because the event goes to the
        // decor view, whose coordinates are window-relative.
        View mapView = activity.getFragmentManager().findFragmentById(R.id.walking_map).getView();
        int[] at = new int[2];
        mapView.getLocationInWindow(at);
        // Every event of one gesture carries the same downTime, which is how moves and the up are
        // tied to their down.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at[0] + xy[0], at[1] + xy[1], 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    static void tapMap(Activity activity, LatLng point) {
        // Down and up come with no looper idle between them, so no long-press timeout can pass and
        // this stays a plain tap.
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, onScreen(activity, point), down);
        touch(activity, MotionEvent.ACTION_UP, onScreen(activity, point), down);
    }

    /** A finger stroke through the points, one move event per point after the first. */
    static void stroke(Activity activity, LatLng... points) {
        // All pixels are projected before the first event. In Move mode the stroke pans the map,
        // and projecting later points mid-gesture would give different pixels.
        float[][] xy = new float[points.length][];
        for (int i = 0; i < points.length; i++) {
            xy[i] = onScreen(activity, points[i]);
        }
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, xy[0], down);
        for (int i = 1; i < points.length; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, xy[i], down);
        }
        // The up repeats the last point. With a single point the stroke is just a down and up on
        // one spot, which the no-filter test uses as a tap.
        touch(activity, MotionEvent.ACTION_UP, xy[points.length - 1], down);
    }

    /**
     * Order matters, and each coordinate must match within 0.00001 degrees.
     */
    static void assertNear(List<LatLng> expected, List<LatLng> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).latitude, actual.get(i).latitude, 0.00001);
            assertEquals(expected.get(i).longitude, actual.get(i).longitude, 0.00001);
        }
    }

    @Test
    public void walkingFarmMenuOpensBothMapsAndTheAddressSearchMovesTheMap() {
        HomeMenu home = logIn("agent", "secret\\1");
        WalkingFarmMap polygonMap = openMap(home, "New Polygon Farm");
        assertTrue(withText(polygonMap.getWindow().getDecorView(), "New Polygon Farm") != null);

        WalkingFarmMap map = openMap(home, "New Walking Farm");
        assertTrue(withText(map.getWindow().getDecorView(), "New Walking Farm") != null);
        EditText search = (EditText) map.getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment).getView();
        // The search runs on the editor action. Idling the main looper lets any work it posted
        // finish before the camera is checked.
        search.setText("145 Elm Ct");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();

        MapView view = (MapView) map.getFragmentManager().findFragmentById(R.id.walking_map).getView();
        float[] there = onScreen(map, new LatLng(33.685, -117.828));
        // Being within a pixel of the view's centre shows that the camera moved to the geocoded
        // point.
        assertEquals(view.getWidth() / 2f, there[0], 1);
        assertEquals(view.getHeight() / 2f, there[1], 1);
        assertEquals("145 Elm Ct, Irvine, CA 92614, USA", markers(map(map)).get(0).getTitle());
    }

    /**
     * A and B share latitude 33.6797, and B and C share longitude -117.8268, so the corners form
     * an axis-aligned rectangle 0.0014 degrees wide and 0.0016 tall.
     */
    static final LatLng A = new LatLng(33.6797, -117.8282), B = new LatLng(33.6797, -117.8268),
            C = new LatLng(33.6813, -117.8268), D = new LatLng(33.6813, -117.8282);

    /** Taps the corners of the A-B-C-D rectangle around 140/160 Main St and 141/161 Oak Ave, closing it on A. */
    static void tapRectangle(WalkingFarmMap map) {
        // The second tap on A closes the ring. The polygon then holds A, B, C, D without repeating
        // A.
        for (LatLng corner : new LatLng[] {A, B, C, D, A}) {
            tapMap(map, corner);
        }
    }

    /** A polygon farm's map with that rectangle drawn. */
    static WalkingFarmMap rectangle(HomeMenu home) {
        WalkingFarmMap map = openMap(home, "New Polygon Farm");
        tap(map, "Draw");
        tapRectangle(map);
        return map;
    }

    /** Long-presses the marker at a point and drags it to another, as a finger would. */
    static void drag(WalkingFarmMap map, LatLng from, LatLng to) {
        long down = SystemClock.uptimeMillis();
        // Holding the finger down while the main looper runs for 700 ms lets the press count as
        // long before the finger moves, then one move and the up finish at the destination.
        touch(map, MotionEvent.ACTION_DOWN, onScreen(map, from), down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        float[] at = onScreen(map, to);
        touch(map, MotionEvent.ACTION_MOVE, at, down);
        touch(map, MotionEvent.ACTION_UP, at, down);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void polygonCornersCloseOnTheFirstAndCanBeDraggedUndoneAndCleared() {
        WalkingFarmMap map = openMap("New Polygon Farm");
        tap(map, "Draw");
        tapMap(map, A);
        tapMap(map, B);
        tapMap(map, C);
        // Undo drops C, leaving the markers for A and B.
        tap(map, "Undo");
        assertEquals(2, markers(map(map)).size());
        tapMap(map, D);
        tapMap(map, A);
        // Here the ring is stored without the closing repeat of A.
        assertNear(List.of(A, B, D), strokes(map).get(0));
        // The corner placed after the Undo is the third, and its drag moves the third.
        tap(map, "Move");
        LatLng movedD = new LatLng(33.6815, -117.8285);
        drag(map, D, movedD);
        assertNear(List.of(A, B, movedD), strokes(map).get(0));
        // The edge from B, drawn again after the Undo, follows the moved corner.
        List<LatLng> edge = List.of(strokes(map).get(0).get(2), strokes(map).get(0).get(1));
        assertTrue(((List<?>) ReflectionHelpers.getField(map(map), "polylines")).stream()
                .anyMatch(line -> edge.equals(ReflectionHelpers.getField(line, "points"))));
        // The first corner keeps its title after the Undo, so it moves too, and Get Count counts the moved ring.
        LatLng movedA = new LatLng(33.6795, -117.8285);
        drag(map, A, movedA);
        CreateFarm counted = count(map);
        // The list sent to CreateFarm ends with the moved first corner again, so Get Count
        // receives a closed ring.
        assertNear(List.of(movedA, B, movedD, movedA),
                ((List<ArrayList<LatLng>>) counted.getIntent().getSerializableExtra("listOfStrokes")).get(0));
        // Back finishes CreateFarm, and returnTo gives its result to the map.
        counted.onBackPressed();
        returnTo(map, counted);
        tap(map, "Draw");
        tap(map, "Clear");
        // Clear in Draw mode must empty all three lists, so their sum is zero.
        assertEquals(0, markers(map(map)).size() + polygons(map(map)).size() + strokes(map).size());

        tapRectangle(map);
        assertNear(List.of(A, B, C, D), polygons(map(map)).get(0).getPoints());

        tap(map, "Move");
        LatLng movedB = new LatLng(33.6795, -117.8265);
        drag(map, B, movedB);
        assertNear(List.of(A, movedB, C, D), polygons(map(map)).get(0).getPoints());
        // After the drag, the polygon and its stored stroke hold the same corners.
        assertNear(polygons(map(map)).get(0).getPoints(), strokes(map).get(0));

        // Back from Get Count, the shape's markers still move their own corners.
        CreateFarm create = count(map);
        create.onBackPressed();
        returnTo(map, create);
        LatLng movedC = new LatLng(33.6815, -117.8265);
        drag(map, C, movedC);
        List<ArrayList<LatLng>> sent = (List<ArrayList<LatLng>>) count(map).getIntent().getSerializableExtra("listOfStrokes");
        // The ring that is sent starts and ends on A and carries both moved corners.
        assertNear(List.of(A, movedB, movedC, D, A), sent.get(0));
    }

    /** The map's lines, each as its list of points. */
    static List<List<LatLng>> lines(GoogleMap map) {
        List<List<LatLng>> lines = new ArrayList<>();
        // Each polyline's "points" field, read by reflection, in stored order.
        for (Object line : (List<?>) ReflectionHelpers.getField(map, "polylines")) {
            lines.add(ReflectionHelpers.getField(line, "points"));
        }
        return lines;
    }

    /** Each edge of the ring, corner k to k+1 and the last back to the first, is a line on the map. */
    static void assertEdgesDrawn(GoogleMap map, List<LatLng> ring) {
        for (int k = 0; k < ring.size(); k++) {
            // The modulo wraps the last corner back to the first: with four corners, k = 3 pairs
            // ring.get(3) with ring.get(0). Either direction of a line is accepted.
            LatLng from = ring.get(k), to = ring.get((k + 1) % ring.size());
            assertTrue("no edge " + from + " " + to, lines(map).stream()
                    .anyMatch(line -> line.equals(List.of(from, to)) || line.equals(List.of(to, from))));
        }
    }

    /**
     * A small triangle that lies inside the rectangle: E and F share latitude 33.6801, and G sits
     * north of them at a longitude between theirs.
     */
    static final LatLng E = new LatLng(33.6801, -117.8279), F = new LatLng(33.6801, -117.8271),
            G = new LatLng(33.6808, -117.8275);

    @Test
    public void closedPolygonsKeepTheirCornersAndEdgesThroughClearUndoAndGetCount() {
        WalkingFarmMap map = openMap("New Polygon Farm");
        tap(map, "Draw");
        // Clear while a polygon is open, then the rectangle: a dragged corner's edges follow it.
        tapMap(map, A);
        tapMap(map, B);
        tapMap(map, C);
        // Clear while the ring is still open, after three taps, before the rectangle is drawn.
        tap(map, "Clear");
        tapRectangle(map);
        tap(map, "Move");
        drag(map, B, new LatLng(33.6795, -117.8265));
        assertEdgesDrawn(map(map), strokes(map).get(0));

        // A second polygon's only corner undone: the rectangle stays, and the next polygon is the second.
        tap(map, "Draw");
        tapMap(map, E);
        tap(map, "Undo");
        // Undoing the only corner of the new shape must leave the rectangle's polygon, its stroke
        // and its edges as they were.
        assertEquals(1, polygons(map(map)).size());
        assertNear(strokes(map).get(0), polygons(map(map)).get(0).getPoints());
        assertEdgesDrawn(map(map), strokes(map).get(0));
        // The closing tap on E makes this stroke index 1. The undone corner left no empty entry at
        // index 1.
        for (LatLng corner : new LatLng[] {E, F, G, E}) {
            tapMap(map, corner);
        }
        tap(map, "Move");
        LatLng movedF = new LatLng(33.6800, -117.8270);
        drag(map, F, movedF);
        assertNear(List.of(E, movedF, G), strokes(map).get(1));

        // Back from Get Count each polygon has its own edges, and dragging one leaves the other's.
        CreateFarm create = count(map);
        create.onBackPressed();
        returnTo(map, create);
        // Dragging G after the return must leave the rectangle's edges in place as well as the
        // triangle's.
        drag(map, G, new LatLng(33.6809, -117.8276));
        assertEdgesDrawn(map(map), strokes(map).get(0));
        assertEdgesDrawn(map(map), strokes(map).get(1));
    }

    /** A finger's loop around 140/160 Main St and 141/161 Oak Ave whose tail crosses its start. */
    static LatLng[] loop() {
        // Four segments of 12 points each. Each segment runs from one corner up to, but not
        // including, the next, so there are 48 points and the fifth corner itself is never added.
        // For example, the first segment at k = 6 gives latitude 33.6796 + 0.0002 * 6 / 12 =
        // 33.6797. The last segment heads south from 33.6814 toward 33.6792, past the start at
        // 33.6796, so the tail crosses the start.
        double[][] corners = {{33.6796, -117.8286}, {33.6798, -117.8266}, {33.6813, -117.8265},
                {33.6814, -117.8283}, {33.6792, -117.8281}};
        List<LatLng> points = new ArrayList<>();
        for (int c = 0; c < corners.length - 1; c++) {
            for (int k = 0; k < 12; k++) {
                points.add(new LatLng(corners[c][0] + (corners[c + 1][0] - corners[c][0]) * k / 12,
                        corners[c][1] + (corners[c + 1][1] - corners[c][1]) * k / 12));
            }
        }
        return points.toArray(new LatLng[0]);
    }

    /** A straight stroke along Main St from 140 to past 160 (two points beyond each end are not buffered). */
    static LatLng[] alongMainStreet() {
        List<LatLng> points = new ArrayList<>();
        // Points at -117.8285, -117.8281 and so on up to -117.8261, seven in all, because
        // -117.8257 fails the bound. All lie at latitude 33.68.
        for (double lng = -117.8285; lng < -117.8260; lng += 0.0004) {
            points.add(new LatLng(33.68, lng));
        }
        return points.toArray(new LatLng[0]);
    }

    /** Get Count: CreateFarm once its count has come. */
    static CreateFarm count(WalkingFarmMap map) {
        tap(map, "Get Count");
        // Get Count starts CreateFarm. It is returned only once the matching-properties text has
        // changed from "Loading...".
        CreateFarm create = start(nextStarted(map));
        waitFor(() -> !text(create, R.id.txt_matchingProperties).equals("Loading..."));
        return create;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void walkingFarmStrokesBecomeLinesAndALoopBecomesAPolygon() {
        WalkingFarmMap map = openMap("New Walking Farm");
        // Recorded before the pan, to measure how far the pan moves this point.
        float[] centre = onScreen(map, new LatLng(33.6805, -117.8275));
        tap(map, "Draw");
        stroke(map, loop());
        assertEquals(1, polygons(map(map)).size());

        tap(map, "Clear");
        stroke(map, alongMainStreet());
        // A straight stroke is kept as one stroke with lines and no polygon.
        assertEquals(1, strokes(map).size());
        assertEquals(0, polygons(map(map)).size());
        assertTrue(((List<?>) ReflectionHelpers.getField(map(map), "polylines")).size() > 0);

        tap(map, "Move");
        // In Move mode an eastward finger pans the map instead of drawing. The stroke count stays
        // 1 and the point moves more than 100 pixels right.
        stroke(map, new LatLng(33.6805, -117.8275), new LatLng(33.6805, -117.8270), new LatLng(33.6805, -117.8265));
        assertEquals(1, strokes(map).size());
        float[] panned = onScreen(map, new LatLng(33.6805, -117.8275));
        assertTrue(panned[0] > centre[0] + 100);

        assertEquals("Matching properties: 2", text(count(map), R.id.txt_matchingProperties));
    }

    /** A slow finger east along Main St, 3 pixels a move, slipping back a pixel left and up every fourth move. */
    static LatLng[] wavering(WalkingFarmMap map) {
        // Pixels are rounded to integers so the steps below are exact whole pixels.
        float[] start = onScreen(map, new LatLng(33.68, -117.8283));
        int x = Math.round(start[0]), y = Math.round(start[1]);
        List<LatLng> points = new ArrayList<>();
        // Each point is taken before the step is applied. Over one cycle of four the offsets go
        // (0,0), (3,1), (6,1), (9,2), then the k % 4 == 3 step lands on (8,1). So every four moves
        // gain 8 pixels east and 1 down, and 40 points span about 80 by 10 pixels.
        for (int k = 0; k < 40; k++) {
            // Converted back through the current projection, so the LatLng points reproduce these
            // pixels when stroke projects them again.
            points.add(map(map).getProjection().fromScreenLocation(new android.graphics.Point(x, y)));
            x += k % 4 == 3 ? -1 : 3;
            y += k % 4 == 3 ? -1 : k % 2 == 0 ? 1 : 0;
        }
        return points.toArray(new LatLng[0]);
    }

    @Test
    public void aWaveringStrokeStaysALineAndALoopDrawnOnIntoATailKeepsOnlyTheLoop() {
        WalkingFarmMap map = openMap("New Walking Farm");
        tap(map, "Draw");
        stroke(map, wavering(map));
        assertEquals(0, polygons(map(map)).size());
        assertEquals(1, strokes(map).size());

        // The loop's crossing comes in the stroke's first half; the tail runs east below it.
        tap(map, "Clear");
        // 50 tail points at latitude 33.67938, going east from -117.8281 to -117.82712 in steps of
        // 0.00002.
        List<LatLng> points = new ArrayList<>(List.of(loop()));
        for (int k = 1; k <= 50; k++) {
            points.add(new LatLng(33.67938, -117.82812 + 0.00002 * k));
        }
        stroke(map, points.toArray(new LatLng[0]));
        assertEquals(1, polygons(map(map)).size());
        // Every kept point lies north of 33.6794, so none of the tail, which lies at 33.67938,
        // remains in the stroke.
        assertTrue(strokes(map).get(0).stream().allMatch(p -> p.latitude > 33.6794));
        assertEquals("Matching properties: 4", text(count(map), R.id.txt_matchingProperties));
    }

    static String selected(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem().toString();
    }

    /** Taps the map's filter button and returns the filter screen it opens. */
    static FarmFilterActivity openFilter(WalkingFarmMap map, String label) {
        // The button's label reads Filter-Off or Filter-On, depending on whether a filter is
        // applied.
        tap(map, label);
        return start(nextStarted(map));
    }

    /** Hands the filter screen's result back to the map, as Android does when it finishes. */
    static void returnTo(WalkingFarmMap map, Activity screen) {
        // The screen must already be finishing. Its request intent, result code and result data go
        // to the map as an activity result, and idling runs whatever the map posts on receiving
        // it.
        assertTrue(screen.isFinishing());
        shadowOf(map).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterPresetsDatesAndRangesApplyAndClearAndCancelAsCoded() {
        WalkingFarmMap map = rectangle(logIn("agent", "secret\\1"));
        FarmFilterActivity filter = openFilter(map, "Filter-Off");
        tap(filter, "Presets");
        tap(filter, "Empty Nesters");
        assertEquals("Owner Occupied", selected(filter, R.id.OwnerStatusSpinner));
        assertEquals("Single Family Residential", selected(filter, R.id.spinnerUserCode));
        assertEquals("05/31/2002|3", text(filter, R.id.endDate) + "|" + text(filter, R.id.bedMin));
        tap(filter, "Height of Market");
        assertEquals("All", selected(filter, R.id.spinnerUserCode));
        assertEquals("01/01/2005-12/31/2007", text(filter, R.id.startDate) + "-" + text(filter, R.id.endDate));
        tap(filter, "SFR Only");
        assertEquals("Single Family Residential|Both|", selected(filter, R.id.spinnerUserCode) + "|"
                + selected(filter, R.id.OwnerStatusSpinner) + "|" + text(filter, R.id.startDate));

        filter.findViewById(R.id.startDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 0 gives January, shown as "01/15/2010".
        picker.updateDate(2010, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/15/2010", text(filter, R.id.startDate));
        type(filter, R.id.bedMin, "3");
        type(filter, R.id.bedMax, "5");
        // An out-of-range bath minimum is accepted, and it comes back unchanged when the filter
        // reopens.
        type(filter, R.id.bathMin, "1000");
        tap(filter, "Apply");
        returnTo(map, filter);
        assertTrue(withText(map.getWindow().getDecorView(), "Filter-On") != null);

        FarmFilterActivity again = openFilter(map, "Filter-On");
        assertEquals("01/15/2010|3|5|1000", text(again, R.id.startDate) + "|" + text(again, R.id.bedMin) + "|"
                + text(again, R.id.bedMax) + "|" + text(again, R.id.bathMin));
        tap(again, "Clear");
        assertEquals("Both|All|||", selected(again, R.id.OwnerStatusSpinner) + "|" + selected(again, R.id.spinnerUserCode)
                + "|" + text(again, R.id.startDate) + "|" + text(again, R.id.bedMin) + "|" + text(again, R.id.bathMin));
        tap(again, "Cancel");
        // Cancel leaves RESULT_CANCELED, and the map keeps the filter that was applied before.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        returnTo(map, again);
        assertTrue(withText(map.getWindow().getDecorView(), "Filter-On") != null);
    }

    @Test
    public void theFilterNarrowsTheCountOfALoop() {
        WalkingFarmMap map = openMap("New Walking Farm");
        tap(map, "Draw");
        stroke(map, loop());
        FarmFilterActivity filter = openFilter(map, "Filter-Off");
        ((Spinner) filter.findViewById(R.id.OwnerStatusSpinner)).setSelection(1);
        tap(filter, "Apply");
        returnTo(map, filter);
        assertEquals(1, polygons(map(map)).size());
        assertEquals("Matching properties: 3", text(count(map), R.id.txt_matchingProperties));
    }

    @Test
    public void theFilterOpensBeforeAnythingIsDrawnAndATapIsLeftOutOfTheCount() {
        WalkingFarmMap map = openMap("New Walking Farm");
        FarmFilterActivity filter = openFilter(map, "Filter-Off");
        // Cancelling before anything is drawn must leave the map able to draw.
        tap(filter, "Cancel");
        returnTo(map, filter);
        tap(map, "Draw");
        // A one-point stroke is a tap. The count of 2 equals that of the Main St line alone, so
        // the tap adds nothing.
        stroke(map, new LatLng(33.6805, -117.8275));
        stroke(map, alongMainStreet());
        assertEquals("Matching properties: 2", text(count(map), R.id.txt_matchingProperties));
    }

    @Test
    public void theMapWaitsForTheLocationPermissionAndIsSetUpOnceGranted() {
        HomeMenu home = logIn("agent", "secret\\1");
        // Denied after logging in but before the map opens, so the map starts without the
        // permission and must not finish.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WalkingFarmMap map = openMap(home, "New Polygon Farm");
        assertFalse(map.isFinishing());
        // The person allows it in the dialog, and Android hands the answer back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Granted first, so any check the map makes while handling the answer sees the permission.
        // The request code 1 is passed directly.
        map.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        tap(map, "Draw");
        tapRectangle(map);
        assertNear(List.of(A, B, C, D), polygons(map(map)).get(0).getPoints());
    }

    /** The headers of a list's rows, as they show. */
    static List<String> rows(Activity activity, int list, int header) {
        ListView view = activity.findViewById(list);
        List<String> texts = new ArrayList<>();
        // Each row is built fresh through the adapter with no view to reuse. A list with no
        // adapter yields an empty list.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            texts.add(((TextView) row.findViewById(header)).getText().toString());
        }
        return texts;
    }

    static MyFarms myFarmsListing(Activity from, String farm) {
        MyFarms farms = start(nextStarted(from));
        // Waits until some row's header starts with the farm name. Skipped names are matched on
        // their "Untitled - " prefix.
        waitFor(() -> rows(farms, R.id.farmListView, R.id.customLayoutHeader).stream().anyMatch(r -> r.startsWith(farm)));
        return farms;
    }

    @Test
    public void getCountShowsCreditsAndTurnoverAndCreatesTheFarm() {
        WalkingFarmMap map = rectangle(logIn("agent", "secret\\1"));
        CreateFarm create = count(map);
        assertEquals("Matching properties: 4", text(create, R.id.txt_matchingProperties));
        assertEquals("Credits Required: 1", text(create, R.id.txt_creditsRequired));
        // The remaining credits are parsed out of the label, so that creating this one-credit farm
        // can be checked later as one fewer.
        int remaining = Integer.parseInt(text(create, R.id.txt_creditsRemaining).replace("Monthly Credits Remaining: ", ""));
        assertEquals("Owner Occupancy: 75%", text(create, R.id.txt_ownerOccupied));
        tap(create, "Turnover History");
        waitFor(() -> text(create, R.id.txt_turnOverHist).contains("12 months"));
        // The longer periods may show any rate, but the 12-month rate must read exactly 0%.
        assertTrue(text(create, R.id.txt_turnOverHist).matches(
                "Turnover Rate Average:\n\n15 years: [0-9.]+%\n10 years: [0-9.]+%\n5 years: [0-9.]+%\n12 months: 0%"));

        create.onBackPressed();
        returnTo(map, create);
        assertNear(List.of(A, B, C, D), polygons(map(map)).get(0).getPoints());
        CreateFarm again = count(map);
        type(again, R.id.edit_farmName, "Rectangle Farm");
        tap(again, "Create Farm");
        myFarmsListing(again, "Rectangle Farm");
        assertEquals("Monthly Credits Remaining: " + (remaining - 1), text(count(map), R.id.txt_creditsRemaining));
    }

    @Test
    public void tooFewCreditsHideCreateAndShowTheNotice() {
        // This member starts with no credits, so Create Farm stays invisible and the notice
        // explains why.
        WalkingFarmMap map = rectangle(logIn("basic", "basic1"));
        CreateFarm create = count(map);
        assertEquals("Monthly Credits Remaining: 0", text(create, R.id.txt_creditsRemaining));
        assertEquals(View.INVISIBLE, create.findViewById(R.id.createNewFarm).getVisibility());
        assertTrue(text(create, R.id.txt_notEnoughCredits).contains("Not enough credits"));
    }

    @Test
    public void aCreateTheServerRefusesShowsWhyAndStaysOnTheScreen() throws Exception {
        WalkingFarmMap map = rectangle(logIn("single", "single1"));
        CreateFarm create = count(map);
        assertEquals("Monthly Credits Remaining: 1", text(create, R.id.txt_creditsRemaining));
        // Meanwhile the member's one credit goes on the same farm, made from another device.
        String ring = "";
        // The same A-B-C-D-A ring is written as Point elements, each with a Latitude and a
        // Longitude.
        for (LatLng corner : new LatLng[] {A, B, C, D, A}) {
            ring += "<Point><Latitude>" + corner.latitude + "</Latitude><Longitude>" + corner.longitude + "</Longitude></Point>";
        }
        // Posting directly spends member 1003's single credit while this CreateFarm still shows
        // one remaining.
        new APIPost().postAPI(new JSONObject().put("memberID", "1003").put("farmname", "Made elsewhere")
                .put("Polygons", "<Shape><Points>" + ring + "</Points></Shape>"), "https://farmservice.example/mobilefarmgetfarm.asp");

        type(create, R.id.edit_farmName, "Refused Farm");
        tap(create, "Create Farm");
        // The refusal shows as a toast. No screen is started afterwards, and the Create Farm
        // button stays visible.
        waitFor(() -> "Not enough credits are available for this farm".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(create).getNextStartedActivity());
        assertTrue(create.findViewById(R.id.createNewFarm).isShown());
    }

    /** Taps Create Farm with no name typed and returns the name dialog it shows. */
    static Dialog nameDialog(CreateFarm create) {
        tap(create, "Create Farm");
        // Idling the main looper for 200 ms lets the dialog show before the latest dialog is
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutANameTheDialogAsksForOneOrMakesItUntitled() {
        WalkingFarmMap map = rectangle(logIn("agent", "secret\\1"));
        CreateFarm create = count(map);
        Dialog dialog = nameDialog(create);
        withText(dialog.getWindow().getDecorView(), "Create").performClick();
        // Create with the dialog's field empty is refused with a toast, and the dialog stays open
        // for the name typed next.
        assertEquals("Please enter a name or skip", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_promptFarmName)).setText("Named In Dialog");
        withText(dialog.getWindow().getDecorView(), "Create").performClick();
        myFarmsListing(create, "Named In Dialog");

        CreateFarm again = count(map);
        // Skip creates the farm without a name; its listing starts with "Untitled - ".
        withText(nameDialog(again).getWindow().getDecorView(), "Skip").performClick();
        myFarmsListing(again, "Untitled - ");
    }
}
