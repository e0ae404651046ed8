/*
 * Shows a hybrid Google map, and each time the camera settles it posts the visible bounds, with
 * the user id and name kept in shared preferences, to a server whose reply carries Base64-encoded
 * JSON polygon records. asyncResponse decodes these into polyData and skips IDs it already holds,
 * then loadPolygonOnMap turns each record's tag-wrapped shape text into JSON points and draws each
 * record once. drawPolygon stores the numeric poly ID as the polygon's z-index, and the click
 * listener reads it back to find the record and fill a detail panel. A search box first matches
 * polygon names inside the view, then geocodes the text in the background. The root view is held
 * in a static field and reused by later instances.
 */
package com.ralberex.ryann.equitytitle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

/**
 * Requires the host activity to implement OnFragmentInteractionListener; onAttach throws
 * otherwise. Camera-idle events start server requests, and their replies come back through
 * asyncResponse.
 */
public class LiveMapFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMyLocationButtonClickListener,
        AsyncRequest.OnAsyncRequestComplete {
    /**
     * Shared by every instance. onCreateView detaches it from any old parent before returning it,
     * and the polygon click handler looks up the detail-panel widgets in it.
     */
    public static View view;
    public Button close;

    private static final String ARG_PARAM1 = "polyData";
    public GoogleMap map;
    /**
     * Holds every record received so far, at most one per poly ID because of containsId. Nothing
     * in this class removes entries, and each record's drawn flag keeps its polygon from being
     * added to the map twice.
     */
    public ArrayList<LivePolyData> polyData;

    private Criteria criteria;
    private LocationManager locationManager;
    private Location location;
    private EditText searchPlaces;
    private AsyncRequest getRequest;

    private OnFragmentInteractionListener mListener;
    private String apiURL;
    private SharedPreferences prefs;
    private String username;
    private String userid;
    private com.google.android.gms.maps.MapView mapView;
    /**
     * Written by the geocoder's background thread and read in onPostExecute. It is set back to
     * null before each search so an old result cannot move the camera.
     */
    private LatLng newLatLng;
    /**
     * Created in onCreate with an empty inBoundPolyData list, so listViewData can check that list
     * for emptiness before anything has been filtered.
     */
    public LiveListFragment listFragment;

    private LiveMapActivity liveMapActivity;

    public LiveMapFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty, and onCreate reads nothing from it.
     */
    public static LiveMapFragment newInstance() {
        LiveMapFragment fragment = new LiveMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cleared in onCameraIdle and on polygon clicks. In both places only the first marker is
     * removed from the map before the list is emptied.
     */
    private ArrayList<Marker> mMarkers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        // prefs must be set before the two getters read it. A missing key gives null, and string
        // concatenation then puts the text "null" into the request query.
        setUpPreferences();
        username = getUserName();
        userid = getUserID();

        // onCreate runs after onAttach, so getActivity is non-null here.
        locationManager = (LocationManager) getActivity().
                getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        location = null;

        listFragment = new LiveListFragment();
        listFragment.inBoundPolyData = new ArrayList<>();

        mMarkers = new ArrayList<Marker>();
        polyData = new ArrayList<LivePolyData>();
    }

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Android refuses to add a view that still has a parent. The static view may still sit in
        // the container of an earlier instance, so it is detached first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // The layout is inflated and the MapView wired up on a fresh start, and for a new
            // instance that the system re-creates from saved state (it has no MapView yet).
            if (savedInstanceState == null || mapView == null) {
                view = inflater.inflate(R.layout.fragment_live_map, container, false);
                mapView = view.findViewById(R.id.mapFragment);
                // A MapView must be given the lifecycle calls by hand. onCreate and onResume are
                // forwarded here, and getMapAsync later calls onMapReady on the main thread.
                mapView.onCreate(savedInstanceState);
                mapView.onResume();
                mapView.getMapAsync(this);
                searchPlaces = view.findViewById(R.id.searchPlaces);
            }
        } catch (InflateException e) {

        }
        // When the branch above is skipped or inflation throws, the view returned is whatever the
        // static field already holds, possibly from an earlier instance.
        return view;
    }

    @Override
    public void asyncResponse(String responseString) {
        // Each entry of the "polygons" array is Base64 text that decodes to one JSON record. Every
        // field is read with getString, so a missing key throws. That ends the loop, keeps the
        // records already added, and also skips loadPolygonOnMap because the call sits inside the
        // same try.
        try {
            JSONObject response = new JSONObject(responseString);

            // When Status is anything other than "Success", nothing is added, but loadPolygonOnMap
            // still runs and draws any records that are still undrawn.
            if (response.getString("Status").equals("Success")) {
                JSONArray polyArray = response.getJSONArray("polygons");
                for (int i = 0; i < polyArray.length(); i++) {
                    LivePolyData newitem = new LivePolyData();

                    byte[] data = Base64.decode(polyArray.getString(i), Base64.DEFAULT);
                    String decodedValue = new String(data, "UTF-8");
                    JSONObject obj = new JSONObject(decodedValue);
                    newitem.setPolyID(obj.getString("polyID"));
                    newitem.setPolyname(obj.getString("polyname"));
                    newitem.setShapestr(obj.getString("shape"));
                    newitem.setPolycolor(obj.getString("color"));
                    newitem.setSubdivisionname(obj.getString("subdivisionname"));
                    newitem.setTractname(obj.getString("tractname"));
                    newitem.setNeighborhood(obj.getString("neighborhood"));
                    newitem.setTotalproperties(obj.getString("totalproperties"));
                    newitem.setOwenerOccRate(obj.getString("ownerOccRate"));
                    newitem.setTurnoverRate(obj.getString("turnoverRate"));
                    newitem.setLastdateupdate(obj.getString("lastdateupdate"));
                    newitem.setZipcode(obj.getString("zipcode"));
                    newitem.setPolytype(obj.getString("polytype"));
                    newitem.setLatitude(obj.getString("latitude"));
                    newitem.setLongitude(obj.getString("longitude"));
                    // New records start undrawn so that loadPolygonOnMap draws them on its next
                    // pass.
                    newitem.setDrawnOnMap(false);
                    // A record whose ID is already held is dropped, and the old record keeps its
                    // drawn flag. For example, if one reply gives IDs 5 and 7 and the next gives 7
                    // and 9, only 9 is added and drawn.
                    if (!containsId(polyData, newitem.getPolyID())) {
                        polyData.add(newitem);
                    } else {
                        Log.d("already in the array!", "");
                    }
                }
            }
            loadPolygonOnMap();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // When the map is null or coarse location permission is missing, only a toast is shown. No
        // camera-idle or search listener is attached then, so no polygons are ever requested.
        if (ContextCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || map == null) {
            if (map == null) {
                Toast.makeText(getActivity(), "Map came back null. Please contact us", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(getActivity(), "GPS Permissions is needed to use this feature", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {
            // setMyLocationEnabled and getLastKnownLocation both need location permission. A
            // SecurityException is logged, and the code goes on with location unchanged.
            map.setMyLocationEnabled(true);

            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            // Passing false to getBestProvider allows disabled providers. The result may be null,
            // and it is read only here, so onMyLocationButtonClick reuses this one fix.
            location = locationManager.getLastKnownLocation(
                    locationManager.getBestProvider(criteria, false));
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        if (location != null) {
            // Two animations start one after the other, and the second targets the same point at
            // zoom 14, so the camera ends there.
            map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), 13));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map
                    .zoom(14)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // From this point on, every camera stop fetches polygons for the new view, starting with
        // the stop that follows the animation above.
        map.setOnCameraIdleListener(this);
        searchPlaces.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled. Other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    newLatLng = null;
                    try {
                        String searchName = searchPlaces.getText().toString();
                        Log.d("contains: ", String.valueOf(polyData.contains(searchName)));
                        LatLngBounds bounds;
                        bounds = map.getProjection().getVisibleRegion().latLngBounds;
                        // Names are matched exactly and with case. A matching record moves the
                        // camera only when its stored centre is already in view, and with several
                        // matches the last one wins. A centre that will not parse as a number
                        // throws into the outer catch, which also skips the geocode below.
                        for (int i = 0; i < polyData.size(); i++) {
                            if (polyData.get(i).getPolyname().equals(searchName)) {
                                LivePolyData poly = polyData.get(i);
                                LatLng proposedNewSearch = new LatLng(Double.parseDouble(poly.getLatitude()), Double.parseDouble(poly.getLongitude()));
                                if (inBounds(proposedNewSearch, bounds)) {
                                    Log.d(String.valueOf(inBounds(proposedNewSearch, bounds)), " ");
                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(poly.getLatitude()), Double.parseDouble(poly.getLongitude())), 13));
                                    setupClickListener();
                                }
                            }
                        }

                        // The geocode runs whether or not a polygon name matched, so its answer
                        // can move the camera again after a name match.
                        final Geocoder geocoder = new Geocoder(getActivity().getApplicationContext());
                        // The geocoder goes over the network, so it is asked off the main thread and
                        // the camera moves when it answers.
                        new AsyncTask<String, Void, Void>() {
                            @Override
                            protected Void doInBackground(String... names) {
                                try {
                                    List<Address> addressList;

                                    // Up to five places are requested, and only the first is used.
                                    addressList = geocoder.getFromLocationName(names[0], 5);

                                    // An empty result list throws here and is swallowed, leaving newLatLng null.
                                    newLatLng = new LatLng(addressList.get(0).getLatitude(), addressList.get(0).getLongitude());
                                } catch (Exception ex) {

                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void unused) {
                                // No place has been found, so there is nowhere to move the camera
                                if (newLatLng != null) {
                                    // As in onMapReady, the second animation sets the final view
                                    // at zoom 14.
                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(newLatLng.latitude, newLatLng.longitude), 13));

                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(new LatLng(newLatLng.latitude, newLatLng.longitude))      // Sets the center of the map
                                            .zoom(14)                   // Sets the zoom
                                            .build();                   // Creates a CameraPosition from the builder
                                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }
                            }
                        }.execute(searchName);
                    } catch (Exception ex) {

                    }
                    // Focus is cleared and the keyboard hidden even when the search threw.
                    searchPlaces.clearFocus();
                    hideKeyboard(LiveMapActivity.viewActivity);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Uses the single fix taken in onMapReady, which may be null or old. Returning false lets
        // the map also run its own my-location behaviour.
        if (location != null) {
            map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), 13));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map
                    .zoom(14)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCameraIdle() {
        Log.d("bounds: ", map.getProjection().getVisibleRegion().toString());
        LatLngBounds bounds;
        // The query is built from the visible region's outer bounds.
        bounds = map.getProjection().getVisibleRegion().latLngBounds;

        JSONObject coord = new JSONObject();
        try {
            // Latitudes go in as y and longitudes as x. For example, a view from (29.7, -95.5) to
            // (29.8, -95.3) gives ylow 29.7, yhigh 29.8, xlow -95.5 and xhigh -95.3. A view
            // crossing the antimeridian gives an xlow greater than xhigh.
            coord.put("ylow", bounds.southwest.latitude);
            coord.put("yhigh", bounds.northeast.latitude);
            coord.put("xlow", bounds.southwest.longitude);
            coord.put("xhigh", bounds.northeast.longitude);

        } catch (Exception e) {

        }

        try {
            // The query string carries the id and name read from preferences in onCreate.
            apiURL = "https://www.titleservice.example/mobilegetpolymapsenc.asp?id=" + userid + "&u=" + username;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getActivity(): ", getActivity().toString());


        // A new request is sent for every camera stop. Each reply is passed to asyncResponse on
        // this fragment, so replies from quick moves can arrive one after another.
        getRequest = new AsyncRequest(getActivity(), coord, this, "POST", "liveMapFragment");
        getRequest.execute(apiURL);
        if (mMarkers.size() >= 1) {
            mMarkers.get(0).remove();
            mMarkers.clear();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Applying an empty editor writes nothing, and only the prefs reference is kept.
     */
    private void setUpPreferences() {
        prefs = getActivity().getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }

    private String getUserName() {
        return prefs.getString("Username", null);
    }

    private String getUserID() {
        return prefs.getString("MemberID", null);
    }

    /**
     * Keeps the records that have at least one vertex strictly inside the current view and hands
     * them to listFragment. When polyData is empty the list fragment is not updated and keeps its
     * earlier contents. The map must be ready before this is called.
     */
    public void listViewData() {
        LatLngBounds bounds;
        bounds = map.getProjection().getVisibleRegion().latLngBounds;

        if (!polyData.isEmpty()) {
            ArrayList<LivePolyData> inBound = new ArrayList<LivePolyData>();
            for (int i = 0; i < polyData.size(); i++) {
                // The same tag-to-JSON conversion as loadPolygonOnMap, explained there.
                String mapPolygonCoords =  polyData.get(i).getShapestr();
                mapPolygonCoords = mapPolygonCoords.replace("<Shape>", "");
                mapPolygonCoords = mapPolygonCoords.replace("</Shape>", "");
                mapPolygonCoords = mapPolygonCoords.replace("<Points>", "");
                mapPolygonCoords = mapPolygonCoords.replace("</Points>", "");
                mapPolygonCoords = mapPolygonCoords.replace("<Point>", "{");
                mapPolygonCoords = mapPolygonCoords.replace("</Point>", "},");
                mapPolygonCoords = mapPolygonCoords.replace("<Latitude>", "\"Latitude\":\"");
                mapPolygonCoords = mapPolygonCoords.replace("</Latitude>", "\",");
                mapPolygonCoords = mapPolygonCoords.replace("<Longitude>", "\"Longitude\":\"");
                mapPolygonCoords = mapPolygonCoords.replace("</Longitude>", "\"");

                String arrayCoords = "{\"Shape\": [" + mapPolygonCoords;
                arrayCoords = arrayCoords.substring(0, arrayCoords.length() - 1) + "]}";

                try {
                    // Create the root JSONObject from the JSON string.
                    JSONObject jsonRootObject = new JSONObject(arrayCoords);
                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("Shape");

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        LatLng newLatLng = new LatLng(Double.parseDouble(jsonObject.get("Latitude").toString()), Double.parseDouble(jsonObject.get("Longitude").toString()));
                        // The loop stops at the first vertex inside the view, so each polygon is
                        // added to inBound once however many of its vertices are visible.
                        if (inBounds(newLatLng, bounds)) {
                            inBound.add(polyData.get(i));
                            break;
                        }
                    }

                } catch (Exception ex) {
                    Log.d("Bound error", ex.toString());
                }
            }
            // A record whose shape fails to parse is logged and left out, and the rest are still
            // passed on.
            listFragment.inBoundPolyData(inBound);
        }
        if (!listFragment.inBoundPolyData.isEmpty()) {
            Log.d("inBound List", String.valueOf(listFragment.inBoundPolyData.size()));
        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's content view, with no extra
     * flags.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Edges are excluded because the comparisons are strict. When the northeast longitude is below
     * the southwest one, the view crosses the antimeridian. For example, with southwest 170 and
     * northeast -170, longitude 175 passes because it is above 170, and -175 passes because it is
     * below -170, while 0 fails both tests.
     */
    public boolean inBounds(LatLng point, LatLngBounds bounds){
        boolean lngInRange = (point.longitude < bounds.northeast.longitude) && (point.longitude > bounds.southwest.longitude);
        // bounds crossing the antimeridian
        if (bounds.northeast.longitude < bounds.southwest.longitude) {
            lngInRange = (point.longitude < bounds.northeast.longitude) || (point.longitude > bounds.southwest.longitude);
        }
        boolean latInRange = (point.latitude > bounds.southwest.latitude) && (point.latitude < bounds.northeast.latitude);
        return (latInRange && lngInRange);
    }

    /**
     * Every record's shape is parsed on each call, but drawPolygon is called only for records not
     * yet drawn. The drawn flag is set only after drawPolygon returns, so a record whose drawing
     * throws stays undrawn and is tried again on the next reply.
     */
    public void loadPolygonOnMap() {
        if (!polyData.isEmpty()) {
            for (int i = 0; i < polyData.size(); i++) {
                String DBText =  polyData.get(i).getShapestr();
                String DBColor =  polyData.get(i).getPolycolor();
                String polyID =  polyData.get(i).getPolyID();
                String polyName =  polyData.get(i).getPolyname();

                String mapPolygonCoords = "";
                mapPolygonCoords = DBText.replace("<Shape>", "");
                mapPolygonCoords = mapPolygonCoords.replace("</Shape>", "");
                mapPolygonCoords = mapPolygonCoords.replace("<Points>", "");
                mapPolygonCoords = mapPolygonCoords.replace("</Points>", "");
                // Turns each point into a JSON object followed by a comma. For example,
                // <Point><Latitude>29.7</Latitude><Longitude>-95.4</Longitude></Point> becomes
                // {"Latitude":"29.7","Longitude":"-95.4"},.
                mapPolygonCoords = mapPolygonCoords.replace("<Point>", "{");
                mapPolygonCoords = mapPolygonCoords.replace("</Point>", "},");
                mapPolygonCoords = mapPolygonCoords.replace("<Latitude>", "\"Latitude\":\"");
                mapPolygonCoords = mapPolygonCoords.replace("</Latitude>", "\",");
                mapPolygonCoords = mapPolygonCoords.replace("<Longitude>", "\"Longitude\":\"");
                mapPolygonCoords = mapPolygonCoords.replace("</Longitude>", "\"");

                String arrayCoords = "{\"Shape\": [" + mapPolygonCoords;
                // Dropping the last character removes the trailing comma, which assumes the shape
                // text ends right after its last point. An empty shape instead loses the "["
                // bracket, the parse fails, and the record is logged and skipped.
                arrayCoords = arrayCoords.substring(0, arrayCoords.length() - 1) + "]}";

                try {
                    // Create the root JSONObject from the JSON string.
                    JSONObject jsonRootObject = new JSONObject(arrayCoords);

                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("Shape");
                    Log.d("length", String.valueOf(polyData.get(i).isDrawnOnMap()));
                    if (!polyData.get(i).isDrawnOnMap()){
                        drawPolygon(polyData.get(i), jsonArray);
                        polyData.get(i).setDrawnOnMap(true);
                    }
                } catch (Exception ex) {
                    Log.d("Bound error", ex.toString());
                }
            }
            // Runs whenever polyData is non-empty, even when no new polygon was drawn.
            searchPlaces.clearFocus();
            hideKeyboard(LiveMapActivity.viewActivity);
        }

    }

    /**
     * The map holds one polygon click listener, so each call replaces the one before it. The
     * listener reads polyData when a click happens, so records added later are found too.
     */
    public void setupClickListener() {
        map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                                          public void onPolygonClick(Polygon polygon) {
                                              Log.d("Clicked Polygon", String.valueOf(polygon.getZIndex()));
                                              // the polygon's z-index carries its poly ID
                                              String id = String.valueOf(polygon.getZIndex()).replace(".0", "");
                                              for (int i = 0; i < polyData.size(); i++) {
                                                  final LivePolyData pData = polyData.get(i);
                                                  if (id.equals(pData.getPolyID())) {
                                                      if (mMarkers.size() >= 1) {
                                                          mMarkers.get(0).remove();
                                                          mMarkers.clear();
                                                      }

                                                      StringBuilder displayText = new StringBuilder();
                                                      displayText.append(pData.getPolyname().toString());
                                                      displayText.append("\n");
                                                      displayText.append("\n");
                                                      displayText.append("Total Properties: " + pData.getTotalproperties());
                                                      displayText.append("\n");
                                                      // Occupancy and turnover lines are left out when the
                                                      // total is "-" or "2000".
                                                      if (!pData.getTotalproperties().equals("-") && !pData.getTotalproperties().equals("2000")) {
                                                          displayText.append("Owner Occupancy: " + pData.getOwenerOccRate());
                                                          displayText.append("\n");
                                                          displayText.append("Turnover Rate: " + pData.getTurnoverRate());
                                                      }
                                                      // The panel widgets are looked up in the shared
                                                      // static view on each click.
                                                      final FrameLayout detailFrame = view.findViewById(R.id.DetailFarme);
                                                      final TextView detailText = view.findViewById(R.id.detailtext);
                                                      close = view.findViewById(R.id.close);

                                                      detailText.setText(displayText.toString());
                                                      detailText.setVisibility(View.VISIBLE);

                                                      final Button more = view.findViewById(R.id.createFarm);
                                                      detailFrame.setVisibility(View.VISIBLE);
                                                      more.setVisibility(View.VISIBLE);
                                                      close.setVisibility(View.VISIBLE);
                                                      // The bottom toolbar stays hidden while the panel is
                                                      // open, and the close handler shows it again.
                                                      LiveMapActivity.viewActivity.toolbarbottom.setVisibility(View.INVISIBLE);

                                                      close.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              detailText.setVisibility(View.INVISIBLE);
                                                              detailFrame.setVisibility(View.INVISIBLE);
                                                              more.setVisibility(View.INVISIBLE);
                                                              close.setVisibility(View.INVISIBLE);
                                                              LiveMapActivity.viewActivity.toolbarbottom.setVisibility(View.VISIBLE);
                                                          }
                                                      });
                                                      // Opens the detail fragment with this record as the
                                                      // "polydata" Parcelable. The fragment is added over
                                                      // R.id.container and put on the back stack, so Back
                                                      // removes it again.
                                                      more.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              LiveMapActivity.viewActivity.toolbarbottom.setVisibility(View.INVISIBLE);
                                                              LiveMapDetailFragment fragment = new LiveMapDetailFragment();

                                                              Bundle bundle = new Bundle();
                                                              bundle.putParcelable("polydata", pData );
                                                              fragment.setArguments(bundle);
                                                              LiveMapActivity.viewActivity.getFragmentManager()
                                                                    .beginTransaction()
                                                                    .add(R.id.container, fragment, "detail")
                                                                    .addToBackStack("list")
                                                                    .commit();
                                                          }
                                                      });
                                                  }
                                              }
                                          }
                                      });
    }

    /**
     * Builds one closed ring of points from the record's shape, using the same conversion as
     * loadPolygonOnMap. The outer list has one ring on success and is empty when the shape fails
     * to parse.
     */
    public ArrayList<ArrayList<LatLng>> createlistOfStrokes(LivePolyData polyData) {
        ArrayList<ArrayList<LatLng>> listOfStrokes = new ArrayList<>();
        String mapPolygonCoords = "";
        mapPolygonCoords =  polyData.getShapestr();
        mapPolygonCoords = mapPolygonCoords.replace("<Shape>", "");
        mapPolygonCoords = mapPolygonCoords.replace("</Shape>", "");
        mapPolygonCoords = mapPolygonCoords.replace("<Points>", "");
        mapPolygonCoords = mapPolygonCoords.replace("</Points>", "");
        mapPolygonCoords = mapPolygonCoords.replace("<Point>", "{");
        mapPolygonCoords = mapPolygonCoords.replace("</Point>", "},");
        mapPolygonCoords = mapPolygonCoords.replace("<Latitude>", "\"Latitude\":\"");
        mapPolygonCoords = mapPolygonCoords.replace("</Latitude>", "\",");
        mapPolygonCoords = mapPolygonCoords.replace("<Longitude>", "\"Longitude\":\"");
        mapPolygonCoords = mapPolygonCoords.replace("</Longitude>", "\"");

        String arrayCoords = "{\"Shape\": [" + mapPolygonCoords;
        arrayCoords = arrayCoords.substring(0, arrayCoords.length() - 1) + "]}";

        try {
            // Create the root JSONObject from the JSON string.
            JSONObject jsonRootObject = new JSONObject(arrayCoords);

            //Get the instance of JSONArray that contains JSONObjects
            JSONArray jsonArray = jsonRootObject.getJSONArray("Shape");
            Log.d("length" , String.valueOf(jsonArray.length()));
            ArrayList<LatLng> points = new ArrayList<>();
            // Only a placeholder, because the loop replaces it with the first point.
            LatLng firstSet = new LatLng(0, 0);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                LatLng newLatLng = new LatLng(Double.parseDouble(jsonObject.get("Latitude").toString()), Double.parseDouble(jsonObject.get("Longitude").toString()));
                if (j == 0) {
                    firstSet = newLatLng;
                }
                points.add(newLatLng);
            }
            // Repeating the first point closes the ring, so A, B, C becomes A, B, C, A.
            points.add(firstSet);
            listOfStrokes.add(points);

        } catch (
                Exception ex) {
            Log.d("Bound error", ex.toString());
        }
        return listOfStrokes;
    }

    /**
     * A vertex that fails to parse is skipped on its own, and the polygon is drawn from the rest.
     */
    public void drawPolygon(LivePolyData polyData, JSONArray jsonArray) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (int j = 0; j < jsonArray.length(); j++) {
            try {
                LatLng newLatLng = new LatLng(Double.parseDouble(jsonArray.getJSONObject(j).get("Latitude").toString()), Double.parseDouble(jsonArray.getJSONObject(j).get("Longitude").toString()));
                points.add(newLatLng);
            } catch (Exception ex) {

            }
        }
        // "#RRGGBB" becomes "#80RRGGBB", a half-transparent fill
        StringBuilder fillColor = new StringBuilder(polyData.getPolycolor());
        fillColor.insert(1, "80");
        // Both colour parses and the ID parse run before addPolygon, so a bad colour or a
        // non-numeric ID throws before anything reaches the map. The ID as z-index also sets the
        // drawing order, so higher IDs draw on top.
        Polygon mapPolygon = map.addPolygon(new PolygonOptions().addAll(points).fillColor(Color.parseColor(fillColor.toString())).strokeColor(Color.parseColor(polyData.getPolycolor())).strokeWidth(5).clickable(true).zIndex(Float.parseFloat(polyData.getPolyID())));
        // The click listener is reset after each polygon is added.
        setupClickListener();
    }

    /**
     * A linear scan with string equality. asyncResponse calls it once for each incoming record, so
     * the cost of each check grows with the size of polyData.
     */
    public static boolean containsId(List<LivePolyData> list, String id) {
        for (LivePolyData obj : list) {
            if (obj.getPolyID().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
