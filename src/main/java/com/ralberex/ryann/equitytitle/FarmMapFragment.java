/*
 * Loads a farm's properties from a web endpoint and shows them as score- and status-coloured pins
 * on a Google map inside a fragment. newInstance packs the arguments, onCreate unpacks them, and
 * onCreateView inflates the layout and asks the MapView for its map, which arrives later in
 * onMapReady. Each onResume picks a sort key and starts BackgroundTask, which posts the request on
 * a worker thread; onPostExecute then calls getFarmProperties on the UI thread to rebuild
 * mFarmProp and, on the first load only, add the markers and fit the camera to them. Marker taps
 * either toggle a selection (edit mode) or open a detail activity whose result changes that
 * marker's icon. The map must already be stored by onMapReady before the first parse, and marker
 * tags index into mFarmProp, so both must stay in step.
 */
package com.ralberex.ryann.equitytitle;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FarmMapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FarmMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener{
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_USERNAME = "username";
    /**
     * Bundle keys written by newInstance and read back in onCreate; the focus JSON uses its own
     * literal key, "farmFocusInfo", in both places.
     */
    private static final String ARG_USERID = "userid";
    private static final String ARG_FARM = "farm";
    private static final String ARG_SORTYPE = "sorttype";
    private static final String ARG_SENDER = "sender";


    // TODO: Rename and change types of parameters
    private String username;
    private String userid;
    private FarmInfo farm;
    private String sortType;
    /**
     * The value "FocusFarm" switches both the JSON parsing in onCreate and the endpoint chosen in
     * BackgroundTask.
     */
    private String sender;
    private OnFragmentInteractionListener mListener;


    private MapView mapView;
    public GoogleMap map;
    /**
     * Only read in onResume, which moves the camera to it once and then resets it to null so it is
     * not applied again.
     */
    private CameraPosition cameraPosition;
    /**
     * Parsed only when sender is "FocusFarm"; it must supply the "farmID" and "ssid" strings used
     * to build the saved-selection request.
     */
    private JSONObject farmFocusInfo;

    /**
     * Links each marker added by addMapPoints to its property; getMarker and getProperty search it
     * by marker id with a linear scan.
     */
    private HashMap<Marker,FarmPropertyInfo> markerInfo;
    /**
     * Holds the numeric farmPropId of each property selected in edit mode, in the order they were
     * tapped, with no duplicates because a second tap removes the id.
     */
    private ArrayList<Integer> selection;


    /**
     * Set in onCreate and cleared once the first markers are added, or on the first marker tap
     * outside edit mode.
     */
    private Boolean firstload;

    /**
     * Reset to false whenever a new layout is inflated; while true, marker taps toggle selection
     * instead of opening the detail screen.
     */
    public boolean editMode;
    public RelativeLayout createSetToolbar;
    private Button    selectAll, selectNone, saveSelection;


    /**
     * Rebuilt by every getFarmProperties call; marker tags are indices into this list, so its
     * order must match the order the markers were added in.
     */
    private ArrayList<FarmPropertyInfo> mFarmProp;
    /**
     * A new instance is made on each onResume; postAPI runs on the worker thread, and
     * getFarmProperties reads the result through getJSON afterwards.
     */
    private APIPost getFarmProperties;
    /**
     * Server sort key derived from sortType in onResume; stays empty when sortType matches none of
     * the known labels.
     */
    private String sort;
    /**
     * A field rather than a local, so when building the focus URL fails it keeps whatever it held
     * before, which is null on the first run.
     */
    private String tempAddress;



    /**
     * farmFocusInfo is passed as a raw JSON string and parsed only in onCreate, and only when
     * sender is "FocusFarm".
     */
    public static FarmMapFragment newInstance(String username, String userid, FarmInfo farm,
                                              String sortType, String sender, String farmFocusInfo) {
        FarmMapFragment fragment = new FarmMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_USERID, userid);
        args.putParcelable(ARG_FARM, farm);
        args.putString(ARG_SORTYPE, sortType);
        args.putString(ARG_SENDER, sender);
        args.putString("farmFocusInfo", farmFocusInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public FarmMapFragment() {
        // Required empty public constructor
    }

    /**
     * All of these fields, including markerInfo, selection and firstload, are set only when
     * arguments exist; a fragment built without newInstance leaves them null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFarmProp = new ArrayList<FarmPropertyInfo>();
            username    = getArguments().getString(ARG_USERNAME);
            userid      = getArguments().getString(ARG_USERID);
            farm        = getArguments().getParcelable(ARG_FARM);
            sortType    = getArguments().getString(ARG_SORTYPE);

            sender      = getArguments().getString(ARG_SENDER);
            // sender must not be null here; a malformed focus JSON is printed and leaves
            // farmFocusInfo null, which BackgroundTask later catches when reading its keys.
            if(sender.equals("FocusFarm")){
                try {
                    farmFocusInfo = new JSONObject(getArguments().getString("farmFocusInfo"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            markerInfo = new HashMap<Marker, FarmPropertyInfo>();
            selection  = new ArrayList<>();
            // Makes the first onResume set up the map, and the first parsed response add the
            // markers.
            firstload  = true;
        }

    }

    /**
     * Static, so one inflated view is shared by every instance of this class; onCreateView
     * detaches it from its old parent before returning it again, because a view can only have one
     * parent.
     */
    private static View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // A new layout is inflated when there is no saved state, and for a new instance
            // recreated from saved state (its mapView is still null), so that its own map is set up.
            if(savedInstanceState == null || mapView == null) {
                // A fresh layout also means fresh toolbar buttons and listeners bound to this
                // instance.
                view = inflater.inflate(R.layout.fragment_farm_map, container, false);
                mapView = (MapView)view.findViewById(R.id.mapFragment);
                // MapView must receive the fragment's lifecycle calls by hand; getMapAsync later
                // delivers the map to onMapReady on the UI thread.
                mapView.onCreate(savedInstanceState);
                mapView.onResume();
                mapView.getMapAsync(this);


                editMode        = false;
                createSetToolbar = (RelativeLayout) view.findViewById(R.id.set_option);
                // An alpha of 180 out of 255 leaves the toolbar background about 71% opaque, so
                // the map shows through it.
                createSetToolbar.getBackground().setAlpha(180);
                // INVISIBLE keeps the toolbar's space in the layout while hiding it until edit
                // mode needs it.
                createSetToolbar.setVisibility(View.INVISIBLE);

                selectAll       = (Button) view.findViewById(R.id.select_all);
                selectNone      = (Button) view.findViewById(R.id.select_none);
                saveSelection   = (Button) view.findViewById(R.id.save);


                selectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectAll(v);
                    }
                });

                selectNone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectNone(v);
                    }
                });

            }
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }
        // When nothing is inflated (saved state present and mapView already set), the view shared
        // from an earlier inflation is returned unchanged.
        return view;
    }



    /**
     * Forwarding the state lets the MapView restore its own camera and map state when recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void setUpMapIfNeeded() {
        if (map == null) {
            mapView = ((MapView)getView().findViewById(R.id.mapFragment));
            if (map != null) {
                setUpMap();
            }
        }
    }


    private void setUpMap() {
        if (MapsInitializer.initialize(getActivity()) != 0) {
            addMapPoints();
        }

    }

    /**
     * Also called a second time from getFarmProperties on the first load, which resets the camera
     * here before the bounds fit moves it again.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Without the coarse location permission only the map reference is stored;
        // setMyLocationEnabled needs the permission and otherwise throws SecurityException, which
        // is also caught below.
        if(ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                ) {
            if (map != null) {
                try {
                    map.setMyLocationEnabled(true);


                    // Both camera moves go to the same target at zoom 17, street level, as a
                    // starting view until the markers are known.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.7157, 117.1611), 17));

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(32.7157, 117.1611)) // Sets the center of the map
                            .zoom(17)                   // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                } catch (SecurityException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        if (editMode) {


            FarmPropertyInfo farmProp = getProperty(marker);
            int markerID = (Integer)marker.getTag();
            // farmPropId must be a numeric string or this throws NumberFormatException;
            // getProperty returns null for a marker not held in markerInfo.
            int farmPropID = Integer.valueOf(farmProp.getFarmPropId());

            if (selection.contains(farmPropID)) {
                // Marker unselected
                deselectMarker(farmProp, marker);
                // Removes by position; selection.remove(farmPropID) with an int would also remove by
                // index, not by value.
                selection.remove(selection.indexOf(farmPropID));

            } else {
                // The icon change and the list update go together, so the yellow pins and
                // selection describe the same set.
                selectMarker(farmProp, marker);
                selection.add(farmPropID);

            }
        }
        else{
            // Clearing firstload here stops the next onResume, after the detail screen closes,
            // from repeating the map setup.
            firstload = false;
            // The tag is the loop index set in addMapPoints, so marker 3 opens mFarmProp.get(3),
            // valid only while the list keeps the order it had when the markers were added.
            int position = Integer.valueOf(marker.getTag().toString());



            // Uses the static view's context, since the fragment may be sharing that view with
            // another instance.
            Intent intent = new Intent(view.getContext(), DisplayFarmPropertyInfo.class);
            intent.putExtra("myObj", mFarmProp.get(position));
            // The marker id travels with the intent and comes back in the result, so
            // onActivityResult can find the same marker again.
            intent.putExtra("markerID", marker.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent,1);
        }


        // The event is consumed; no default camera move or info window.
        return true;
    }


    /**
     * Resolves the drawable named by "pintype" at run time; for example, "pinle3" resolves to the
     * same resource as R.drawable.pinle3 and becomes that marker's new icon.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String markerID = data.getStringExtra("markerID");
                Marker marker   = getMarker(markerID);
                String pintype  = data.getStringExtra("pintype");
                int id          = getResources().getIdentifier(pintype, "drawable", getActivity().getPackageName());
                marker.setIcon(BitmapDescriptorFactory.fromResource(id));


            }
        }
    }

    /**
     * Scans every entry and compares ids, so the cost grows with the number of markers; returns
     * null when no marker has that id.
     */
    private Marker getMarker(String markerID){
        Iterator it = markerInfo.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            Marker m = (Marker)pair.getKey();
            if(m.getId().equals(markerID)){
                return m;
            }
        }
        return null;
    }

    private FarmPropertyInfo getProperty(Marker m){
        Iterator it = markerInfo.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            FarmPropertyInfo fpi = (FarmPropertyInfo) pair.getValue();
            // Compares the marker with each entry's marker by id; returns null when nothing
            // matches.
            if(((Marker)pair.getKey()).getId().equals(m.getId())){
                return fpi;
            }
        }
        return null;
    }

    /**
     * Adds one marker per property, in list order, and picks its icon by rules applied one after
     * another, so a later rule overrides an earlier one. For example, ownerocc "Y", score 3 and
     * status "Lead" first gets pinoo3 and then pinle3. A score outside 1 to 5 matches no branch,
     * so the marker keeps the map's default icon.
     */
    private void addMapPoints() {
        double lat;
        double lng;
        FarmPropertyInfo fpi;
        Marker m;



        for (int i = 0; i < mFarmProp.size(); i++) {
            fpi             = mFarmProp.get(i);

            // A latitude or longitude that is not a number throws here, ending the loop;
            // getFarmProperties' catch then skips the rest of the first-load setup.
            lat             = Double.valueOf(fpi.getLatitude());
            lng             = Double.valueOf(fpi.getLongitude());

            m   = map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng)));

            // Owner occupancy is matched as "Y" in any case; any other value, including an empty
            // one, takes the absentee pins.
            if(fpi.getOwnerOccupied().equalsIgnoreCase("Y")) {


                if (fpi.getScore() == 1) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinoo1));
                }
                if (fpi.getScore() == 2) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinoo2));
                }
                if (fpi.getScore() == 3) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinoo3));
                }
                if (fpi.getScore() == 4) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinoo4));
                }
                if (fpi.getScore() == 5) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinoo5));
                }
            }else{

                if (fpi.getScore() == 1) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinao1));
                }
                if (fpi.getScore() == 2) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinao2));
                }
                if (fpi.getScore() == 3) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinao3));
                }
                if (fpi.getScore() == 4) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinao4));
                }
                if (fpi.getScore() == 5) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinao5));
                }
            }
            // Status checks are exact and case-sensitive; a status matching none of these four
            // keeps the owner-occupancy icon chosen above.
            if (fpi.getStatus().equals("Lead")) {

                if (fpi.getScore() == 1) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinle1));
                }
                if (fpi.getScore() == 2) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinle2));
                }
                if (fpi.getScore() == 3) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinle3));
                }
                if (fpi.getScore() == 4) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinle4));
                }
                if (fpi.getScore() == 5) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinle5));
                }
            }
            if (fpi.getStatus().equals("Not Interested")) {
                if (fpi.getScore() == 1) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinni1));
                }
                if (fpi.getScore() == 2) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinni2));
                }
                if (fpi.getScore() == 3) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinni3));
                }
                if (fpi.getScore() == 4) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinni4));
                }
                if (fpi.getScore() == 5) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinni5));
                }
            }
            if (fpi.getStatus().equals("Prospect")) {
                if (fpi.getScore() == 1) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinpr1));
                }
                if (fpi.getScore() == 2) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinpr2));
                }
                if (fpi.getScore() == 3) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinpr3));
                }
                if (fpi.getScore() == 4) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinpr4));
                }
                if (fpi.getScore() == 5) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinpr5));
                }
            }
            if (fpi.getStatus().equals("Not Home")) {
                if (fpi.getScore() == 1) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinnh1));
                }
                if (fpi.getScore() == 2) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinnh2));
                }
                if (fpi.getScore() == 3) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinnh3));
                }
                if (fpi.getScore() == 4) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinnh4));
                }
                if (fpi.getScore() == 5) {
                    m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinnh5));
                }
            }


            // The tag is the index used by onMarkerClick to look up the property in mFarmProp.
            m.setTag(i);
            markerInfo.put(m,fpi);

        }


    }


    /**
     * Selected pins are yellow, with an owner variant for owner-occupied properties.
     */
    private void selectMarker(FarmPropertyInfo fpi, Marker m) {
        if(fpi.getOwnerOccupied().equalsIgnoreCase("Y")) {
            m.setIcon(BitmapDescriptorFactory.
                    fromResource(R.drawable.owner_pin_yellow_48));

        }else{
            m.setIcon(BitmapDescriptorFactory.
                    fromResource(R.drawable.pin_yellow_48));

        }

    }

    /**
     * A deselected pin turns green rather than going back to the score-based icon it got in
     * addMapPoints.
     */
    private void deselectMarker(FarmPropertyInfo fpi, Marker m) {
        if(fpi.getOwnerOccupied().equalsIgnoreCase("Y")) {
            m.setIcon(BitmapDescriptorFactory.
                    fromResource(R.drawable.owner_pin_green_48));

        }else{
            m.setIcon(BitmapDescriptorFactory.
                    fromResource(R.drawable.pin_green_48));

        }
    }

    /**
     * Only the icons change here; selection is left as it is, so a later tap still toggles
     * according to that list.
     */
    public void setSelectAll(View view) {
        Iterator it = this.markerInfo.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            Marker m = (Marker)pair.getKey();
            FarmPropertyInfo fpi = (FarmPropertyInfo) pair.getValue();
            selectMarker(fpi, m);


        }

    }
    /**
     * Like setSelectAll, this repaints every marker but leaves selection untouched.
     */
    public void setSelectNone(View view) {
        Iterator it = this.markerInfo.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            Marker m = (Marker)pair.getKey();
            FarmPropertyInfo fpi = (FarmPropertyInfo) pair.getValue();

            deselectMarker(fpi, m);


        }
    }




    @Override
    public void onResume() {
        super.onResume();


        // firstload stays true until the first markers are added or a marker is tapped outside edit
        // mode. After that, a resume skips map setup, but properties are still fetched again below.
        if(firstload){
            setUpMapIfNeeded();
            // Keeps the MapView's own lifecycle in step with the fragment's while the map is still
            // being set up.
            mapView.onResume();
            if(cameraPosition != null) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                cameraPosition = null;
            }
        }

        // Each resume makes a new request object, so each fetch has its own response for
        // getFarmProperties to read.
        getFarmProperties = new APIPost();

        sort = "";
        // Maps the visible sort label to the server key, for example "Lead Score" to "leadscore";
        // sortType must not be null, since a switch on a null string throws.
        switch (sortType) {
            case "Address ASC":
                sort = "addressa";

                break;
            case "Address DESC":
                sort = "addressd";
                break;
            case "Lead Score":
                sort = "leadscore";
                break;
            case "Lead Status":
                sort = "leadstatus";
                break;
            case "Notes":
                sort = "notes";
                break;
            case "Price per SQFT":
                sort = "spsqft";
                break;
        }
        // The request runs off the UI thread; its result is parsed in onPostExecute.
        new BackgroundTask(this).execute();



    }



    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards the uri to the host activity only while it is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails at once with a
        // RuntimeException naming the context.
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
        // Dropping the reference keeps the fragment from holding the activity after detach.
        mListener = null;
    }

    /**
     * Runs on the UI thread from onPostExecute and reads the response stored by postAPI. mFarmProp
     * is cleared first and refilled row by row, so an exception in any row, such as a missing key,
     * stops at that row, leaves only the earlier rows, and skips the first-load marker setup.
     */
    public void getFarmProperties() {
        JSONObject jsonObject = getFarmProperties.getJSON();
        try {
            JSONArray farmProperties = jsonObject.getJSONArray("farmprops");

            if (mFarmProp != null) {
                mFarmProp.clear();
            }
            for(int i = 0; i < farmProperties.length(); i++){
                JSONObject obj = farmProperties.getJSONObject(i);
                FarmPropertyInfo fpi = new FarmPropertyInfo();
                fpi.setAddress1(obj.getString("propaddress"));
                fpi.setAddress2(obj.getString("propaddress2"));
                fpi.setCity(obj.getString("pcity"));
                fpi.setState(obj.getString("pstate"));
                fpi.setZip(obj.getString("pzip"));
                fpi.setOwner(obj.getString("powner"));
                fpi.setApn(obj.getString("papn"));
                // Optional numeric fields are set only when the string is non-empty; an empty
                // value leaves FarmPropertyInfo's own default.
                if(!obj.getString("salesprice").isEmpty()){
                    fpi.setSalesPrice(obj.getString("salesprice"));
                }
                if(obj.getString("saledate") != null || !obj.getString("saledate").isEmpty()) {
                    fpi.setSaleDate(obj.getString("saledate").replaceAll("\\/", "/"));
                }
                if(!obj.getString("pbr").isEmpty()) {
                    // Bedrooms and bathrooms parse as doubles, so a value like "2.5" is accepted.
                    fpi.setBedrooms(Double.parseDouble(obj.getString("pbr")));
                }
                if(!obj.getString("pba").isEmpty()) {
                    fpi.setBathrooms(Double.parseDouble(obj.getString("pba")));
                }
                if(!obj.getString("psqft").isEmpty()) {
                    // Square feet, lead score and note total need plain integer strings; a value
                    // like "1200.5" throws NumberFormatException.
                    fpi.setSquareFeet(Integer.valueOf(obj.getString("psqft")));
                }
                if(!obj.getString("leadscore").isEmpty()) {
                    fpi.setScore(Integer.valueOf(obj.getString("leadscore")));
                }
                fpi.setStatus(obj.getString("leadstatus"));
                fpi.setOwnerOccupied(obj.getString("ownerocc"));
                if(!obj.getString("notetotal").isEmpty()) {
                    fpi.setNotes(Integer.valueOf(obj.getString("notetotal")));
                }

                fpi.setLatitude(obj.getString("latitude"));
                fpi.setLongitude(obj.getString("longitude"));
                fpi.setFarmPropId(obj.getString("farmPropID"));

                mFarmProp.add(fpi);
            }


            // On the first response, this block resets the camera, adds the markers, installs the
            // click listener and switches to the hybrid map type.
            if(firstload){
                onMapReady(map);
                addMapPoints();
                map.setOnMarkerClickListener(this);
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // Skipped when there are no markers, because LatLngBounds.Builder.build throws
                // when no point has been included.
                if(markerInfo.size() > 0) {
                    // Auto zoom to fit all markers
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    Iterator it = this.markerInfo.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        Marker m = (Marker) pair.getKey();
                        builder.include(m.getPosition());


                    }
                    LatLngBounds bounds = builder.build();
                    Log.d("bound: ", bounds.toString());
                    // Pads the fitted bounds by 100 pixels on each side; this form of update
                    // throws if the map has not been laid out yet, which the catch below swallows.
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                    map.moveCamera(update);

                    // Setup on marker click listener

                    map.setOnMarkerClickListener(this);



                }
                // The markers are added once; later fetches only refresh mFarmProp.
                firstload = false;

            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Inner class, so it reads the fragment's sender, userid, username, farm and sort directly,
     * and writes the fragment's tempAddress.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(getActivity());

        public BackgroundTask(FarmMapFragment fragment) {
        }


        @Override
        protected Void doInBackground(Void... params) {
            // Focus farms use the saved-selection endpoint with the farm and selection ids from
            // farmFocusInfo; every other sender uses the custom-farm endpoint with the sort key.
            if(sender.equals("FocusFarm")) {
                try {
                    tempAddress = "https://www.farmdata.example/mobileapi/mobilefarmgetsavedselectionproperties.asp?id=" + userid
                            + "&u=" + username + "&fid=" + farmFocusInfo.getString("farmID")
                            + "&ssid=" + farmFocusInfo.getString("ssid");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                tempAddress = "https://www.farmdata.example/mobilemycustomfarm.asp?u=" + username + "&id=" + userid
                        + "&fid=" + farm.getFarmID() + "&sort=" + sort;
            }
            try {
                Log.d("addres: ", tempAddress);
                // Any failure here is only printed; getFarmProperties then reads whatever the
                // request object holds.
                getFarmProperties.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPreExecute() {


            //Things to be done before execution of long running operation. For
            //example showing ProgessDialog
        }


        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask runs this on the UI thread, which the map and marker calls inside
            // getFarmProperties need.
            getFarmProperties();
        }
    }

}
