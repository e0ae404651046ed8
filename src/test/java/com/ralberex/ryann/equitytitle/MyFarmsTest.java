/*
 * Runs the farm screens end to end under Robolectric. A logged-in agent opens My Farms, a farm's
 * dashboard, its property list and map, a property's details and notes, and the export and share
 * screens. The static helpers climb that chain (myFarms, dashboard, viewFarm, details), and each
 * waits until its screen's data has arrived before returning. Changes are confirmed twice: on
 * screen, and by posting to the server directly through APIPost to read what it now stores. Lists
 * are scrolled and clicked by position, and the main looper is idled after each step so clicks,
 * dialogs and list refreshes take effect before the next check.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.CreateFarmTest.rows;
import static com.ralberex.ryann.equitytitle.CreateFarmTest.tapped;
import static com.ralberex.ryann.equitytitle.CreateFarmTest.text;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** My farms, the farm dashboard, its properties as list and map, details, notes, export, share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MyFarmsTest {

    @Before
    public void setUp() {
        // The permissions are granted before any screen starts, so no permission request
        // interrupts the flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /**
     * The farm names, read from each row's header view through CreateFarmTest.rows.
     */
    static List<String> farms(MyFarms screen) {
        return rows(screen, R.id.farmListView, R.id.customLayoutHeader);
    }

    /** My Farms from the home menu's Properties menu, once the list has come. */
    static MyFarms myFarms() {
        // Logs in fresh each time, so every test starts from the home menu with the same member.
        PropertiesMenu menu = start(nextStarted(tapped(logIn("agent", "secret\\1"), "Properties")));
        MyFarms screen = start(nextStarted(tapped(menu, "My Farms")));
        waitFor(() -> farms(screen).contains("Main Street"));
        return screen;
    }

    /** The list's row at this position, scrolled into view. */
    static View row(ListView list, int position) {
        // A ListView only has child views for visible rows, so it is scrolled and idled first; the
        // child index is relative, e.g. position 5 with first visible 3 is child 2.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tapRow(ListView list, int position) {
        // The position is passed as both position and row id.
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on the list's row at this position, as a finger gives it. */
    static void longPress(ListView list, int position) {
        // Calls the long-click listener directly instead of timing a held touch; the list must
        // have one set.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button labelled so in the latest dialog. */
    static void tapInDialog(String label) {
        // A dialog must already be showing; the label is found by its text inside that dialog's
        // window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The farm's dashboard, opened from its row in My Farms, once its rates have come. */
    static FarmDashboard dashboard(String farm) {
        MyFarms screen = myFarms();
        tapRow(screen.findViewById(R.id.farmListView), farms(screen).indexOf(farm));
        FarmDashboard dashboard = start(nextStarted(screen));
        // The years-owned label starts as the bare prefix, so any text after it means the rates
        // have arrived.
        waitFor(() -> !text(dashboard, R.id.avgyearsowned).equals("Avg Years Owned: "));
        return dashboard;
    }

    static JSONObject server(String url) {
        // Posts to the URL with the app's own APIPost, skipping the screens, to read what the
        // server holds right now.
        return new APIPost().postAPI(url);
    }

    /** The agent's farm as the server lists it in My Farms, or null. */
    static JSONObject listed(int farmID) {
        JSONArray farms = server("https://www.sample-host.example/mobilemyfarms.asp?u=agent&id=1001")
                .optJSONArray("farms");
        // Returns the first farm whose farmID matches; optInt reads a missing id as 0.
        for (int i = 0; i < farms.length(); i++) {
            if (farms.optJSONObject(i).optInt("farmID") == farmID) {
                return farms.optJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void myFarmsListsTheMembersFarmsAndALongPressDeletesOne() {
        MyFarms screen = myFarms();
        // The list holds these four farms and not Cedar Lane.
        assertTrue(farms(screen).containsAll(List.of("Main Street", "Oak Avenue", "Walnut Avenue", "Elm Court")));
        assertFalse(farms(screen).contains("Cedar Lane"));

        // The row leaves the list right after Ok; the server's copy is then polled until farm 106
        // is no longer listed.
        longPress(screen.findViewById(R.id.farmListView), farms(screen).indexOf("Walnut Avenue"));
        tapInDialog("Ok");
        assertFalse(farms(screen).contains("Walnut Avenue"));
        waitFor(() -> listed(106) == null);
    }

    @Test
    public void theDashboardShowsTheRatesAndTheSwitchSetsTheNotification() {
        FarmDashboard dashboard = dashboard("Main Street");
        // The dashboard figures come from the server's data for this farm; the average price is
        // shown with grouping and two decimals.
        assertEquals("6 Recs", text(dashboard, R.id.rectext));
        assertEquals("100%", ((Circle) dashboard.findViewById(R.id.circleOwnerOccu)).getText());
        assertEquals("0%", ((Circle) dashboard.findViewById(R.id.circleTurnOver)).getText());
        assertEquals("Avg Transfer Price: $1,163,333.00", text(dashboard, R.id.avgSalesprice));
        assertTrue(text(dashboard, R.id.avgyearsowned).matches("Avg Years Owned: \\d+"));

        // The switch starts on, and one click must make the server store False for farm 101's
        // email notification.
        Switch notify = dashboard.findViewById(R.id.emailNotify);
        assertTrue(notify.isChecked());
        notify.performClick();
        waitFor(() -> listed(101).optString("emailNotification").equals("False"));
    }

    @Test
    public void aStaleRateDateTriggersTheRefresh() {
        String url = "https://www.farmportal.example/mobilefarmgetfarmratesdb.cshtml?uid=1001&farmID=108";
        // The server holds an old check date for this farm, so opening its dashboard must refresh
        // it to today's date, written as MM/dd/yyyy.
        assertEquals("02/10/2025 10:15:00", server(url).optString("lastcheckeddate"));
        dashboard("Elm Court");
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        waitFor(() -> server(url).optString("lastcheckeddate").startsWith(today));
    }

    static List<String> homes(Activity screen) {
        // The property rows, read from each row's first address line.
        return rows(screen, R.id.farmPropertiesListView, R.id.farmAddress1);
    }

    /** The farm's properties (View Farm Properties on its dashboard), once its list has come. */
    static FarmViewActivity viewFarm(String farm) {
        FarmViewActivity view = start(nextStarted(tapped(dashboard(farm), "View Farm Properties")));
        // The property list loads after the activity starts, so at least one row is awaited.
        waitFor(() -> homes(view).size() > 0);
        return view;
    }

    static GoogleMap pinsMap(FarmViewActivity view) {
        // The map field of the fragment in mapContainer, read by reflection; it is null until the
        // Map tab has built it.
        return ReflectionHelpers.getField(
                view.getFragmentManager().findFragmentById(R.id.mapContainer), "map");
    }

    /** Taps the pin of the property at this point on the farm's map. */
    static void tapPin(FarmViewActivity view, double latitude, double longitude) {
        View map = view.findViewById(R.id.mapFragment);
        // The property's coordinates are projected to screen pixels, and the touch lands 10 pixels
        // above that point.
        Point at = pinsMap(view).getProjection().toScreenLocation(
                new LatLng(latitude, longitude));
        long down = SystemClock.uptimeMillis();
        // Down and up share one time and one point, so the map gets a tap and not a drag.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down, action, at.x, at.y - 10, 0);
            map.dispatchTouchEvent(event);
        }
    }

    @Test
    public void viewFarmListsRowsDeletesOneAndOpensAPropertyFromARowOrAPin() {
        FarmViewActivity view = viewFarm("Birch Way");
        assertEquals(List.of("106 Birch Way", "126 Birch Way", "146 Birch Way", "166 Birch Way", "186 Birch Way",
                "206 Birch Way"), homes(view));
        // Position 5 is the sixth and last house; long-pressing it and tapping Ok deletes it from
        // the list and, after polling, from farm 107 on the server.
        longPress(view.findViewById(R.id.farmPropertiesListView), 5);
        tapInDialog("Ok");
        assertFalse(homes(view).contains("206 Birch Way"));
        waitFor(() -> !server("https://www.farmlistings.example/mobilemycustomfarm.asp?id=1001&fid=107")
                .toString().contains("206 Birch Way"));

        // A tap on row 1 opens that property's details, checked by its toolbar name.
        tapRow(view.findViewById(R.id.farmPropertiesListView), 1);
        DisplayFarmPropertyInfo fromRow = start(nextStarted(view));
        waitFor(() -> text(fromRow, R.id.toolbarName).equals("126 Birch Way"));

        tap(view, "Map");
        // After the delete, 5 pins remain on the map.
        waitFor(() -> pinsMap(view) != null && CreateFarmTest.markers(pinsMap(view)).size() == 5);
        // The pin at this point belongs to the third remaining house, as the opened details
        // confirm.
        tapPin(view, 33.686, -117.828);
        DisplayFarmPropertyInfo fromPin = start(nextStarted(view));
        waitFor(() -> text(fromPin, R.id.toolbarName).equals("146 Birch Way"));
    }

    /** The first house the farm's map holds, a new one after each fetch. */
    static Object firstHouse(ActivityController<FarmViewActivity> view) {
        // Each fetch builds new house objects, so the identity of the fragment's first mFarmProp
        // element tells a reload from the old list.
        return ((List<?>) ReflectionHelpers.getField(view.get().getFragmentManager()
                .findFragmentById(R.id.mapContainer), "mFarmProp")).get(0);
    }

    static int pins(ActivityController<FarmViewActivity> view) {
        // Reads 0 while the map is not built yet, so it can be polled from the start.
        return pinsMap(view.get()) == null ? 0 : CreateFarmTest.markers(pinsMap(view.get())).size();
    }

    /**
     * A dashboard left while its rates load takes its loading dialog with it; the farm's map,
     * resumed, keeps one pin a house, and turned, shows its pins again.
     */
    @Test
    public void farmScreensComeBackWholeAfterLeavingAResumeOrARotation() {
        MyFarms screen = myFarms();
        tapRow(screen.findViewById(R.id.farmListView), farms(screen).indexOf("Main Street"));
        // The dashboard gets its own controller so it can be destroyed while its rates are still
        // loading; the loading dialog shown at that moment must end up dismissed.
        ActivityController<FarmDashboard> left = Robolectric.buildActivity(FarmDashboard.class,
                nextStarted(screen)).create().start().resume();
        Dialog loading = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        assertFalse(loading.isShowing());

        tapRow(screen.findViewById(R.id.farmListView), farms(screen).indexOf("Main Street"));
        FarmDashboard dashboard = start(nextStarted(screen));
        waitFor(() -> !text(dashboard, R.id.avgyearsowned).equals("Avg Years Owned: "));
        // The map screen is built through a controller so that it can be paused, restarted and
        // recreated.
        ActivityController<FarmViewActivity> view = Robolectric.buildActivity(FarmViewActivity.class,
                nextStarted(tapped(dashboard, "View Farm Properties"))).setup();
        tap(view.get(), "Map");
        waitFor(() -> pins(view) == 6);
        Object first = firstHouse(view);
        // Leaving and resuming must fetch again (a new first house) without adding pins: the count
        // stays 6, not 12.
        view.pause().stop().restart().start().resume();
        waitFor(() -> firstHouse(view) != first);
        assertEquals(6, pins(view));
        // After recreate the Map tab is not restored by itself, so it is tapped again before the 6
        // pins are awaited.
        view.recreate();
        tap(view.get(), "Map");
        waitFor(() -> pins(view) == 6);
    }

    @Test
    public void theSortDialogReordersTheRows() {
        FarmViewActivity view = viewFarm("Main Street");
        tap(view, "Sort");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        waitFor(() -> homes(view).get(0).equals("140 Main St"));
        assertEquals(List.of("140 Main St", "180 Main St", "120 Main St", "160 Main St", "100 Main St", "200 Main St"),
                homes(view));
        assertEquals("Sorted by: Lead Score", text(view, R.id.sorted_text));
    }

    @Test
    public void theChosenSortStaysWhenAPropertyComesBackWithANewScore() {
        // Built through a controller so the list can stay paused while details change a score, and
        // then resume.
        ActivityController<FarmViewActivity> view = Robolectric.buildActivity(FarmViewActivity.class,
                nextStarted(tapped(dashboard("Oak Avenue Leads"), "View Farm Properties"))).setup();
        waitFor(() -> homes(view.get()).size() == 6);
        tap(view.get(), "Sort");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        waitFor(() -> homes(view.get()).get(0).equals("181 Oak Ave"));
        // The property in row 5 of the sorted list gets its score changed while the list is
        // stopped.
        DisplayFarmPropertyInfo details = details(view.get(), 5);
        view.pause().stop();
        SeekBar score = details.findViewById(R.id.seekBar);
        // Setting the progress alone stores nothing; the stop-tracking callback sends it. Progress
        // 4 is stored as score 5, and stored() reads Lead5.
        score.setProgress(4);
        shadowOf(score).getOnSeekBarChangeListener().onStopTrackingTouch(score);
        waitFor(() -> stored(7070).equals("Lead5"));
        details.finish();
        List<String> before = homes(view.get());
        view.restart().start().resume();
        // The resumed list reloads with the new score and must still be ordered by lead score.
        waitFor(() -> !homes(view.get()).equals(before));
        assertEquals(List.of("181 Oak Ave", "201 Oak Ave", "121 Oak Ave", "161 Oak Ave", "101 Oak Ave", "141 Oak Ave"),
                homes(view.get()));
        assertEquals("Sorted by: Lead Score", text(view.get(), R.id.sorted_text));
    }

    /** The property's details from the row's tap, once they have come. */
    static DisplayFarmPropertyInfo details(FarmViewActivity view, int row) {
        tapRow(view.findViewById(R.id.farmPropertiesListView), row);
        DisplayFarmPropertyInfo details = start(nextStarted(view));
        // The sales price reads Loading... and year built is empty until the details arrive, so
        // both are awaited.
        waitFor(() -> !text(details, R.id.txt_salesPrice).equals("Loading...") && !text(details, R.id.txt_yearBuilt).isEmpty());
        return details;
    }

    /** The status and score the server holds for the farm property. */
    static String stored(int farmPropID) {
        JSONObject details = server("https://www.farmdata.example/mobilefarmdetails.asp?id=1001&fpropID=" + farmPropID)
                .optJSONArray("farmpropdetails").optJSONObject(0);
        // Status and score joined with nothing between them, e.g. Lead and 5 give Lead5.
        return details.optString("leadstatus") + details.optString("leadscore");
    }

    static Object pinIcon(Marker pin) {
        // Reaches through the marker's private icon field to its resourceId, so the pin's drawable
        // can be compared with an R.drawable id.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(pin, "icon"),
                "resourceId");
    }

    @Test
    public void detailsShowThePropertyStoreStatusAndScoreAndUpdateThePin() {
        FarmViewActivity view = viewFarm("Cedar Heights");
        DisplayFarmPropertyInfo details = details(view, 1);
        // Address, owner, rooms, size, year, sale date, price and a price per square foot:
        // 1,290,000 / 1300 = 992.31.
        assertEquals("123 Cedar Ln|David Martinez|3|1.5|1300|2004|10/16/2005|$1,290,000.00|$992.31",
                String.join("|", text(details, R.id.toolbarName), text(details, R.id.txt_ownerName),
                        text(details, R.id.txt_bedrooms), text(details, R.id.txt_bathrooms), text(details, R.id.txt_sqft),
                        text(details, R.id.txt_yearBuilt), text(details, R.id.txt_saleDate),
                        text(details, R.id.txt_salesPrice), text(details, R.id.txt_price)));
        assertEquals("Prospect|Score: 3", ((Spinner) details.findViewById(R.id.spinner_status))
                .getSelectedItem() + "|" + text(details, R.id.seekbarvalue));
        ((Spinner) details.findViewById(R.id.spinner_status)).setSelection(1);
        SeekBar score = details.findViewById(R.id.seekBar);
        score.setProgress(4);
        shadowOf(score).getOnSeekBarChangeListener().onStopTrackingTouch(score);
        waitFor(() -> stored(7056).equals("Lead5"));
        // Property Details opens a search result with one row for this address.
        PropertySeachResults house = start(nextStarted(tapped(details, "Property Details")));
        assertEquals("1 Search Results|123 Cedar Ln ", text(house, R.id.toolbarName) + "|" + ((TextView) row(
                house.findViewById(R.id.listView), 0).findViewById(R.id.customLayoutHeader)).getText());

        tap(view, "Map");
        waitFor(() -> pinsMap(view) != null && CreateFarmTest.markers(pinsMap(view)).size() == 6);
        // The pin at this point opens another property; choosing status index 4 and going back
        // must redraw a pin with the pinnh5 icon and store Not Home5.
        tapPin(view, 33.683, -117.828);
        DisplayFarmPropertyInfo fromPin = start(nextStarted(view));
        waitFor(() -> text(fromPin, R.id.toolbarName).equals("143 Cedar Ln"));
        ((Spinner) fromPin.findViewById(R.id.spinner_status)).setSelection(4);
        fromPin.onBackPressed();
        // The result set on the way back is handed to the map screen with receiveResult for the
        // intent that started the details.
        shadowOf(view).receiveResult(fromPin.getIntent(), shadowOf(fromPin).getResultCode(), shadowOf(fromPin).getResultIntent());
        assertTrue(CreateFarmTest.markers(pinsMap(view)).stream().anyMatch(pin -> Integer.valueOf(R.drawable.pinnh5).equals(pinIcon(pin))));
        waitFor(() -> stored(7057).equals("Not Home5"));
    }

    @Test
    @Config(qualifiers = "de-rDE-w411dp-h891dp")
    public void detailsShowThePricesInTheDevicesCurrency() {
        DisplayFarmPropertyInfo details = details(viewFarm("Oak Avenue Leads"), 1);
        // Under a German locale a dot groups the thousands, a comma marks the decimals, and a
        // non-breaking space comes before the euro sign.
        assertEquals("121 Oak Ave|1.430.000,00\u00a0\u20ac|476,67\u00a0\u20ac", String.join("|",
                text(details, R.id.toolbarName), text(details, R.id.txt_salesPrice), text(details, R.id.txt_price)));
    }

    static List<String> notes(FarmNotes screen) {
        TableLayout table = screen.findViewById(R.id.noteTable);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // The first child of each table row holds one note as its date, a newline, and its
            // text.
            texts.add(((TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    /** Writes the note in NewNote, saves it with the button, and comes back to the notes. */
    static void writeNote(ActivityController<FarmNotes> notes, String text, String button) {
        // The tap that opened NewNote happens before this call. The notes screen is stopped while
        // NewNote is open and restarted after it finishes, so it reloads its notes.
        NewNote note = start(nextStarted(notes.get()));
        notes.pause().stop();
        type(note, R.id.edit_noteValue, text);
        tap(note, button);
        waitFor(note::isFinishing);
        notes.restart().start().resume();
        // Only the part after the newline is matched, so the note is found whatever date it
        // carries.
        waitFor(() -> notes(notes.get()).stream().anyMatch(n -> n.endsWith("\n" + text)));
    }

    @Test
    public void notesAreListedAndNewAndEditedNotesSaved() {
        DisplayFarmPropertyInfo details = details(viewFarm("Cedar Heights"), 0);
        ActivityController<FarmNotes> notes = Robolectric
                .buildActivity(FarmNotes.class, nextStarted(tapped(details, "View Notes"))).setup();
        waitFor(() -> notes(notes.get()).contains("12/02/2026\nAsked about a market analysis."));

        tap(notes.get(), "New Note");
        writeNote(notes, "Mailed a postcard.", "Add Note");

        View first = ((TableLayout) notes.get().findViewById(R.id.noteTable)).getChildAt(0);
        // Tapping the first note opens it for editing; the count staying at 2 shows the save
        // updated it rather than adding one.
        first.performClick();
        writeNote(notes, "Asked about a market analysis in May.", "Save Note");
        assertEquals(2, notes(notes.get()).size());
    }

    @Test
    public void exportSharesTheCsvLinkAndOpensTheOtherExportsOfTheFarm() {
        ExportFarm export = start(nextStarted(tapped(dashboard("Main Street"), "Export")));
        // The chooser wraps the send intent, whose text is the sender line, the farm name and the
        // CSV export link.
        Intent chooser = nextStarted(tapped(export, "Share CSV Export Link"));
        assertEquals("Sent from OCT Mobile\nMain Street\nhttps://www.farmportal.example/mobilefarmexportcd.asp?fid=101&mid=1001",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                        .getStringExtra(Intent.EXTRA_TEXT));
        // The other exports open their own links for farm 101 as the intent's data.
        assertEquals("https://www.farmportal.example/mobilefarmexportstickerlabels.asp?uid=1001&farmID=101",
                nextStarted(tapped(export, "Sticker Labels")).getDataString());
        assertEquals("https://www.farmportal.example/mobilefarmexportfiveliner.asp?uid=1001&farmID=101",
                nextStarted(tapped(export, "Five-Line Export")).getDataString());
        assertEquals("https://www.farmportal.example/nd1b/netadvantage_CreativeEdgeExport.asp?fid=101&mid=1001",
                nextStarted(tapped(export, "CreativeEdge Export")).getDataString());
    }

    /** The share screen of the farm, with the fields filled in. */
    static FarmShareActivity share(String first, String last, String email) {
        FarmShareActivity share = start(nextStarted(tapped(dashboard("Main Street"), "Share")));
        type(share, R.id.edit_firstname, first);
        type(share, R.id.edit_lastname, last);
        type(share, R.id.edit_email, email);
        type(share, R.id.edit_customMessage, "A farm for you.");
        return share;
    }

    @Test
    public void shareGivesTheFarmToTheAgentWithThatEmail() {
        // Sending to a known member's email must make the farm appear in that member's farm list
        // on the server.
        FarmShareActivity share = share("Blair", "Basic", "basic@example.com");
        tap(share, "Send");
        waitFor(share::isFinishing);
        assertEquals("The farm Main Street was shared with Blair Basic.", ShadowToast.getTextOfLatestToast());
        assertTrue(server("https://www.sample-host.example/mobilemyfarms.asp?u=basic&id=1002").toString()
                .contains("\"farmname\":\"Main Street\""));
    }

    @Test
    public void shareRefusesAMissingFieldAndAnUnknownEmail() {
        // A blank last name is refused at once with a toast, before any server call.
        FarmShareActivity share = share("Blair", "", "basic@example.com");
        tap(share, "Send");
        assertEquals("Please enter all the field with (*)!!", ShadowToast.getTextOfLatestToast());
        type(share, R.id.edit_lastname, "Nobody");
        type(share, R.id.edit_email, "nobody@example.com");
        // An email that belongs to no member is refused only after the server answers, and the
        // screen stays open.
        tap(share, "Send");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("No member"));
        assertFalse(share.isFinishing());
    }
}
