/*
 * Shows farm property records as markers on a Google map and lets the user include or exclude each
 * property from a final list while summary figures update. onCreateView inflates the layout and
 * starts the asynchronous map load. onMapReady, only when coarse location is granted, centres the
 * camera, calls addMapPoints and wires the two buttons. addMapPoints fills markerInfo, and marker
 * clicks, selectAll, selectNone and updateMapMarker then change the records' excluded and
 * visibility strings and end in fList, which rebuilds finalList and the averages. farmData,
 * farmRecs and finalList are reached through parentActivity.viewActivity, and the static
 * mapFragment is the instance that updateMapMarker reads.
 */
package com.ralberex.ryann.equitytitle;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnMapReadyCallback so getMapAsync can deliver the map to onMapReady, and
 * OnMarkerClickListener so marker taps reach onMarkerClick.
 */
public class CreateFarmFocusMapFragment extends Fragment implements
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "farmData";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;
    private MapView mapView;
    private GoogleMap map;
    /**
     * locationManager and criteria are set in onCreate only when arguments exist; onMapReady reads
     * both, and location stays null until a last known fix is found.
     */
    private LocationManager locationManager;
    private Location location;
    private Criteria criteria;
    private Button selectAll;
    private Button selectNone;
    private TextView recText;
    private TextView aveValues;
    /**
     * Every list this fragment reads or writes (farmData, farmRecs, finalList) is reached through
     * this object's viewActivity field.
     */
    private CreateFarmFocusActivity parentActivity = new CreateFarmFocusActivity();
    /**
     * Points at the instance whose onCreate ran most recently; updateMapMarker walks that
     * instance's markerInfo rather than its own.
     */
    public static CreateFarmFocusMapFragment mapFragment;
    /**
     * Holds one entry per marker made in addMapPoints, mapping it to its record; clicks and the
     * select buttons go through this map to change records.
     */
    public HashMap<Marker, FarmPropertyInfo> markerInfo = new HashMap<Marker, FarmPropertyInfo>();
    /**
     * This instance's inflated layout and its MapView, returned again by a later onCreateView.
     */
    public View view;

    /**
     * Running totals and counts for the averages; fList resets all four before each pass, so
     * repeated calls never add up.
     */
    private Double totalSalesPrice = 0.0;
    private Double totalNumYears = 0.0;
    private int salesPriceCount = 0;
    private int numYearCount = 0;
    /**
     * Currency formatter for the device's default locale, used for the average sale price.
     */
    private NumberFormat defaultFormat = NumberFormat.getCurrencyInstance();
    private String mParam2;

    public CreateFarmFocusMapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CreateFarmFocusMapFragment.
     */
    public static CreateFarmFocusMapFragment newInstance() {
        CreateFarmFocusMapFragment fragment = new CreateFarmFocusMapFragment();
        // An empty Bundle is enough: onCreate only checks that arguments are non-null before
        // setting up location services.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, locationManager and criteria stay null and mapFragment is not set to
        // this instance.
        if (getArguments() != null) {

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            location = null;
            criteria = new Criteria();
            mapFragment = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view != null) {
            // A view can have only one parent, so the kept view is detached before it is
            // returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // Each instance inflates once, also one restored after a rotation; a later call returns
        // the view it already has.
        if (view == null) {
            try {


                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                view = inflater.inflate(
                        R.layout.fragment_create_farm_focus_map, container, false);
                mapView = (MapView) view.findViewById(R.id.focusMapFragement);
                // MapView needs the host's lifecycle calls forwarded; onResume is called here so
                // the map draws at once, and getMapAsync calls onMapReady later with the map.
                mapView.onCreate(savedInstanceState);
                mapView.onResume();
                mapView.getMapAsync(this);

                // Both summary texts stay hidden until addMapPoints finds farmRecs non-null and
                // fills them through fList.
                recText = (TextView) view.findViewById(R.id.recnum);
                recText.setVisibility(View.INVISIBLE);
                aveValues = (TextView) view.findViewById(R.id.avgAmounts);
                aveValues.setVisibility(View.INVISIBLE);

        /*map button set up*/
                selectAll = (Button) view.findViewById(R.id.select_all);

                selectNone = (Button) view.findViewById(R.id.select_none);
            } catch (InflateException e) {
            /* map is already there, just return view as it is */
            }
        }


        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mapView having been set by onCreateView; it is forwarded after the fragment's
        // own resume.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause, and destroyed before its own destroy
        // below.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a RuntimeException
        // naming the context.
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
        // Dropping the host reference keeps a detached fragment from calling into it.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onMapReady(GoogleMap theMap) {
        this.map = theMap;

        // Markers and buttons are set up only when coarse location is granted and the map is
        // non-null; otherwise a toast tells which of the two failed.
        if (ContextCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && map != null) {

            try {
                // The blue my-location layer stays off; the map only uses the last fix to choose
                // where to look.
                map.setMyLocationEnabled(false);
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // Passing false lets getBestProvider pick a provider even if it is disabled;
                // getLastKnownLocation can return null when no fix is cached, and the
                // SecurityException catch covers a permission the call still rejects.
                location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            //Animate to user's current location
            if (location != null) {
                // Both animations target the same point; the second starts at once and interrupts
                // the first, so the camera heads for zoom 14.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
            /*move camera to current location*/
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
                        .zoom(14)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            // Markers are added only on this granted path, so without permission the map shows
            // none.
            addMapPoints();
            // The buttons only respond once this runs, and this path runs only when onMapReady
            // passes the permission check.
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAll(view);
                }
            });
            selectNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectNone(view);
                }
            });

        } else {
            if (map == null) {
                Toast.makeText(getActivity(), "Map came back null. Please contact us", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "GPS Permissions is needed to use this feature", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds one marker per farmData row, parsing its latitude and longitude strings with
     * Double.valueOf, which throws on text that is not a number. The icon is picked in two stages:
     * owner occupancy and score first, then a status override. Example: owner occupied "N", score
     * 3, status "Lead" gives pinao3 and pinao1_x, then pinle3 and pinle1_x. The final pair is
     * stored on the record so selectAll can restore the colour icon and updateMapMarker can show
     * the gray one.
     */
    public void addMapPoints() {

        //Creating a marker for each farm property
        for (int i = 0; i < parentActivity.viewActivity.farmData.size(); i++) {
            FarmPropertyInfo tempRecord = parentActivity.viewActivity.farmData.get(i);
            double lat = Double.valueOf(tempRecord.getLatitude());
            double lng = Double.valueOf(tempRecord.getLongitude());
            Marker mark = map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
            // Owner occupied "Y" in any case: scores 2 to 5 pick pinoo2 to pinoo5, while score 1
            // or any other value keeps pinoo1; the gray image is pinoo1_x for every score here.
            if (tempRecord.getOwnerOccupied().equalsIgnoreCase("Y")) {
                int imageResource = R.drawable.pinoo1;
                int grayImage = R.drawable.pinoo1_x;
                if (tempRecord.getScore() == 2) {
                    imageResource = R.drawable.pinoo2;
                }
                if (tempRecord.getScore() == 3) {
                    imageResource = R.drawable.pinoo3;
                }
                if (tempRecord.getScore() == 4) {
                    imageResource = R.drawable.pinoo4;
                }
                if (tempRecord.getScore() == 5) {
                    imageResource = R.drawable.pinoo5;
                }
                mark.setIcon(BitmapDescriptorFactory.fromResource(imageResource));
                tempRecord.setMarkerImage(imageResource);
                tempRecord.setGrayImage(grayImage);
                // The tag is the record's index in farmData when the marker is made. Marker
                // clicks, select all, select none and updateMapMarker find the record through
                // markerInfo, since Likely to Sell reorders farmData.
                mark.setTag(i);
                markerInfo.put(mark, tempRecord);


            } else {
                // Not owner occupied: scores 1 to 5 pick pinao1 to pinao5, all with gray pinao1_x;
                // any other score keeps pinoo1 and pinoo1_x.
                int imageResource = R.drawable.pinoo1;
                int grayImage = R.drawable.pinoo1_x;
                if (tempRecord.getScore() == 1) {
                    imageResource = R.drawable.pinao1;
                    grayImage = R.drawable.pinao1_x;
                }
                if (tempRecord.getScore() == 2) {
                    imageResource = R.drawable.pinao2;
                    grayImage = R.drawable.pinao1_x;
                }
                if (tempRecord.getScore() == 3) {
                    imageResource = R.drawable.pinao3;
                    grayImage = R.drawable.pinao1_x;
                }
                if (tempRecord.getScore() == 4) {
                    imageResource = R.drawable.pinao4;
                    grayImage = R.drawable.pinao1_x;
                }
                if (tempRecord.getScore() == 5) {
                    imageResource = R.drawable.pinao5;
                    grayImage = R.drawable.pinao1_x;
                }
                mark.setIcon(BitmapDescriptorFactory.fromResource(imageResource));

                tempRecord.setMarkerImage(imageResource);
                tempRecord.setGrayImage(grayImage);
                mark.setTag(i);
                markerInfo.put(mark, tempRecord);
            }

            // Status icons keep the images chosen above when the score is out of range
            if (tempRecord.getStatus().equals("Lead")) {
                int imageResource = tempRecord.getMarkerImage();
                int grayImage = tempRecord.getGrayImage();
                if (tempRecord.getScore() == 1) {
                    imageResource = R.drawable.pinle1;
                    grayImage = R.drawable.pinle1_x;
                }
                if (tempRecord.getScore() == 2) {
                    imageResource = R.drawable.pinle2;
                    grayImage = R.drawable.pinle1_x;
                }
                if (tempRecord.getScore() == 3) {
                    imageResource = R.drawable.pinle3;
                    grayImage = R.drawable.pinle1_x;
                }
                if (tempRecord.getScore() == 4) {
                    imageResource = R.drawable.pinle4;
                    grayImage = R.drawable.pinle1_x;
                }
                if (tempRecord.getScore() == 5) {
                    imageResource = R.drawable.pinle5;
                    grayImage = R.drawable.pinle1_x;
                }
                mark.setIcon(BitmapDescriptorFactory.fromResource(imageResource));

                tempRecord.setMarkerImage(imageResource);
                tempRecord.setGrayImage(grayImage);
            }
            if (tempRecord.getStatus().equals("Not Interested")) {
                int imageResource = tempRecord.getMarkerImage();
                int grayImage = tempRecord.getGrayImage();
                if (tempRecord.getScore() == 1) {
                    imageResource = R.drawable.pinni1;
                    grayImage = R.drawable.pinni1_x;
                }
                if (tempRecord.getScore() == 2) {
                    imageResource = R.drawable.pinni2;
                    grayImage = R.drawable.pinni1_x;
                }
                if (tempRecord.getScore() == 3) {
                    imageResource = R.drawable.pinni3;
                    grayImage = R.drawable.pinni1_x;
                }
                if (tempRecord.getScore() == 4) {
                    imageResource = R.drawable.pinni4;
                    grayImage = R.drawable.pinni1_x;
                }
                if (tempRecord.getScore() == 5) {
                    imageResource = R.drawable.pinni5;
                    grayImage = R.drawable.pinni1_x;
                }
                mark.setIcon(BitmapDescriptorFactory.fromResource(imageResource));
                tempRecord.setMarkerImage(imageResource);
                tempRecord.setGrayImage(grayImage);
            }
            if (tempRecord.getStatus().equals("Prospect")) {
                int imageResource = tempRecord.getMarkerImage();
                int grayImage = tempRecord.getGrayImage();
                if (tempRecord.getScore() == 1) {
                    imageResource = R.drawable.pinpr1;
                    grayImage = R.drawable.pinpr1_x;
                }
                if (tempRecord.getScore() == 2) {
                    imageResource = R.drawable.pinpr2;
                    grayImage = R.drawable.pinpr1_x;
                }
                if (tempRecord.getScore() == 3) {
                    imageResource = R.drawable.pinpr3;
                    grayImage = R.drawable.pinpr1_x;
                }
                if (tempRecord.getScore() == 4) {
                    imageResource = R.drawable.pinpr4;
                    grayImage = R.drawable.pinpr1_x;
                }
                if (tempRecord.getScore() == 5) {
                    imageResource = R.drawable.pinpr5;
                    grayImage = R.drawable.pinpr1_x;
                }
                mark.setIcon(BitmapDescriptorFactory.fromResource(imageResource));
                tempRecord.setMarkerImage(imageResource);
                tempRecord.setGrayImage(grayImage);
            }
            if (tempRecord.getStatus().equals("Not Home")) {
                int imageResource = tempRecord.getMarkerImage();
                int grayImage = tempRecord.getGrayImage();
                if (tempRecord.getScore() == 1) {
                    imageResource = R.drawable.pinnh1;
                    grayImage = R.drawable.pinnh1_x;
                }
                if (tempRecord.getScore() == 2) {
                    imageResource = R.drawable.pinnh2;
                    grayImage = R.drawable.pinnh1_x;
                }
                if (tempRecord.getScore() == 3) {
                    imageResource = R.drawable.pinnh3;
                    grayImage = R.drawable.pinnh1_x;
                }
                if (tempRecord.getScore() == 4) {
                    imageResource = R.drawable.pinnh4;
                    grayImage = R.drawable.pinnh1_x;
                }
                if (tempRecord.getScore() == 5) {
                    imageResource = R.drawable.pinnh5;
                    grayImage = R.drawable.pinnh1_x;
                }
                mark.setIcon(BitmapDescriptorFactory.fromResource(imageResource));
                tempRecord.setMarkerImage(imageResource);
                tempRecord.setGrayImage(grayImage);
            }
            // Putting the same marker key again replaces its entry, so markerInfo keeps exactly
            // one entry per marker.
            mark.setTag(i);
            markerInfo.put(mark, tempRecord);
        }
        //Show the selection summary when farm records exist
        if (parentActivity.viewActivity.farmRecs != null) {
            recText.setVisibility(View.VISIBLE);
            aveValues.setVisibility(View.VISIBLE);
            fList();
        }
        //Zooming to fit on map
        if (markerInfo.size() > 0) {
            LatLngBounds.Builder latBuilder = new LatLngBounds.Builder();
            for (Map.Entry<Marker, FarmPropertyInfo> entry : markerInfo.entrySet()) {
                Marker mark = entry.getKey();
                latBuilder.include(mark.getPosition());
            }
            final LatLngBounds latBound = latBuilder.build();
            Log.d("bound: ", latBound.toString());
            // Leaves 100 px of padding on each side. This fit is issued after the location
            // animations were started, and posted, so it runs once the map view has been laid
            // out and has a size.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(latBound, 100));
                }
            });
            // Taps are handled only when markers were added, and the listener is registered at
            // this point.
            map.setOnMarkerClickListener(this);
        }
    }

    /**
     * Toggles one property: an excluded one gets its stored icon back and is included, and any
     * other becomes excluded with the pinexcluded icon. Both sides set visibility "true", so
     * updateMapMarker will not gray it. fList then rebuilds finalList from scratch, and returning
     * true consumes the tap, so the map's default marker behaviour does not run.
     */
    @Override
    public boolean onMarkerClick(Marker mark) {
        FarmPropertyInfo fp = markerInfo.get(mark);

        //Toggle whether the property is excluded from the list
        if (fp.getExcluded().matches("true")) {
            fp.setExcluded("false");
            fp.setVisibility("true");
            mark.setIcon(BitmapDescriptorFactory.fromResource(fp.getMarkerImage()));
            parentActivity.viewActivity.finalList.remove(fp.getFarmPropId());

        } else {
            fp.setExcluded("true");
            fp.setVisibility("true");
            mark.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinexcluded));
        }
        fList();
        return true;
    }

    /**
     * Includes every marker: each gets its stored icon back and excluded "false", visibility
     * "true", then fList recounts.
     */
    public void selectAll(View v) {
        Log.d("Select All was clicked", "");
        for (Map.Entry<Marker, FarmPropertyInfo> entry : markerInfo.entrySet()) {
            Marker mark = entry.getKey();
            FarmPropertyInfo fp = entry.getValue();
            mark.setIcon(BitmapDescriptorFactory.fromResource(fp.getMarkerImage()));
            fp.setExcluded("false");
            fp.setVisibility("true");
        }
        fList();

    }

    /**
     * Excludes every marker and sets visibility "false", so a later updateMapMarker swaps each one
     * to its gray image.
     */
    public void selectNone(View v) {
        Log.d("Select All was clicked", "");
        for (Map.Entry<Marker, FarmPropertyInfo> entry : markerInfo.entrySet()) {
            Marker mark = entry.getKey();
            FarmPropertyInfo fp = entry.getValue();

            mark.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinexcluded));
            fp.setExcluded("true");
            fp.setVisibility("false");
        }
        fList();

    }

    /**
     * Rebuilds finalList in farmData order from rows with excluded "false" and visibility "true",
     * and sums their prices and ownership years for the averages. A row counts toward each average
     * only if that field is non-empty, so a row with a date but no price adds to the years average
     * alone. Double.valueOf throws on a price that is not a number. recText and aveValues must
     * already be inflated.
     */
    public void fList() {
        parentActivity.viewActivity.finalList.clear();
        totalSalesPrice = 0.0;
        salesPriceCount = 0;
        totalNumYears = 0.0;
        numYearCount = 0;

        for (FarmPropertyInfo farmRow : parentActivity.viewActivity.farmData) {

            if (farmRow.getExcluded().equals("false") && farmRow.getVisibility().matches("true")) {

                parentActivity.viewActivity.finalList.add(farmRow.getFarmPropId());

                if (!farmRow.getSalesPrice().equals("")) {
                    totalSalesPrice += Double.valueOf(farmRow.getSalesPrice());
                    salesPriceCount++;
                }
                if (!farmRow.getSaleDate().equals("")) {
                    totalNumYears += numOfYears(farmRow.getSaleDate());
                    numYearCount++;
                }
            }
        }
        recText.setText("Selected: " + parentActivity.viewActivity.finalList.size());
        // Example: prices 200000 and 300000 give "Avg Trans. $250,000.00" in a US locale;
        // ownership of 3 and 4 years averages 3.5, shown as 4. An average with no selected row
        // behind it shows 0.
        aveValues.setText("Avg Yrs Own: " + (numYearCount != 0 ? Math.round(totalNumYears / (double) numYearCount) : 0) + " Avg Trans. " + (salesPriceCount != 0 ? defaultFormat.format(totalSalesPrice / (double) salesPriceCount) : "0"));
    }


    /**
     * Gives the whole years since a date in MM/dd/yyyy form: elapsed milliseconds are cut to whole
     * days, divided by 365.0 and rounded. Example: 1000 days gives 2.74, returned as 3; 912 days
     * gives 2.499, returned as 2. Any parse failure is caught and 0 is returned, and a future date
     * gives a negative count.
     */
    public static int numOfYears(String saleDate) {
        // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over into
        // a later date instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date sale;
        int years = 0;
        try {
            sale = dateFormat.parse(saleDate);
            Date today = new Date();
            long diff = today.getTime() - sale.getTime();

            // 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int, and the long division drops
            // any part day.
            long days = diff / (1000 * 60 * 60 * 24);
            double totalyears = days / 365.0;
            Log.d("years: ", String.valueOf(totalyears));
            years = (int) Math.round(totalyears);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return years;
    }

    /**
     * Grays out records whose visibility is "false", using the gray image chosen in addMapPoints;
     * other markers keep their current icon. It walks the static mapFragment's map, then recounts
     * with this instance's fList.
     */
    public void updateMapMarker() {
        for (Map.Entry<Marker, FarmPropertyInfo> entry : mapFragment.markerInfo.entrySet()) {
            Marker mark = entry.getKey();
            FarmPropertyInfo fp = entry.getValue();
            if (fp.getVisibility().equals("false")) {
                mark.setIcon(BitmapDescriptorFactory.fromResource(fp.getGrayImage()));
            }
        }
        fList();
    }
}
