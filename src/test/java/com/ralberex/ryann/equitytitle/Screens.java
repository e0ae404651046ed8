/*
 * Adds two UI helpers for tests: dialogShows inspects the newest alert dialog through
 * Robolectric's ShadowAlertDialog, and tapButton clicks by label only views that are clickable,
 * for screens where a plain title repeats a button's words.
 */
package com.ralberex.ryann.equitytitle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** Screen steps beside TestSupport's: buttons and dialogs. */
final class Screens {
    private Screens() {
    }

    /** Whether the latest alert dialog shows with this title (and message, unless null). */
    static boolean dialogShows(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives false when no alert dialog has been shown yet or the newest one is no longer
        // showing.
        return dialog != null && dialog.isShowing() && title.contentEquals(shadowOf(dialog).getTitle())
                && (message == null || message.contentEquals(shadowOf(dialog).getMessage()));
    }

    /** Taps the clickable view labelled so, where a title shows the same words (DocumentsMenu). */
    static void tapButton(View view, String label) {
        // Clicking does not stop the walk: every clickable view in the tree that carries the label
        // gets clicked, and visibility is not checked, unlike TestSupport.tap.
        if (view instanceof TextView && view.isClickable() && label.contentEquals(((TextView) view).getText())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tapButton(((ViewGroup) view).getChildAt(i), label);
        }
    }
}
