package com.ralberex.ryann.equitytitle;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder as a test sets it up: the places it knows, looked up by name or by nearest
 * position. Use with @Config(shadows = FakeGeocoder.class).
 */
@Implements(Geocoder.class)
public class FakeGeocoder {
    private static final List<Address> PLACES = new ArrayList<>();
    /** Whether a look-up by name ran on the main thread since the last reset. */
    static volatile boolean onMainThread;

    static void add(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        String[] parts = line.split(", ");
        address.setFeatureName(parts[0]);
        address.setLocality(parts.length > 1 ? parts[1] : null);
        address.setAdminArea(parts.length > 2 ? parts[2].split(" ")[0] : null);
        address.setPostalCode(parts.length > 2 && parts[2].contains(" ") ? parts[2].split(" ")[1] : null);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        PLACES.add(address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        onMainThread |= Looper.myLooper() == Looper.getMainLooper();
        List<Address> found = new ArrayList<>();
        for (Address address : PLACES) {
            String line = address.getAddressLine(0).toLowerCase(Locale.US);
            if (found.size() < max && line.contains(name.trim().toLowerCase(Locale.US))) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        List<Address> found = new ArrayList<>(PLACES);
        found.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
        return found.subList(0, Math.min(max, found.size()));
    }

    private static double distance(Address a, double latitude, double longitude) {
        return Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
        onMainThread = false;
    }
}
