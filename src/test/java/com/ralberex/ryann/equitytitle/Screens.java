package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.TestSupport.nextStarted;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The next activity an activity started, passing over the permission requests (HomeMenu asks for two). */
final class Screens {
    private Screens() {
    }

    static Intent nextScreen(Activity activity) {
        Intent next = nextStarted(activity);
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = nextStarted(activity);
        }
        return next;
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
