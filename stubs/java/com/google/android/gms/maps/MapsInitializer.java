/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer of the Google Maps SDK for Android, which
 * needs the Google Play services app, not available here. Initialising always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0, ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
