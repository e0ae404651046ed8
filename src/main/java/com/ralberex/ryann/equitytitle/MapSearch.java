/*
 * Runs a property search map. The user chooses a point by tapping the map or picking an
 * autocomplete place, or the caller supplies it through lat/long extras. That point gets a marker
 * titled with its reverse-geocoded address. Tapping the marker's info window geocodes the marker
 * again and builds a property query URL from the stored username and member ID plus the address
 * parts. BackgroundTask then fetches that URL through APIPost. functionToExecute reads the
 * "properties" array, packs one entry into PropertyInformationValues and opens DisplayPropertyInfo
 * with it and the raw reply. onMapReady is called either directly from onCreate or after the
 * permission prompt is answered, and it closes the screen when coarse location permission is
 * missing.
 */
package com.ralberex.ryann.equitytitle;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapSearch extends AppCompatActivity implements OnMapReadyCallback
{
    private GoogleMap map;
    private EditText searchEntry;
    /**
     * Set from the selected place, then possibly overwritten in changeLocation with the
     * forward-geocoded position of the place's address text.
     */
    private LatLng searchLatLng;
    /**
     * Created in onCreate. Its location is the fallback when no last known location exists, and
     * onDestroy stops it.
     */
    private GpsLocationTracker mTracker;
    private Geocoder geocoder;
    private Toolbar toolbar;

    private AutocompleteSupportFragment search;
    private String searchValue;
    /**
     * Filled from the "lat" and "long" string extras. onMapReady uses them only when both are
     * non-null, and parses them as doubles.
     */
    private String lat;
    private String lng;

    //Info Window stuff
    private String tempAddress;
    /**
     * A new APIPost is created for each info-window tap; functionToExecute reads the reply from
     * whichever instance the latest tap created.
     */
    private APIPost getPropertyInformation;
    /**
     * Keys read from the reply and from each element of its properties array.
     */
    private static final String TAG_PROPERITES = "properties";
    private static final String TAG_ADDRESS1 = "propaddress";
    private static final String TAG_ADDRESS2 = "propaddress2";
    private static final String TAG_PROPCITY = "propcity";
    private static final String TAG_PROPSTATE = "propstate";
    private static final String TAG_PROPZIP = "propzip";
    private static final String TAG_PROPOWNER = "propowner";
    private static final String TAG_PROPAPN = "propapn";
    private static final String TAG_PROPFIPS = "propfips";
    private static final String TAG_PROPCOUNTY = "propcounty";
    private static final String TAG_PROPLAT = "proplat";
    private static final String TAG_PROPLON = "proplon";
    private static final String TAG_NETADVQUICK = "netadvquick";
    /**
     * Read from preferences on each info-window tap, not in onCreate.
     */
    private String userName;
    private String userID;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The intent extras and the tracker are read before super.onCreate; none of them depends
        // on the layout.
        Intent myIntent = getIntent();
        this.mTracker = new GpsLocationTracker(getApplicationContext());
        this.lat = myIntent.getStringExtra("lat");
        this.lng = myIntent.getStringExtra("long");


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_search);

        this.toolbar = (Toolbar)findViewById(R.id.toolBar);
        setSupportActionBar(this.toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been called.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView)findViewById(R.id.toolbarName)).setText("Property Search");

        //No API Key initilized
        if (!Places.isInitialized())
        {
            // Places must be initialized once per process before the autocomplete fragment can
            // work; the isInitialized check avoids initializing again when this screen is
            // reopened.
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        }

        // Initialize the AutocompleteSupportFragment.
        this.search = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Specify the types of place data to return.
        this.search.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG));

        // Set up a PlaceSelectionListener to handle the response.
        this.search.setOnPlaceSelectedListener(new PlaceSelectionListener()
        {
            public static final String TAG = "Autocomplete";

            @Override
            public void onPlaceSelected(Place place)
            {
                Log.i(TAG, "Place: " + place.getName());
                Log.i(TAG, "Points: " + place.getLatLng());

                //Takes the selected values
                searchValue = null;
                // ADDRESS and LAT_LNG are among the requested place fields, so both can be read
                // here.
                searchLatLng = place.getLatLng();
                String address = place.getAddress();
                searchValue = address.toString();
                // Order matters. changeLocation runs first and may replace searchLatLng with the
                // geocoder's position for the address text. displayMarker then places the marker
                // there, or at the place's own coordinates if forward geocoding failed.
                changeLocation();
                hideKeyboard();
                displayMarker(searchLatLng);
            }

            @Override
            public void onError(Status status)
            {
                // Autocomplete errors are only logged; the map is left as it was.
                Log.i(TAG, "An error occurred: " + status);
            }
        });

        //Assign the geocoder
        geocoder = new Geocoder(this);

        //Initialize the gps map, once the location permission is there
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.mapSearchFragment);

        if (ContextCompat.checkSelfPermission(MapSearch.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Request code 1 is not checked in the callback; onRequestPermissionsResult loads the
            // map whatever the answer was.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},1);
        }
        else
        {
            mapFragment.getMapAsync(this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //The user has answered: the map starts, and onMapReady closes the screen if the permission was refused
        ((MapFragment)getFragmentManager().findFragmentById(R.id.mapSearchFragment)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.map = googleMap;
        // This marker at 0,0 is removed by the first map.clear, whether that comes from the jump
        // case, a tap or a place selection.
        this.map.addMarker(new MarkerOptions().position(new LatLng(0, 0)).title("Marker"));

        if (ContextCompat.checkSelfPermission(MapSearch.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            Location location = null;
            try
            {
                // With enabledOnly set to false, getBestProvider may return a disabled provider,
                // and getLastKnownLocation may return null; both cases fall through to the tracker
                // fallback below.
                location = lm.getLastKnownLocation(lm.getBestProvider(criteria, false));
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }

            // setMyLocationEnabled needs location permission, which the surrounding check
            // guarantees.
            this.map.setMyLocationEnabled(true);
            this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            //The point was passed in from another activity
            if(lat != null && lng != null)
            {
                // The camera first animates to zoom 1 on the passed point and then, once the
                // marker is added, to zoom 17; the second animation takes over from the first.
                LatLng jumpMarker = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(jumpMarker, 1));
                try {
                    List<Address> addressList;
                    Geocoder geo = new Geocoder(getApplicationContext());
                    addressList = geo.getFromLocation(jumpMarker.latitude, jumpMarker.longitude, 1);

                    Address address = null;
                    if (!addressList.isEmpty())
                    {
                        address = addressList.get(0);
                    }

                    // Clearing removes the 0,0 marker before the address marker is added.
                    this.map.clear();
                    this.map.addMarker(new MarkerOptions().position(jumpMarker).title(address.getAddressLine(0)).snippet("Click for more")).showInfoWindow();

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(jumpMarker).zoom(17).build();
                    this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
                {
                    try
                    {
                        synchronized (this)
                        {
                            // Blocks the calling thread for up to 100 ms. wait requires holding
                            // the object's monitor, which is why it sits inside the synchronized
                            // block.
                            wait(100);//Waiting for location before moving
                        }
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    if (location == null)
                    {
                        // Used only when the location manager had no last known location.
                        location = mTracker.getLocation();
                    }
                    if (location == null)
                    {
                        // With no location from either source, the screen closes instead of
                        // showing a map with no position.
                        Toast.makeText(this, "Please turn on location services", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }


                    // Same two-step camera move as in displayMarker: zoom 13 first, then zoom 17
                    // on the same point.
                    MapSearch.this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(
                            new LatLng(location.getLatitude(),
                                    location.getLongitude())).zoom(17).build();

                    MapSearch.this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

            //Marker for on map clicking
            MapSearch.this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
            {
                @Override
                public void onMapClick(LatLng latLng)
                {
                    // Any tap moves the single marker to the tapped point, because displayMarker
                    // clears the map first.
                    displayMarker(latLng);
                }
            });

            //Click for more
            MapSearch.this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
            {
                @Override
                public void onInfoWindowClick(Marker marker)
                {
                    // The new instance is stored in the field so that functionToExecute reads this
                    // tap's reply after the task ends.
                    MapSearch.this.getPropertyInformation = new APIPost();

                    LatLng position = marker.getPosition();
                    try
                    {
                        List<Address> addressList;
                        Geocoder geo = new Geocoder(getApplicationContext());
                        addressList = geo.getFromLocation(position.latitude, position.longitude, 1);

                        Address address = null;
                        if (!addressList.isEmpty())
                        {
                            address = addressList.get(0);
                        }

                        //Get the preferences
                        prefs = getApplicationContext().getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
                        editor = prefs.edit();
                        editor.apply();
                        // These values were saved by the login screen under the same preference
                        // file and keys.
                        userName = prefs.getString("Username", null);
                        userID = prefs.getString("MemberID", null);

                        // The street part is the feature name and the thoroughfare joined by a
                        // space; the state comes from the admin area and the zip from the postal
                        // code. sf2 and sfcounty are sent empty.
                        tempAddress = "https://www.property-portal.example/mobilepropsearch.asp?u="+userName+"&id="+userID+"&st=Address&sf1=" + address.getFeatureName() + " " + address.getThoroughfare() + "&sf2=&sfstate=" + address.getAdminArea() + "&sfzip=" + address.getPostalCode() + "&sfcounty=";
                        // Only spaces are escaped. A feature name of "12" and a thoroughfare of
                        // "Main St" become sf1=12%20Main%20St.
                        tempAddress = tempAddress.replace(" ", "%20");
                        Log.d("URL:", tempAddress);
                        // The task's onPostExecute calls functionToExecute once the fetch
                        // completes.
                        new BackgroundTask(MapSearch.this).execute();
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }
        else
        {
            // Also reached after the user refuses the permission, because
            // onRequestPermissionsResult calls getMapAsync regardless.
            Toast.makeText(this, "GPS Permissions is needed to use this feature", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Runs on every destroy, including when onMapReady has closed the screen.
        super.onDestroy();
        //Stops the location updates the tracker started
        this.mTracker.stopUsingGps();
    }

    /**
     * Clears the map, adds one marker, titles it with the first reverse-geocoded address line,
     * opens its info window and moves the camera to zoom 13 and then 17. If the lookup throws or
     * returns no address, the error toast is shown and the new marker stays on the map untitled.
     */
    private void displayMarker(LatLng latLng)
    {
        if(this.map != null) {this.map.clear();}
        try
        {
            Marker searchMarker;
            searchMarker = this.map.addMarker(new MarkerOptions().position(latLng));
            LatLng position = searchMarker.getPosition();
            List<Address> addressList;
            Geocoder geo = new Geocoder(getApplicationContext());
            addressList = geo.getFromLocation(position.latitude, position.longitude, 1);
            Address address = null;
            if (!addressList.isEmpty())
            {
                address = addressList.get(0);
            }
            searchMarker.setTitle(address.getAddressLine(0));
            searchMarker.setSnippet("Click for more");
            searchMarker.showInfoWindow();

            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(position.latitude, position.longitude), 13));
            CameraPosition cameraPosition = new CameraPosition.Builder().target(
                    new LatLng(position.latitude,
                            position.longitude)).zoom(17).build();
            this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }catch (Exception e)
        {
            Toast.makeText(this, "Error finding property", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void changeLocation()
    {
        try
        {
            List<android.location.Address> addList = null;
            // Asks for up to five matches, but only the first is used. An empty list makes get(0)
            // throw, which is caught, so the camera and searchLatLng stay unchanged.
            addList = this.geocoder.getFromLocationName(this.searchValue, 5);
            if (addList != null)
            {
                android.location.Address address = addList.get(0);
                address.getLatitude();
                address.getLongitude();
                this.searchLatLng = new LatLng(address.getLatitude(), address.getLongitude());
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 13));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(
                        new LatLng(address.getLatitude(),
                                address.getLongitude())).zoom(17).build();
                this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private void hideKeyboard()
    {
        //Hides keyboard after a place is selected
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void goHome(View view)
    {
        //Takes the user back to the home activity by hitting the home button
        Intent myIntent = new Intent(this, HomeMenu.class);
        // NEW_TASK together with REORDER_TO_FRONT brings an existing HomeMenu forward instead of
        // adding another one.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
    }

    /**
     * Handles the property search reply. The loop overwrites the same variables on each pass, so
     * only the last element reaches myObj; with three properties, that is index 2. An empty array
     * still opens the details screen with every field null. A missing array or a missing key skips
     * navigation and shows the toast instead.
     */
    private void functionToExecute()
    {
        JSONObject jsonObject = this.getPropertyInformation.getJSON();
        JSONArray jsonArray = null;

        //Strings for the values of json response
        String tempAddress1 = null;
        String tempAddress2 = null;
        String tempCity = null;
        String tempState = null;
        String tempZip = null;
        String tempOwner = null;
        String tempAPN = null;
        String tempFips = null;
        String tempCounty = null;
        String tempLat = null;
        String tempLon = null;

        try
        {
            jsonArray = jsonObject.getJSONArray(TAG_PROPERITES);

            // Setting values from json array
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject c = jsonArray.getJSONObject(i);

                // Storing each json item in variable
                tempAddress1 = c.getString(TAG_ADDRESS1);
                tempAddress2 = c.getString(TAG_ADDRESS2);
                tempCity = c.getString(TAG_PROPCITY);
                tempState = c.getString(TAG_PROPSTATE);
                tempZip = c.getString(TAG_PROPZIP);
                tempOwner = c.getString(TAG_PROPOWNER);
                tempAPN = c.getString(TAG_PROPAPN);
                tempFips = c.getString(TAG_PROPFIPS);
                tempCounty = c.getString(TAG_PROPCOUNTY);
                tempLat = c.getString(TAG_PROPLAT);
                tempLon = c.getString(TAG_PROPLON);
            }

            // Used to set values
            PropertyInformationValues myObj = new PropertyInformationValues(tempAddress1, tempAddress2, tempCity, tempState, tempZip, tempOwner, tempAPN, tempFips, tempCounty, tempLat, tempLon, "false");

            // Set activity to property info view
            Intent myIntent = new Intent(getApplicationContext(), DisplayPropertyInfo.class);
            // The full reply is passed along with myObj, so the details screen receives every
            // property in the array and not only the last one.
            myIntent.putExtra("jsonObject", jsonObject.toString());
            myIntent.putExtra("myObj", myObj);
            myIntent.putExtra("newProp", "true");
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivity(myIntent);
        }catch (Exception e)
        {
            // Any parsing or navigation failure ends here, and the user stays on the map.
            Toast.makeText(this, "No information found on this property!!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    //Async Task
    private class BackgroundTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog dialog;

        public BackgroundTask(MapSearch activity)
        {
            dialog = new ProgressDialog(activity);
        }

        protected void onPreExecute()
        {
            dialog.setMessage("Loading...");
            // Only outside touches are blocked, so Back can still dismiss the dialog; the
            // isShowing check in onPostExecute covers that case.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        protected void onPostExecute(final Void unused)
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            // Then handle the response
            functionToExecute();
        }

        protected Void doInBackground(final Void... args)
        {

            try{
                // Uses the one-argument postAPI with the query URL built on the info-window tap.
                // Failures are only logged, and functionToExecute still runs afterwards.
                getPropertyInformation.postAPI(tempAddress);
            }catch (Exception e){e.printStackTrace();}

            return null;
        }
    }
}
