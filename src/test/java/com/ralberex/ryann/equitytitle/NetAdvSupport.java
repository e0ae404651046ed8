/*
 * Drives the app's Net Advantage screens under Robolectric for the tests: it logs in as the agent,
 * walks the menus to a screen, taps list rows and tabs, runs the mortgage balance calculator, and
 * reads the editor's fragment pages and the dialogs shown so far. Each navigation step taps a
 * view, takes the intent the current activity just started, and starts that intent as the next
 * activity. Calls must therefore follow the order in which the screens really open. The last three
 * methods post straight to the server API, so tests can compare what the app saved with what they
 * typed.
 */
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

/** What the Net Advantage tests share: the ways to a report, a row tap, the calculator, a question to the server. */
final class NetAdvSupport {
    private NetAdvSupport() {
    }

    /**
     * The account name matches the u=agent in the history query below, so reports read through
     * report() belong to this login.
     */
    static HomeMenu agent() {
        return TestSupport.logIn("agent", "secret\\1");
    }

    /** The screen an entry of the Net Advantage menu opens, from the home menu. */
    static <T extends Activity> T fromMenu(HomeMenu home, String entry) {
        // nextStarted reads the start the tap just caused, so each tap must come before the
        // nextStarted that follows it.
        TestSupport.tap(home, "Net Advantage");
        NetAdvantageMenu menu = TestSupport.start(TestSupport.nextStarted(home));
        TestSupport.tap(menu, entry);
        return TestSupport.start(TestSupport.nextStarted(menu));
    }

    /** The screen a tap on the saved property's row in From My Properties opens. */
    static <T extends Activity> T savedProperty(HomeMenu home, String address) {
        return TestSupport.start(tapSavedProperty(home, address));
    }

    /** Taps the saved property's row in From My Properties; what it starts. */
    static Intent tapSavedProperty(HomeMenu home, String address) {
        MyProperties mine = fromMenu(home, "From My Properties");
        ListView list = mine.findViewById(R.id.propertiesListView);
        // The adapter arrives only after the saved properties load; reading the count before then
        // would fail.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares the first address line exactly and stops at the first match, so a later
            // duplicate is never tapped.
            if (((PropertyInformationValues) list.getAdapter().getItem(i)).getAddress1().equals(address)) {
                PropertySearchTest.tapRow(list, i);
                return TestSupport.nextStarted(mine);
            }
        }
        // No row matched, so the test fails here instead of going on with nothing started.
        throw new AssertionError("no saved property " + address);
    }

    /**
     * Runs the mortgage balance calculator the screen has just opened (the screen stopped meanwhile) for a
     * loan of that year and hands its result back, as Android does; the result.
     */
    static Intent calculateBalance(ActivityController<? extends Activity> screen, String amount, String year) {
        // Must be called right after the screen started the calculator, because nextStarted takes
        // that screen's latest start.
        Intent calculator = TestSupport.nextStarted(screen.get());
        MortgageBalanceCalcActivity calc = TestSupport.start(calculator);
        // Pausing and stopping the caller puts it in the background while the calculator is in
        // front, so the restart below goes through the same lifecycle path as on a device.
        screen.pause().stop();
        TestSupport.type(calc, R.id.edit_description, amount);
        TestSupport.type(calc, R.id.edit_buyerSalesPrice, year);
        TextView rate = calc.findViewById(R.id.edit_interestRate);
        // The interest rate field fills in after the calculator opens; tapping Calculate before it
        // has text would compute without a rate.
        TestSupport.waitFor(() -> rate.getText().length() > 0);
        TestSupport.tap(calc, "Calculate Balance");
        // Finishing is the sign that the calculator has set its result.
        TestSupport.waitFor(calc::isFinishing);
        screen.restart();
        // Robolectric does not deliver activity results on its own, so the calculator's result
        // code and intent are fed to the caller between restart and resume, the order the platform
        // uses.
        shadowOf(screen.get()).receiveResult(calculator, shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());
        screen.resume();
        return shadowOf(calc).getResultIntent();
    }

    /** Taps the row or tab (the clickable view) that shows the text. */
    static void tapRow(Activity activity, String text) {
        View view = TestSupport.withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no row showing " + text, view);
        // withText finds the text view itself, but rows and tabs take clicks on an ancestor, so
        // this climbs parents until it reaches a clickable one.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The history screen, its list filled. */
    static NetAdvHistoryActivity history(HomeMenu home) {
        NetAdvHistoryActivity history = fromMenu(home, "Net Advantage History");
        ListView list = history.findViewById(R.id.netAdvListView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return history;
    }

    /** The history row showing the report's name, or -1. */
    static int row(NetAdvHistoryActivity history, String description) {
        ListView list = history.findViewById(R.id.netAdvListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row view is built for each position instead of reading the visible children,
            // so rows scrolled out of view are checked too.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.subText2)).getText().toString().equals(description)) {
                return i;
            }
        }
        // -1 lets callers poll until a deleted report's row is gone.
        return -1;
    }

    /** Opens the report from the history, as a tap on its row does; the editor's controller. */
    static ActivityController<NetAdvTabLayoutActivity> openFromHistory(HomeMenu home, String description) {
        NetAdvHistoryActivity history = history(home);
        ListView list = history.findViewById(R.id.netAdvListView);
        int row = row(history, description);
        // Passing the row index as both position and id fires the list's item listener the way a
        // real tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ActivityController<NetAdvTabLayoutActivity> editor =
                Robolectric.buildActivity(NetAdvTabLayoutActivity.class, TestSupport.nextStarted(history)).setup();
        // Returns only once at least one page fragment has been added.
        TestSupport.waitFor(() -> !editor.get().getSupportFragmentManager().getFragments().isEmpty());
        return editor;
    }

    /** The editor's page of that kind (tapping its tab first shows it). */
    static <T extends Fragment> T page(FragmentActivity editor, Class<T> type) {
        // Only fragments already attached are searched, and a page whose tab has not been shown
        // may be missing. The first instance of the type wins.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Taps the labelled view on one page of the editor (each page has its own Continue). */
    static void tapIn(Fragment page, String label) {
        // The search stays inside this page's view tree, so a label that several pages share picks
        // this page's view.
        View view = TestSupport.withText(page.getView(), label);
        assertNotNull("no view labelled " + label, view);
        view.performClick();
    }

    static String text(Fragment page, int id) {
        // Throws if the page has no view yet, which is why callers wait for getView() first.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /** Whether a dialog with that title has been shown. */
    static boolean dialogShown(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts every dialog shown so far, including dismissed ones, but only AlertDialogs
            // with exactly that title.
            if (dialog instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in's answer to a request the app makes (the member is the logged-in agent). */
    static JSONObject ask(String pathAndQuery) {
        // Bypasses the app's screens and asks the server directly, appending the path and query to
        // a fixed base address.
        return new APIPost().postAPI("https://www.propertyreports.example/" + pathAndQuery);
    }

    /** The member's report as the history answers it, or null. */
    static JSONObject report(String field, String value) {
        // Returns the first report whose field equals the value. optString gives "" for a missing
        // field, so a missing field can match only an empty value.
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
        // Tests poll this inside waitFor until a background save reaches the server.
        return report("netadvID", netAdvID).optString(field);
    }
}
