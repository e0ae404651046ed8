/*
 * Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment of the Places SDK
 * for Android, which needs a Google server, not available here. An androidx Fragment showing a search
 * field (single line, search action). When the person submits the text, it is looked up with Android's
 * Geocoder and the first result goes to the listener as a Place (name: the first part of the address
 * line; address: the address line; LatLng), or onError gets a Status when there is none.
 */
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText field = new EditText(inflater.getContext());
        field.setHint("Search");
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(v);
                    return true;
                }
                return false;
            }
        });
        return field;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        // The list is ignored, and every Place here carries name, address and LatLng, while the
        // real fragment fills only the fields asked for.
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(TextView field) {
        if (listener == null) {
            return;
        }
        String text = field.getText().toString();
        List<Address> found;
        try {
            found = new Geocoder(field.getContext()).getFromLocationName(text, 1);
        } catch (IOException e) {
            listener.onError(new Status(7, e.getMessage()));
            return;
        }
        if (found == null || found.isEmpty() || !found.get(0).hasLatitude() || !found.get(0).hasLongitude()) {
            listener.onError(new Status(13, "No place found for \"" + text + "\""));
            return;
        }
        Address result = found.get(0);
        String address = result.getMaxAddressLineIndex() >= 0 ? result.getAddressLine(0) : text;
        String name = address.split(",")[0].trim();
        field.setText(name);
        listener.onPlaceSelected(new Place(name, address, new LatLng(result.getLatitude(), result.getLongitude())));
    }
}
