/*
 * Exercises the settings menu end to end under Robolectric. Each test logs in through the login
 * screen, opens Settings and follows one entry: logout, about, or Net Advantage defaults. The
 * checks read shared preferences, view texts and toasts, and for the app info they read back the
 * log list the back end kept. The defaults test changes values stored on the back end and then
 * restores them, so the order of tests across the run matters.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: log out, about (and send app info), Net Advantage defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsMenu openSettings() {
        // Logs in with fixed test credentials; the activity that Settings starts is cast by each
        // caller to the type it expects.
        HomeMenu home = logIn("agent", "secret\\1");
        tap(home, "Settings");
        return start(nextStarted(home));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void logoutClearsTheLoginAndShowsTheLoginScreen() {
        SettingsMenu settings = openSettings();
        tap(settings, "Logout");
        Intent next = nextStarted(settings);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Logout stores an empty Username rather than removing the key; a removed key would return
        // the null default here.
        assertEquals("", prefs().getString("Username", null));

        MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // No auto-login starts: it would show its "Loading..." dialog and then open the home menu.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // Runs pending main-thread work so that any auto-login would have fired; every intent
        // started after that must be implicit (no component), so no activity such as the home menu
        // opened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void aboutShowsTheVersionsAndSendsThem() throws Exception {
        SettingsMenu settings = openSettings();
        tap(settings, "About Equity Mobile");
        AboutApp about = start(nextStarted(settings));
        // Compared with the fixed text 1.5.9, so a new app version must update this check.
        assertEquals("App Version 1.5.9", text(about, R.id.text_appVersion));
        assertEquals("Android Version: " + Build.VERSION.RELEASE, text(about, R.id.text_androidVersion));
        assertEquals("Device: " + Build.MODEL, text(about, R.id.text_device));

        tap(about, "Send App Info");
        // The send runs in the background; its toast shows it has finished before the log is read
        // back.
        waitFor(() -> "App Info Has Been Sent".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the back end's log list through the app's APIPost and checks only the newest
        // entry, the one just sent.
        JSONArray logs = new APIPost()
                .postAPI("https://www.remote-host.example/mobileremotedebug.asp?memberID=000000").getJSONArray("logs");
        assertTrue(logs.getJSONObject(logs.length() - 1).getString("logdata")
                .contains("App Version:App Version 1.5.9\n"));
    }

    @Test
    public void defaultsLoadAndSave() {
        SettingsMenu settings = openSettings();
        tap(settings, "Net Advantage Defaults");
        DefaultTaxRate defaults = start(nextStarted(settings));
        // Waiting on the rate field lets the asynchronous load finish before the other fields are
        // read.
        waitFor(() -> text(defaults, R.id.edit_defaultRateValue).equals("1.05"));
        assertEquals("45", text(defaults, R.id.edit_escrowLength));
        assertEquals("2.5", text(defaults, R.id.edit_buyerComm));
        assertEquals("3", text(defaults, R.id.edit_sellerComm));

        type(defaults, R.id.edit_defaultRateValue, "1.2");
        type(defaults, R.id.edit_escrowLength, "21");
        tap(defaults, "Save");
        // Save closes the screen once the values are stored, so isFinishing shows the write is
        // done before the screen is reopened.
        waitFor(defaults::isFinishing);

        // The settings menu is still alive beneath the closed defaults screen, so it can be tapped
        // again.
        tap(settings, "Net Advantage Defaults");
        DefaultTaxRate reopened = start(nextStarted(settings));
        waitFor(() -> text(reopened, R.id.edit_defaultRateValue).equals("1.2"));
        assertEquals("21", text(reopened, R.id.edit_escrowLength));
        // The commission was not edited, so it must come through the save unchanged.
        assertEquals("2.5", text(reopened, R.id.edit_buyerComm));
        // Back to the seeded values, which later tests of the run (Net Advantage reports) may read.
        type(reopened, R.id.edit_defaultRateValue, "1.05");
        type(reopened, R.id.edit_escrowLength, "45");
        tap(reopened, "Save");
        waitFor(reopened::isFinishing);
    }
}
