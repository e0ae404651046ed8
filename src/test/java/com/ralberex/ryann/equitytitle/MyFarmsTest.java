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
import android.os.Looper;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Issue 11: my farms, the farm dashboard, its properties as list and map, details, notes, export, share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MyFarmsTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    static List<String> farms(MyFarms screen) {
        return rows(screen, R.id.farmListView, R.id.customLayoutHeader);
    }

    /** My Farms from the home menu's Properties menu, once the list has come. */
    static MyFarms myFarms() {
        PropertiesMenu menu = start(nextStarted(tapped(logIn("agent", "secret\\1"), "Properties")));
        MyFarms screen = start(nextStarted(tapped(menu, "My Farms")));
        waitFor(() -> farms(screen).contains("Main Street"));
        return screen;
    }

    /** The list's row at this position, scrolled into view. */
    static android.view.View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on the list's row at this position, as a finger gives it. */
    static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button labelled so in the latest dialog. */
    static void tapInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The farm's dashboard, opened from its row in My Farms, once its rates have come. */
    static FarmDashboard dashboard(String farm) {
        MyFarms screen = myFarms();
        tapRow(screen.findViewById(R.id.farmListView), farms(screen).indexOf(farm));
        FarmDashboard dashboard = start(nextStarted(screen));
        waitFor(() -> !text(dashboard, R.id.avgyearsowned).equals("Avg Years Owned: "));
        return dashboard;
    }

    static JSONObject server(String url) {
        return new APIPost().postAPI(url);
    }

    /** The agent's farm as the server lists it in My Farms, or null. */
    static JSONObject listed(int farmID) {
        org.json.JSONArray farms = server("https://www.sample-host.example/mobilemyfarms.asp?u=agent&id=1001")
                .optJSONArray("farms");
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
        assertTrue(farms(screen).containsAll(List.of("Main Street", "Oak Avenue", "Walnut Avenue", "Elm Court")));
        assertFalse(farms(screen).contains("Cedar Lane"));

        longPress(screen.findViewById(R.id.farmListView), farms(screen).indexOf("Walnut Avenue"));
        tapInDialog("Ok");
        assertFalse(farms(screen).contains("Walnut Avenue"));
        waitFor(() -> listed(106) == null);
    }

    @Test
    public void theDashboardShowsTheRatesAndTheSwitchSetsTheNotification() {
        FarmDashboard dashboard = dashboard("Main Street");
        assertEquals("6 Recs", text(dashboard, R.id.rectext));
        assertEquals("100%", ((Circle) dashboard.findViewById(R.id.circleOwnerOccu)).getText());
        assertEquals("0%", ((Circle) dashboard.findViewById(R.id.circleTurnOver)).getText());
        assertEquals("Avg Transfer Price: $1,163,333.00", text(dashboard, R.id.avgSalesprice));
        assertTrue(text(dashboard, R.id.avgyearsowned).matches("Avg Years Owned: 1[0-9]"));

        android.widget.Switch notify = dashboard.findViewById(R.id.emailNotify);
        assertTrue(notify.isChecked());
        notify.performClick();
        waitFor(() -> listed(101).optString("emailNotification").equals("False"));
    }

    @Test
    public void aStaleRateDateTriggersTheRefresh() {
        String url = "https://www.farmportal.example/mobilefarmgetfarmratesdb.cshtml?uid=1001&farmID=108";
        assertEquals("02/10/2025 10:15:00", server(url).optString("lastcheckeddate"));
        dashboard("Elm Court");
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        waitFor(() -> server(url).optString("lastcheckeddate").startsWith(today));
    }
}
