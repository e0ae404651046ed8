/*
 * Drives the login screen's account flows end to end through the TestSupport helpers: launch or
 * log in, tap a button by its text, start the activity the last screen requested, and wait for
 * asynchronous results. Server answers come from the test server, so checks made after a network
 * call go through waitFor. Checks made before any request assert at once.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.Screens.dialogShows;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The login screen's other jobs: create an account, forgot login, help, and its network check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Opens the new-account form from the login screen and waits until the sales-rep spinner has
     * its adapter, since tests read and select from it.
     */
    private static NewUserActivity openAccountForm() {
        MainActivity login = launch();
        tap(login, "Create Account");
        NewUserActivity form = start(nextStarted(login));
        waitFor(() -> ((Spinner) form.findViewById(R.id.spnr_salesRep)).getAdapter() != null);
        return form;
    }

    /**
     * Fills every field the form checks except the sales rep, which keeps its default; callers
     * then blank a field or pass a taken username to make the submit fail.
     */
    private static void fillAccountForm(NewUserActivity form, String username) {
        type(form, R.id.edit_userName, username);
        type(form, R.id.edit_password, "nv pass1");
        type(form, R.id.edit_email, "dale@realty.example");
        type(form, R.id.edit_firstName, "Dale");
        type(form, R.id.edit_lastName, "Newman");
        type(form, R.id.edit_officeName, "Desert Realty");
        type(form, R.id.edit_address, "1 Strip Ave");
        type(form, R.id.edit_city, "Las Vegas");
        type(form, R.id.edit_State, "NV");
    }

    @Test
    public void createdAccountCanLogIn() throws Exception {
        NewUserActivity form = openAccountForm();
        Spinner reps = form.findViewById(R.id.spnr_salesRep);
        // The first rep in the list stays selected until the user picks another; index 1 is the
        // second rep.
        assertEquals("Dana Reyes", reps.getSelectedItem());
        fillAccountForm(form, "dale");
        reps.setSelection(1);
        assertEquals("Sam Whitaker", reps.getSelectedItem());
        tap(form, "Submit");
        waitFor(() -> dialogShows("Account Created", null));
        // The password and details went in the request's body, not in its address, which servers log.
        assertFalse(new String(Files.readAllBytes(Paths.get("target/stand-in-server.log"))).contains("/mobilenewacct.asp?"));

        // Logging in with the new credentials proves the account exists, and it stores the office
        // and access values the server gave the account.
        logIn("dale", "nv pass1");
        assertEquals("Equity Title Nevada", prefs().getString("octOffice", null));
        assertEquals("false", prefs().getString("netAdvAccess", null));
        // The "atsign" the form sent is an "@" again on the server: the address finds the account.
        JSONObject sent = new APIPost().postAPI("https://www.portal.example/mobileforgotlogin.asp?email=dale@realty.example");
        assertEquals("Success", sent.getString("Status"));
    }

    @Test
    public void accountFormNeedsItsFieldsAndAFreeUsername() {
        NewUserActivity form = openAccountForm();
        fillAccountForm(form, "agent");
        type(form, R.id.edit_city, "");
        // A blank field fails at once, before any request, so no waitFor is needed; a taken
        // username is known only after the server answers.
        tap(form, "Submit");
        assertTrue(dialogShows("ERROR", "Error creating profile: Please fill out all required fields"));

        type(form, R.id.edit_city, "Las Vegas");
        tap(form, "Submit");
        waitFor(() -> dialogShows("ERROR", "Error creating profile: Username already taken"));
    }

    @Test
    public void forgotLoginSendsTheLogin() {
        MainActivity login = launch();
        tap(login, "Forgot Login");
        ForgotLoginActivity forgot = start(nextStarted(login));
        type(forgot, R.id.edit_email, "agent@example.com");
        tap(forgot, "Send");
        waitFor(() -> dialogShows("Login Sent", null));
    }

    @Test
    public void forgotLoginRefusesAnUnknownOrEmptyAddress() {
        // Built directly, without logging in, because forgot login needs no session.
        ForgotLoginActivity forgot = Robolectric.buildActivity(ForgotLoginActivity.class).setup().get();
        // With the email empty, the toast comes from the screen's own check, so it can be asserted
        // at once.
        tap(forgot, "Send");
        assertEquals("Please enter your email address", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.edit_email, "nobody@example.com");
        tap(forgot, "Send");
        waitFor(() -> "No account found for that email address".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void helpOpensFromTheLoginScreen() {
        MainActivity login = launch();
        tap(login, "Help");
        HelpActivity help = start(nextStarted(login));
        // withText searches the whole window for a view showing that text.
        assertNotNull(withText(help.getWindow().getDecorView(), "Help"));
    }

    @Test
    public void withoutANetworkTheLoginScreenSaysSo() {
        // Removing the active network makes the login screen warn as soon as it launches.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity login = launch();
        assertTrue(dialogShows("No Internet Connection Detected", null));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Create Account repeats the network check: it shows the same dialog and starts no
        // activity.
        tap(login, "Create Account");
        assertTrue(dialogShows("No Internet Connection Detected", null));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
