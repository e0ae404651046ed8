package com.ralberex.ryann.equitytitle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** What the Net Advantage tests share: a property as the app holds it, a row tap, a question to the server. */
final class NetAdvSupport {
    private NetAdvSupport() {
    }

    /** Logs the agent in; the home menu's own requests (permissions) are set aside. */
    static HomeMenu agent() {
        HomeMenu home = TestSupport.logIn("agent", "secret\\1");
        while (shadowOf(home).getNextStartedActivity() != null) {
            // not a screen of these jobs
        }
        return home;
    }

    /** The shared record of properties.json in the app's form, as a property's details pass it on. */
    static PropertyInformationValues property(String propID) throws Exception {
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/properties.json"))))
                .getJSONArray("properties");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("propID").equals(propID)) {
                PropertyInformationValues property = new PropertyInformationValues(p.getString("address"), "",
                        p.getString("city"), p.getString("state"), p.getString("zip"), p.getString("county"),
                        p.getString("apn"), p.getString("owner"), propID, "false");
                property.setFips(p.getString("fips"));
                return property;
            }
        }
        throw new AssertionError("no property " + propID);
    }

    /** The intent a property's details (or My Properties) start a Net Advantage screen with. */
    static Intent forProperty(Activity from, Class<?> screen, PropertyInformationValues property, String newProp) {
        return new Intent(from, screen).putExtra("myObj", property).putExtra("newProp", newProp);
    }

    /** Taps the row or tab (the clickable view) that shows the text. */
    static void tapRow(Activity activity, String text) {
        View view = TestSupport.withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no row showing " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The history screen, its list filled. */
    static NetAdvHistoryActivity history(HomeMenu home) {
        TestSupport.tap(home, "Net Advantage");
        NetAdvantageMenu menu = TestSupport.start(TestSupport.nextStarted(home));
        TestSupport.tap(menu, "Net Advantage History");
        NetAdvHistoryActivity history = TestSupport.start(TestSupport.nextStarted(menu));
        ListView list = history.findViewById(R.id.netAdvListView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return history;
    }

    /** The history row showing the report's name, or -1. */
    static int row(NetAdvHistoryActivity history, String description) {
        ListView list = history.findViewById(R.id.netAdvListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.subText2)).getText().toString().equals(description)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the report from the history, as a tap on its row does; the editor's controller. */
    static ActivityController<NetAdvTabLayoutActivity> openFromHistory(HomeMenu home, String description) {
        NetAdvHistoryActivity history = history(home);
        ListView list = history.findViewById(R.id.netAdvListView);
        int row = row(history, description);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ActivityController<NetAdvTabLayoutActivity> editor =
                Robolectric.buildActivity(NetAdvTabLayoutActivity.class, TestSupport.nextStarted(history)).setup();
        TestSupport.waitFor(() -> !editor.get().getSupportFragmentManager().getFragments().isEmpty());
        return editor;
    }

    /** The editor's page of that kind (tapping its tab first shows it). */
    static <T extends Fragment> T page(FragmentActivity editor, Class<T> type) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Taps the labelled view on one page of the editor (each page has its own Continue). */
    static void tapIn(Fragment page, String label) {
        View view = TestSupport.withText(page.getView(), label);
        assertNotNull("no view labelled " + label, view);
        view.performClick();
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /** Whether a dialog with that title has been shown. */
    static boolean dialogShown(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in's answer to a request the app makes (the member is the logged-in agent). */
    static JSONObject ask(String pathAndQuery) {
        return new APIPost().postAPI("https://www.propertyreports.example/" + pathAndQuery);
    }

    /** The member's report as the history answers it, or null. */
    static JSONObject report(String field, String value) {
        JSONArray reports = ask("mobilenetadvhistory.asp?u=agent&id=1001").optJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            if (reports.optJSONObject(i).optString(field).equals(value)) {
                return reports.optJSONObject(i);
            }
        }
        return null;
    }

    /** The report's field as the stand-in holds it. */
    static String saved(String netAdvID, String field) {
        return report("netadvID", netAdvID).optString(field);
    }
}
