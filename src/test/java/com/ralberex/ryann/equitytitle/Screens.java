package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.TestSupport.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** Screen steps beside TestSupport's: the next screen past permission requests, buttons, dialogs. */
final class Screens {
    private Screens() {
    }

    /** The next activity started, passing over the permission requests HomeMenu makes. */
    static Intent nextScreen(Activity activity) {
        Intent next = nextStarted(activity);
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = nextStarted(activity);
        }
        return next;
    }

    /** Whether the latest alert dialog shows with this title (and message, unless null). */
    static boolean dialogShows(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && title.contentEquals(shadowOf(dialog).getTitle())
                && (message == null || message.contentEquals(shadowOf(dialog).getMessage()));
    }

    /** Taps the clickable view labelled so, where a title shows the same words (DocumentsMenu). */
    static void tapButton(View view, String label) {
        if (view instanceof TextView && view.isClickable() && label.contentEquals(((TextView) view).getText())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tapButton(((ViewGroup) view).getChildAt(i), label);
        }
    }
}
