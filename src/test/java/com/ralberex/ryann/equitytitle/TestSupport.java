/*
 * Drives the app as a user would under Robolectric: it starts the launcher activity, types into
 * fields, finds and clicks views by their visible label, and follows started intents into new
 * activities. waitFor is the shared clock: it runs the main looper and polls a condition, so every
 * step that waits on background work or posted callbacks goes through it. logIn chains launch,
 * type, tap and nextStarted into the usual path to the home menu.
 */
package com.ralberex.ryann.equitytitle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What the tests do as a person would: log in, type, tap a labelled view, wait for the app. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * The app's private preferences file, named after the package; tests read it to check what
     * login and logout stored.
     */
    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 s; with 20 ms sleeps between polls that is at most about 1000 polls.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs everything already posted to the main thread, so the condition
            // sees its effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws AssertionError, which ends the test.
        fail("timed out waiting");
    }

    /** The next activity the given one started, waiting for it, passing over permission requests. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Each poll takes one started intent off the queue; a permission request is dropped, and
        // the next poll takes the one after it.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component, because a null component throws
            // NullPointerException here; setup() then takes the activity through create, start,
            // resume and visible.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static View withText(View view, String text) {
        // The search is depth-first in child order; isShown also requires every ancestor to be
        // visible, so views in hidden or gone layouts are skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view that carries the label. */
    static void tap(Activity activity, String label) {
        View view = withText(activity.getWindow().getDecorView(), label);
        assertNotNull("no view labelled " + label, view);
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The app as its launcher icon starts it: the manifest's launcher activity. */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The result is cast to MainActivity by the caller, so a different launcher activity would
        // fail there with ClassCastException.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Logs the member in through the login screen and returns the home menu it opens. */
    static HomeMenu logIn(String username, String password) {
        MainActivity login = launch();
        type(login, R.id.txtUserName, username);
        type(login, R.id.txtPassword, password);
        tap(login, "Login");
        waitFor(login::isFinishing);
        Intent home = nextStarted(login);
        // A login an earlier test left running may have opened a home menu too: only one is ours.
        while (shadowOf(login).getNextStartedActivity() != null) {
            continue;
        }
        return start(home);
    }
}
