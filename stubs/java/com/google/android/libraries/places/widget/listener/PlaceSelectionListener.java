/*
 * Stand-in for com.google.android.libraries.places.widget.listener.PlaceSelectionListener of the Places
 * SDK for Android, which needs a Google server, not available here.
 */
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
