/*
 * Checks the login screen under Robolectric. A good login stores the member's id, username, access
 * flag and office in the preferences read through prefs(), and leaves HomeMenu running. A wrong
 * password or an empty field shows a toast and starts nothing. Credentials already saved in the
 * preferences log in on launch.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInAndSavesTheMember() {
        // The Java escape means the typed password holds a single backslash.
        HomeMenu home = logIn("agent", "secret\\1");

        assertEquals("1001", prefs().getString("MemberID", null));
        assertEquals("agent", prefs().getString("Username", null));
        assertEquals("true", prefs().getString("netAdvAccess", null));
        assertEquals("Orange County", prefs().getString("octOffice", null));
        assertEquals(false, home.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MainActivity login = launch();
        type(login, R.id.txtUserName, "agent");
        type(login, R.id.txtPassword, "wrong");
        tap(login, "Login");

        // The refusal comes after the server answers, so the toast is awaited; no started activity
        // means the user stays on the login screen.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.invalidLogin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedWithoutCallingTheServer() {
        MainActivity login = launch();
        type(login, R.id.txtUserName, "agent");
        tap(login, "Login");

        // No waitFor here: the toast is up right after the tap, which shows the empty field is
        // refused before any server call.
        assertEquals("Invalid Credentials", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCredentialsLogInAgainOnStart() {
        // The credentials are stored before launch so that MainActivity finds them when it starts;
        // this member's access flag comes back as false.
        prefs().edit().putString("Username", "basic").putString("MemberID", "1002")
                .putString("Password", "basic1").apply();

        MainActivity login = launch();

        Intent next = nextStarted(login);
        assertEquals(HomeMenu.class.getName(), next.getComponent().getClassName());
        assertEquals("false", prefs().getString("netAdvAccess", null));
    }
}
