/*
 * Exercises a farm's Saved Selections: listing them, deleting one, creating one with filters and
 * map pins, and opening a selection's dashboard. focusList walks from home through Walking Farm,
 * My Farms and the farm's dashboard to the list. createScreen opens Create Farm Focus from the
 * list once every house has a marker. Counts are read from the recnum text of the filters fragment
 * or of the map fragment, and chosen house IDs from the activity's finalList. A save is checked
 * against the properties the server stores. Coarse location is granted before each test.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.CreateFarmTest.tapped;
import static com.ralberex.ryann.equitytitle.MapGestures.*;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FarmFocusTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The agent's farm's Saved Selections: Walking Farm, My Farms, the farm, its dashboard's Saved Selections
     * (farms of farms.json: 101 Main Street, 102 Oak Avenue, 103 Maple Drive, 104 Pine Street, six houses each).
     */
    private static ActivityController<FarmFocusActivity> focusList(String name) {
        // Logs in on each call. A test that needs two lists passes one HomeMenu to the other
        // overload so that it logs in only once.
        return focusList(logIn("agent", "secret\\1"), name);
    }

    private static ActivityController<FarmFocusActivity> focusList(HomeMenu home, String name) {
        WalkingFarmMenu menu = start(nextStarted(tapped(home, "Walking Farm")));
        MyFarms farms = start(nextStarted(tapped(menu, "My Farms")));
        // The farm is tapped by its index among MyFarms' rows, so the name must be listed before
        // indexOf can find it.
        waitFor(() -> MyFarmsTest.farms(farms).contains(name));
        MyFarmsTest.tapRow(farms.findViewById(R.id.farmListView), MyFarmsTest.farms(farms).indexOf(name));
        FarmDashboard dashboard = start(nextStarted(farms));
        // The list is built through a controller rather than started, so a test can pause, stop
        // and restart it around another screen.
        ActivityController<FarmFocusActivity> list = Robolectric.buildActivity(FarmFocusActivity.class,
                nextStarted(tapped(dashboard, "Saved Selections"))).setup();
        // The createFF button being shown is what marks the list as ready.
        waitFor(() -> list.get().findViewById(R.id.createFF).isShown());
        return list;
    }

    private static ListView rows(FarmFocusActivity list) {
        return list.findViewById(R.id.farmFocusView);
    }

    private static String row(FarmFocusActivity list, int position) {
        // The adapter builds a fresh row view for the position, so rows can be read without being
        // laid out. The three texts are joined as name, date and count with " | " between them.
        View row = rows(list).getAdapter().getView(position, null, rows(list));
        return ((TextView) row.findViewById(R.id.customLayoutHeader)).getText() + " | "
                + ((TextView) row.findViewById(R.id.subText1)).getText() + " | "
                + ((TextView) row.findViewById(R.id.subText2)).getText();
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null if there is none.
     * It reaches the save dialog's name field without an id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheSavedSelectionsOrThatThereAreNone() {
        HomeMenu home = logIn("agent", "secret\\1");
        FarmFocusActivity list = focusList(home, "Oak Avenue").get();
        // The header counts the farm's six records, and each row gives name, date and record
        // count.
        assertEquals("Oak Avenue (6 Records)", text(list.getWindow().getDecorView(), R.id.farmname));
        assertEquals(2, rows(list).getAdapter().getCount());
        assertEquals("Pool homes | 12/01/2026 | 4 Records", row(list, 0));
        assertEquals("Absentee owners | 12/02/2026 | 3 Records", row(list, 1));

        // Main Street has no saved selection, so the reason text is shown in place of rows.
        FarmFocusActivity empty = focusList(home, "Main Street").get();
        assertEquals("Main Street (6 Records)", text(empty.getWindow().getDecorView(), R.id.farmname));
        assertTrue(empty.findViewById(R.id.reason).isShown());
        assertEquals("No focused farm were found.", text(empty.getWindow().getDecorView(), R.id.reason));
    }

    @Test
    public void longPressDeletesASelectionOnTheServer() {
        HomeMenu home = logIn("agent", "secret\\1");
        FarmFocusActivity list = focusList(home, "Pine Street").get();
        assertEquals(2, rows(list).getAdapter().getCount());
        // A long press on the first row asks for confirmation, and its positive button deletes
        // that selection.
        rows(list).getOnItemLongClickListener().onItemLongClick(rows(list), null, 0, 0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).getAdapter().getCount() == 1);

        // A list opened afresh loads again, so seeing one remaining row shows the deletion reached
        // the server.
        FarmFocusActivity again = focusList(home, "Pine Street").get();
        assertEquals(1, rows(again).getAdapter().getCount());
        assertEquals("Two stories | 12/04/2026 | 2 Records", row(again, 0));
    }

    /** Create Farm Focus on a farm's list, once its houses are on the map and the form. */
    private static CreateFarmFocusActivity createScreen(ActivityController<FarmFocusActivity> list, int houses) {
        tap(list.get(), "Create Farm Focus");
        CreateFarmFocusActivity create = start(nextStarted(list.get()));
        // Both the map fragment and one marker per house must exist, because later counts come
        // from the filters and from the map.
        waitFor(() -> create.focusMap != null && create.focusMap.markerInfo.size() == houses);
        return create;
    }

    private static String filtersCount(CreateFarmFocusActivity create) {
        return text(create.getFragmentManager().findFragmentById(R.id.filtersContainer).getView(), R.id.recnum);
    }

    private static String mapCount(CreateFarmFocusActivity create) {
        return text(create.focusMap.getView(), R.id.recnum);
    }

    /** Maple Drive's houses: 102, 122, 142, 162, 182 and 202 Maple Dr, along latitude 33.682. */
    private static void tapPin(CreateFarmFocusActivity create, double longitude) {
        tapAt(create.focusMap.getView().findViewById(R.id.focusMapFragement), new LatLng(33.682, longitude));
    }

    @Test
    public void createNarrowsTheHousesAndSavesTheSelection() {
        ActivityController<FarmFocusActivity> list = focusList("Maple Drive");
        CreateFarmFocusActivity create = createScreen(list, 6);
        // Maple Drive starts with all six houses selected.
        assertEquals("Selected: 6", filtersCount(create));

        // Owner Occupied keeps four of the six.
        tap(create, "Owner Occupied");
        assertEquals("Selected: 4", filtersCount(create));
        // Likely to Sell reorders the houses; each pin still stands for its own house.
        option(create, 1, "Top 10");
        assertEquals("Selected: 4", filtersCount(create));

        // The Map tab shows the same four. Tapping the pin of 142 Maple Dr takes it out, leaving
        // three.
        tap(create, "Map");
        assertEquals("Selected: 4", mapCount(create));
        tapPin(create, -117.828);
        assertEquals("Selected: 3", mapCount(create));

        // The list is paused and stopped, as when it sits behind Create Farm Focus. Its restart
        // below must then show the new selection.
        list.pause().stop();
        tap(create, "Save");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name typed into the dialog becomes the selection's name.
        editText(dialog.getWindow().getDecorView()).setText("Owner homes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(create::isFinishing);
        assertEquals("Farm focus saved", ShadowToast.getTextOfLatestToast());

        list.restart().start().resume();
        // The adapter may still be null while the list reloads, so it is checked before its count.
        waitFor(() -> rows(list.get()).getAdapter() != null && rows(list.get()).getAdapter().getCount() == 1);
        assertTrue(row(list.get(), 0).startsWith("Owner homes | "));
        assertTrue(row(list.get(), 0).endsWith(" | 3 Records"));
        assertEquals(View.GONE, list.get().findViewById(R.id.reason).getVisibility());

        // The tapped pin, 142 Maple Dr (7015), is the house left out on the server.
        String farm = "?id=1001&u=agent&fid=103&farmID=103";
        // Reads the id of farm 103's one saved selection, then that selection's properties.
        // Sorted, their IDs are the three houses left after the filter and the pin.
        String ssid = MyFarmsTest.server("https://www.farmdata.example/mobileapi/mobilefarmgetsavedselection.asp" + farm)
                .optJSONArray("SavedSelections").optJSONObject(0).optString("id");
        JSONArray saved = MyFarmsTest.server("https://www.farmdata.example/mobileapi/mobilefarmgetsavedselectionproperties.asp"
                + farm + "&ssid=" + ssid).optJSONArray("farmprops");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            ids.add(saved.optJSONObject(i).optString("farmPropID"));
        }
        Collections.sort(ids);
        assertEquals("[7013, 7014, 7018]", ids.toString());
    }

    @Test
    public void dashboardShowsTheRatesAndOpensViewExportAndShareForTheParentFarm() {
        FarmFocusActivity list = focusList("Oak Avenue").get();
        // Opens the first row, Pool homes.
        rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
        FarmFocusDashboardActivity dashboard = start(nextStarted(list));
        View screen = dashboard.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.childName).equals("Pool homes: (4 Recs)"));
        // The parent line names the whole farm with its six records.
        assertEquals("Oak Avenue: (6 Recs)", text(screen, R.id.parentName));
        // 101, 121 and 141 Oak Ave are owner-occupied, 201 is not; none sold in the last year.
        assertEquals("75%", ((Circle) dashboard.findViewById(R.id.circleOwnerOccu)).getText());
        assertEquals("0%", ((Circle) dashboard.findViewById(R.id.circleTurnOver)).getText());

        // View Properties lists only the selection's four houses, with 201 Oak Ave fourth.
        tap(dashboard, "View Properties");
        FarmViewActivity properties = start(nextStarted(dashboard));
        ListView farmRows = properties.findViewById(R.id.farmPropertiesListView);
        waitFor(() -> farmRows.getAdapter() != null && farmRows.getAdapter().getCount() == 4);
        assertEquals("201 Oak Ave", ((FarmPropertyInfo) farmRows.getAdapter().getItem(3)).getAddress1());

        tap(dashboard, "Export");
        ExportFarm export = start(nextStarted(dashboard));
        // The share link goes through a chooser, and the text is read from the chooser's inner
        // intent.
        tap(export, "Share CSV Export Link");
        Intent sent = nextStarted(export).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sent from OCT Mobile\nOak Avenue\nhttps://www.farmportal.example/mobilefarmexportcd.asp?fid=102&mid=1001",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // Share opens FarmShareActivity with the parent farm's id, 102, not the selection's.
        tap(dashboard, "Share");
        Intent share = nextStarted(dashboard);
        assertEquals(FarmShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(102, share.getIntExtra("FarmID", 0));
    }

    /** Picks an option of the "Likely to sell, Property Type, etc..." spinner, then its choice. */
    private static void option(CreateFarmFocusActivity create, int option, String choice) {
        ((Spinner) create.findViewById(R.id.firstfilter)).setSelection(option);
        // Choosing a spinner option opens a dialog of choices. Every item equal to the choice is
        // clicked by position.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (choices.getAdapter().getItem(i).equals(choice)) {
                choices.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void filtersNarrowTheSelectedHouses() {
        CreateFarmFocusActivity create = createScreen(focusList("Maple Drive"), 6);
        // Each bound narrows what the previous ones left: four or more bedrooms keeps five, 2000
        // square feet three, and the newest date two.
        type(create, R.id.bedMin, "4");
        assertEquals("Selected: 5", filtersCount(create));
        type(create, R.id.sqftMin, "2000");
        assertEquals("Selected: 3", filtersCount(create));
        type(create, R.id.newest, "12/31/2013");
        assertEquals("Selected: 2", filtersCount(create));

        tap(create, "Clear Filters");
        // After Clear Filters the count reads "6 Selected.". Has Pool adds an Omitted count, and
        // tapping it again turns it off.
        assertEquals("6 Selected.", filtersCount(create));
        tap(create, "Has Pool");
        assertEquals("Selected: 1 Omitted: 5", filtersCount(create));
        tap(create, "Has Pool");
        // Odd alone omits all six, since every Maple Drive number is even. Even is tapped before
        // the spinner options are tried.
        tap(create, "Odd");
        assertEquals("Selected: 0 Omitted: 6", filtersCount(create));
        tap(create, "Even");

        // Spinner position 2 with 3 or More keeps three houses, and position 5 with Condominiums
        // keeps one.
        option(create, 2, "3 or More");
        assertEquals("Selected: 3", filtersCount(create));
        option(create, 5, "Condominiums");
        assertEquals("Selected: 1", filtersCount(create));

        // A bound deleted again lets its houses back; the sale anniversary (plus or minus days) reads
        // a date typed with dashes, and ten characters that are no date set no window.
        tap(create, "Clear Filters");
        // A minimum sale amount of 1000000 keeps three houses, and emptying the field lets all six
        // back. A maximum lot size of 5000 behaves the same way.
        type(create, R.id.salesAmtMin, "1000000");
        assertEquals("Selected: 3", filtersCount(create));
        type(create, R.id.salesAmtMin, "");
        assertEquals("Selected: 6", filtersCount(create));
        type(create, R.id.lotSizeMax, "5000");
        assertEquals("Selected: 2", filtersCount(create));
        type(create, R.id.lotSizeMax, "");
        assertEquals("Selected: 6", filtersCount(create));
        type(create, R.id.anydays, "3");
        type(create, R.id.anyDate, "2012.04.20");
        assertEquals("Selected: 6", filtersCount(create));
        type(create, R.id.anyDate, "04-20-2012");
        assertEquals("Selected: 1", filtersCount(create));
        type(create, R.id.anyDate, "");
        assertEquals("Selected: 6", filtersCount(create));
        // The date alone, with the days emptied, sets no window either.
        type(create, R.id.anyDate, "04-20-2012");
        type(create, R.id.anydays, "");
        assertEquals("Selected: 6", filtersCount(create));
    }

    /** Ash Street's houses in address order: 15 Ash St, 20 Ash St, 12B Ash St (stories "N/A"), PO Box 17. */
    @Test
    public void houseNumbersAndStoriesAreReadFromTheirDigits() {
        // House numbers come from the digits in the address, so 12B counts as even and PO Box 17
        // as odd. Even and Odd each keep two houses.
        CreateFarmFocusActivity create = createScreen(focusList("Ash Street"), 4);
        assertEquals("Selected: 4", filtersCount(create));
        tap(create, "Even");
        assertEquals("[7064, 7061]", create.finalList.toString());
        tap(create, "Odd");
        assertEquals("[7062, 7063]", create.finalList.toString());
        // Both sides are included again before the story minimum, which then leaves two houses.
        create.findViewById(R.id.bothAddress).performClick();
        type(create, R.id.numStoryMin, "2");
        assertEquals("[7062, 7064]", create.finalList.toString());
    }

    @Test
    public void pinsAndSelectAllOrNoneSetWhichHousesAreIn() {
        // A pin tap toggles its house. Two taps take two houses out, and tapping one again puts it
        // back, giving five.
        CreateFarmFocusActivity create = createScreen(focusList("Maple Drive"), 6);
        tap(create, "Map");
        tapPin(create, -117.83);
        tapPin(create, -117.825);
        assertEquals("Selected: 4", mapCount(create));
        // finalList holds the IDs still in, in this order.
        assertEquals("[7014, 7015, 7016, 7017]", create.finalList.toString());
        tapPin(create, -117.83);
        assertEquals("Selected: 5", mapCount(create));

        // With no house selected, the averages show zero. Select All brings back all six.
        tap(create, "Select None");
        assertEquals("Selected: 0", mapCount(create));
        assertEquals("Avg Yrs Own: 0 Avg Trans. 0", text(create.focusMap.getView(), R.id.avgAmounts));
        tap(create, "Select All");
        assertEquals("Selected: 6", mapCount(create));
    }
}
