/*
 * Stand-in for com.google.android.libraries.places.api.Places of the Places SDK for Android, which needs
 * a Google server, not available here. It keeps the key; no key is checked.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
