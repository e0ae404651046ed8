/*
 * Lets the user outline a farm area on a map, either by dragging a finger to draw free strokes
 * (shapeType "draw") or by tapping corners to build polygons, and hands the result to CreateFarm
 * or FarmFilterActivity. onCreate reads the intent and asks for the map, and onMapReady wires the
 * touch overlay, map-click, marker-click and marker-drag handlers for the chosen mode and redraws
 * any shapes handed back. Shared lists hold the geometry: allPoints with startEndPoints index
 * ranges for touch strokes, listOfStrokes for strokes or rings, and listOfPolygon with
 * listOfPolylines as the drawn objects matching each ring by position. Before leaving,
 * readyForIntent closes each ring or turns unconverted strokes into buffered outline polygons and
 * reads a state from a reverse-geocoded address. shapeExist takes the lists back when a screen
 * returns, and onMapReady strips the closing points again.
 */
package com.ralberex.ryann.equitytitle;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own OnMapReadyCallback, so every getMapAsync(this) call lands in onMapReady,
 * which can run several times in one session and adds its listeners and shapes again each time.
 */
public class WalkingFarmMap extends FragmentActivity implements OnMapReadyCallback {

    /**
     * shapeType holds the intent's "shapeType" extra once the map is ready; liveMap holds the
     * "liveMap" extra as text, and only the value "true" switches on the live-map paths.
     */
    private String shapeType, liveMap="false";
	private GoogleMap map;
	/**
	 * Place search box; its selection listener is attached only in onMapReady, once location
	 * permission is granted.
	 */
	private AutocompleteSupportFragment search;
	private String searchValue = null;

	private Button draw, move, undo, clear, filter;
	private Geocoder geocoder;
	private ImageView transparentImageView;
	/**
	 * Set when a drawn stroke is closed into a polygon, and carried in and out through the
	 * "converted" extra. While true, readyForIntent only closes each list instead of building
	 * outlines, and shapeExist takes the serialized list back.
	 */
	private boolean converted = false;

    /**
     * Last touch position in map coordinates, written by the touch listener before each event is
     * handled.
     */
    private double latitude, longitude;

	/**
	 * Every point of every touch stroke in order, plus the corners of rings closed by marker
	 * click. startEndPoints entries index into this list, so it may only be trimmed from the end,
	 * as undo does.
	 */
	private ArrayList<LatLng> allPoints;
	/**
	 * One start and end index pair per finished touch stroke, in stroke order; undo pops the last
	 * one.
	 */
	private ArrayList<PointIndexes> startEndPoints;
	/**
	 * In draw mode one point list per touch stroke; in shape mode one ring of corners per closed
	 * polygon, held without a repeated first point. readyForIntent turns it into the closed lists
	 * that other screens receive.
	 */
	private ArrayList<ArrayList<LatLng>> listOfStrokes;
	/**
	 * After readyForIntent runs on an unconverted draw farm this is the same list object as
	 * listOfStrokes, not a copy.
	 */
	private ArrayList<ArrayList<LatLng>> bufferedStrokes;
	private ArrayList<LatLng> stroke;
	/**
	 * Index pair of the stroke in progress, created on ACTION_DOWN and stored on ACTION_UP.
	 */
	private PointIndexes newIndex;
	/**
	 * True while gestures move the map; false while touches draw strokes or map clicks add
	 * corners.
	 */
	private Boolean bIsMapMovable;
	/**
	 * Keeps onResume from allocating the working lists more than once; set at the first resume, or
	 * up front in onCreate when opened from the live map.
	 */
	private Boolean shouldExecuteOnResume;

	/**
	 * propState and userState are two-character pieces read from reverse-geocoded addresses,
	 * propState from the drawn shape and userState from the device location. filterResult is the
	 * filter text from FarmFilterActivity, empty when there is none.
	 */
	private String propState, userState="", filterResult;
	private LatLng searchLatLng;

    // ids for markers
    private int markerCount = 0;
    /**
     * Counted from 1 and written into marker titles as "P<polygonID>_<corner>"; the drag handlers
     * subtract 1 to reach listOfPolygon, listOfStrokes and listOfPolylines, so all three must keep
     * the same order.
     */
    private int polygonID = 0;
    /**
     * Corners of the ring still being placed by map clicks, before it is closed.
     */
    private ArrayList<LatLng> polygonPoints = new ArrayList<LatLng>();
    /**
     * One drawn polygon per ring, matching listOfStrokes and listOfPolylines by position in shape
     * mode.
     */
    private ArrayList<Polygon> listOfPolygon;
    private ArrayList<Polygon> listOfPolygon1;
    /**
     * Edges of the ring being built; entry k joins corner k and corner k+1, and once the ring is
     * closed the last entry joins the last corner to the first.
     */
    private ArrayList<Polyline> polylines;
    private Polyline polyline;
    /**
     * One edge list per polygon, in the same order as listOfPolygon.
     */
    private ArrayList<ArrayList<Polyline>> listOfPolylines;
    private Polygon polygon;
    private FragmentActivity myContext;

    private LocationManager locationManager;
    private Criteria criteria;
    private Location location;
    /**
     * True while the permission dialog started in onCreate is open; onMapReady then neither sets
     * up the map nor finishes the screen.
     */
    private boolean askingPermission = false;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        shouldExecuteOnResume = false;
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        location = null;

		bIsMapMovable = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking_farm_map);

        toolbar = findViewById(R.id.toolBar);
        TextView navigation = (TextView) findViewById(R.id.toolbarName);
        // getExtras() is read without a null check, so this screen must be started with extras;
        // "draw" gives the walking-farm title and any other value the polygon title.
        String farmType = getIntent().getExtras().getString("shapeType");
        if(farmType.equals("draw"))
            navigation.setText("New Walking Farm");
        else
            navigation.setText("New Polygon Farm");

        //set google places
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        }
        search = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        draw = (Button) findViewById(R.id.draw);
		move = (Button) findViewById(R.id.move);
		undo = (Button) findViewById(R.id.undo);
		clear = (Button) findViewById(R.id.clear);
		filter = (Button) findViewById(R.id.filter);
		// Move starts highlighted because bIsMapMovable starts true.
		move.setBackgroundColor(ContextCompat.getColor(this, R.color.selectedYellow));
		geocoder = new Geocoder(this);
		transparentImageView = (ImageView) findViewById(R.id.transparent_image);

		// From the live map shapeExist below asks for the map; a second request would run
		// onMapReady twice, and each run drops the shape's last point.
		if (!"true".equals(getIntent().getExtras().getString("liveMap")))
			setUpMapIfNeeded();
		// An empty string means no filter is set; onActivityResult replaces it with the filter
		// screen's answer.
		filterResult = "";
		liveMap = getIntent().getExtras().getString("liveMap");

		// when opened from the live map, load the shapes passed in
		if(liveMap != null ){
		    if(liveMap.equals("true")) {
                shouldExecuteOnResume = true;
                shapeExist(this.getIntent());
            }
        }

		//checking permission for android 6.0 and above at run time
        if (ContextCompat.checkSelfPermission(WalkingFarmMap.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. A map that comes first waits for the answer, and
            // onRequestPermissionsResult then runs onMapReady again, which closes the screen if
            // permission is still not granted.
            askingPermission = true;
            // This request code 1 belongs to the permission callback and is separate from the
            // activity request codes handled in onActivityResult.
            ActivityCompat.requestPermissions(WalkingFarmMap.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A map that came while the dialog was open was left waiting: it is set up now, or the
        // screen closes. A map already set up (that resets askingPermission) is left alone.
        boolean mapWaiting = askingPermission && map != null;
        askingPermission = false;
        if (mapWaiting)
            onMapReady(map);
    }

	@Override
	public void onResume() {
        super.onResume();
        // Runs only while the filter button reads "Filter-Off". The first time listOfStrokes is
        // null and shouldExecuteOnResume is false, it creates the working lists that onMapReady
        // and the handlers read; with shouldExecuteOnResume already true, a still-null list only
        // wipes the map.
        if(filter.getText().equals("Filter-Off")) {
            if(listOfStrokes == null) {
                if (shouldExecuteOnResume) {
                    if(map!=null)
                        map.clear();
                } else {
                    shouldExecuteOnResume = true;
                    allPoints = new ArrayList<LatLng>();
                    startEndPoints = new ArrayList<PointIndexes>();
                    listOfStrokes = new ArrayList<ArrayList<LatLng>>();
                    polylines = new ArrayList<Polyline>();
                    listOfPolygon = new ArrayList<Polygon>();
                    listOfPolylines = new ArrayList<ArrayList<Polyline>>();
                }
            }
        }
    }

	/**
	 * onMapReady arrives later through this activity as the callback, not during this call.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
        if (map == null){
            Log.d("MyMap", "setUpMapIfNeeded");
            ((MapFragment) getFragmentManager().findFragmentById(R.id.walking_map)).getMapAsync(this);
        }
	}

	// results from CreateFarm and FarmFilterActivity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the CreateFarm screen started by getCount, and request 2 is the
		// FarmFilterActivity started by filter.
		if (requestCode == 1 && resultCode == RESULT_OK) {
		    shapeExist(data);
		}
		if(requestCode == 2 && resultCode == RESULT_OK){
            // An empty filter string sets the button back to "Filter-Off", the text onResume tests
            // before touching the lists.
            filterResult = data.getStringExtra("filters");
            if(filterResult.equals(""))
                filter.setText("Filter-Off");
            else
                filter.setText("Filter-On");
			shapeExist(data);
		}

	}

	/**
	 * Reloads listOfStrokes from a returning intent and asks for the map again, which runs
	 * onMapReady and redraws. A null farmtype gives an empty list, and 'shape' or converted takes
	 * the serialized list. Any other type reuses bufferedStrokes as readyForIntent left it.
	 */
	public void shapeExist(Intent data){
        String farmType = data.getStringExtra("farmtype");
        // The current value is the default, so an intent without the extra leaves converted
        // unchanged.
        converted = data.getBooleanExtra("converted", converted);
        // The shape redraw in onMapReady calls liveMap.equals, so null becomes "false" here.
        if(liveMap == null)
            liveMap = "false";
        if(farmType == null)
            listOfStrokes = new ArrayList<ArrayList<LatLng>>();
        else if(farmType.equalsIgnoreCase("shape") || converted)
            listOfStrokes = (ArrayList<ArrayList<LatLng>>) data.getSerializableExtra("listOfStrokes");
        else
            listOfStrokes = bufferedStrokes;
        // onMapReady rebuilds the drawn objects, so their lists restart empty. startEndPoints and
        // allPoints are kept so undo still has its indexes; opened from the live map, where
        // onResume creates neither, they start empty here.
        polylines = new ArrayList<Polyline>();
        listOfPolygon = new ArrayList<Polygon>();
        listOfPolylines = new ArrayList<ArrayList<Polyline>>();

        if(startEndPoints == null)
            startEndPoints = new ArrayList<PointIndexes>();
        if(allPoints == null)
            allPoints = new ArrayList<LatLng>();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.walking_map);
		// Asked even when the map already exists, so onMapReady runs again and rebuilds the view
		// from listOfStrokes.
		mapFragment.getMapAsync(this);
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        // Each run keeps the newest map and re-adds listeners and shapes over the current lists.
        map = googleMap;

        // A marker titled "Marker" at latitude 0, longitude 0 is added on every run; the paths
        // below that call map.clear remove it again.
        map.addMarker(new MarkerOptions()
                .position(new LatLng(0, 0))
                .title("Marker"));

        // Everything below needs coarse location granted; otherwise the screen shows a message and
        // finishes, unless the permission dialog is still open.
        if(ContextCompat.checkSelfPermission(WalkingFarmMap.this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED && map !=null) {
            // Cleared so onRequestPermissionsResult does not run this method a second time for a
            // map already set up.
            askingPermission = false;
            try {
                // Visualize current position with a small blue circle
                map.setMyLocationEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // With enabledOnly false the best provider is picked even when it is switched off,
                // and the last known fix may be null; the steps below check for null before using
                // it.
                location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            }
            catch (SecurityException se) {
                se.printStackTrace();
            }

            //checking on the shape provided
            shapeType = getIntent().getStringExtra("shapeType");
            // Any shapeType other than "draw" takes the corner-placing path further down.
            if (shapeType.equalsIgnoreCase("draw")) {
                if (!listOfStrokes.isEmpty()) {
                    for (int i = 0; i < listOfStrokes.size(); i++) {
                        // drop the closing point that was appended before leaving this screen
                        int indexSize = listOfStrokes.get(i).size();
                        listOfStrokes.get(i).remove(indexSize-1);
                        Draw_Map(i);
                    }
                }
                // The transparent image sits over the map; while drawing it consumes every touch
                // and converts it to map coordinates, and in move mode it returns false, leaving
                // the event unhandled.
                transparentImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (!bIsMapMovable) {
                            float touchPointX = event.getX();
                            float touchPointY = event.getY();
                            int x = Math.round(touchPointX);
                            int y = Math.round(touchPointY);
                            Point point = new Point(x, y);
                            // The projection converts screen pixels to a LatLng at the current
                            // camera, so the same finger path covers a different ground area at a
                            // different zoom.
                            LatLng touchPoint = map.getProjection().fromScreenLocation(point);
                            latitude = touchPoint.latitude;
                            longitude = touchPoint.longitude;

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // The stroke's start index is the position of its first point
                                    // in allPoints; with 10 points already stored, the new stroke
                                    // starts at 10.
                                    newIndex = new PointIndexes();
                                    stroke = new ArrayList<>();
                                    stroke.add(new LatLng(latitude, longitude));
                                    allPoints.add(new LatLng(latitude, longitude));
                                    newIndex.setStart(allPoints.size() - 1);
                                    Log.d("ACTION_DOWN called", "");
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    stroke.add(new LatLng(latitude, longitude));
                                    allPoints.add(new LatLng(latitude, longitude));
                                    // Each move adds one more polyline for the whole stroke so
                                    // far, on top of the earlier ones.
                                    drawPoint();
                                    Log.d("ACTION_MOVE called", "");
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // The end index is inclusive: a DOWN and two MOVEs after 10
                                    // stored points give the pair 10 to 12.
                                    newIndex.setEnd(allPoints.size() - 1);
                                    listOfStrokes.add(stroke);
                                    startEndPoints.add(newIndex);
                                    //conditions
                                    boolean hasIntersect = false;
                                    int indexStart = 0;
                                    int indexEnd = 0;
                                    // Only the first stroke is tested for closing, so a later
                                    // stroke is never turned into a polygon here.
                                    LatLng start = listOfStrokes.get(0).get(0);
                                    LatLng end = listOfStrokes.get(0).get(listOfStrokes.get(0).size() - 1);
                                    // Gap in km between where the first stroke began and where it
                                    // ended.
                                    double distanceInKM = getDistanceFromLatLonInKm(end.latitude, end.longitude, start.latitude, start.longitude);
                                    //Intersect
                                    double lineDistance = 0;
                                    // Each segment i to i+1 is checked against segments j to j-1,
                                    // walked from the end, with j kept above 2. Segments that share
                                    // a point with it (j from i to i+2) meet only there and are
                                    // passed over. The break leaves only the inner loop, so the
                                    // last i that finds a crossing decides indexStart and indexEnd.
                                    for (int i = 0; i < listOfStrokes.get(0).size() - 1; i++) {
                                        LatLng s1 = listOfStrokes.get(0).get(i);
                                        LatLng e1 = listOfStrokes.get(0).get(i + 1);
                                        // lineDistance sums the length of the first stroke segment
                                        // by segment.
                                        lineDistance += getDistanceFromLatLonInKm(s1.latitude, s1.longitude, e1.latitude, e1.longitude);
                                        for (int j = listOfStrokes.get(0).size() - 1; j > 2; j--) {
                                            LatLng s2 = listOfStrokes.get(0).get(j);
                                            LatLng e2 = listOfStrokes.get(0).get(j - 1);
                                            if ((j < i || j > i + 2) && pointsIntersects(s1.latitude, s1.longitude, e1.latitude, e1.longitude, s2.latitude, s2.longitude, e2.latitude, e2.longitude)) {
                                                hasIntersect = true;
                                                if (j < i) {
                                                    indexStart = i;
                                                } else {
                                                    indexStart = j - 2;
                                                }
                                                if (i > j) {
                                                    indexEnd = j;
                                                } else {
                                                    indexEnd = i + 2;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // Walking backwards keeps lower indexes valid while removing.
                                    // Points after indexStart and points before indexEnd are
                                    // dropped. indexStart comes from the later of the two crossing
                                    // segments and indexEnd from the earlier, so no point is in
                                    // both ranges. A crossing that leaves indexStart at 0 trims
                                    // nothing.
                                    if (indexStart > 0) {
                                        for (int i = listOfStrokes.get(0).size() - 1; i >= 0; i--) {
                                            if (i > indexStart) {
                                                listOfStrokes.get(0).remove(i);
                                            }
                                            if (i < indexEnd) {
                                                listOfStrokes.get(0).remove(i);
                                            }
                                        }
                                    }
                                    // The first stroke becomes a polygon when it crosses itself,
                                    // or when it runs longer than 0.9 km and ends within 0.09 km
                                    // (90 m) of its start. map.clear removes every stroke's
                                    // polylines, so afterwards only that polygon is shown.
                                    if (hasIntersect || ((lineDistance > 0.9) && (distanceInKM < 0.09))) {
                                        map.clear();
                                        polygon = map.addPolygon(new PolygonOptions()
                                                .addAll(listOfStrokes.get(0))
                                                .fillColor(ContextCompat.getColor(getApplicationContext(), R.color.polygonBlue))
                                                .strokeColor(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange))
                                                .strokeWidth(10)
                                                .clickable(true));
                                        // From now on readyForIntent sends the lists closed as
                                        // they are instead of building outlines.
                                        converted = true;
                                    } else {
                                        // Otherwise only the newest stroke is drawn again as one
                                        // polyline.
                                        Draw_Map(listOfStrokes.size() - 1);
                                    }
                                    Log.d("ACTION_UP called", "");
                                    break;
                            }
                            // Consuming the event keeps the map from panning while drawing.
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
            else {
                // Shapes coming back from another screen carry a repeated first point. Markers go
                // on all but the last element (the same object as the first), each with the edge
                // to the next point in the polygon's own polylines list, and that element is
                // removed afterwards. IDs restart at 1 so titles match list positions.
                if(!listOfStrokes.isEmpty()){
                    // Clears the map before redrawing all rings, which also removes the marker
                    // added at the start of this method.
                    map.clear();
                    markerCount = 0;
                    polygonID = 0;
                    for (int i = 0; i < listOfStrokes.size(); i++) {
                        // Index of the repeated closing point, which is also the number of real
                        // corners.
                        int size = listOfStrokes.get(i).size()-1;
                        // polygonPoints is the stored ring itself, not a copy, so the removal
                        // below changes listOfStrokes too.
                        polygonPoints = listOfStrokes.get(i);
                        polylines = new ArrayList<Polyline>();
                        // The first ring gets polygonID 1 and markers P1_1 to P1_n, the next ring
                        // 2, and so on.
                        polygonID +=1;
                        for (LatLng point : polygonPoints) {
                            if (markerCount < size) {
                                markerCount += 1;
                                this.map.addMarker(new MarkerOptions().position(point).draggable(true)
                                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                        .draggable(true)
                                        .title("P" + String.valueOf(polygonID) + "_" + String.valueOf(markerCount)));
                                // markerCount was just raised, so it indexes the following point;
                                // for the last corner that is the closing point. A ring of 4
                                // corners plus the closing point gives size 4, markers P1_1 to
                                // P1_4 and edges 0-1, 1-2, 2-3 and 3-4, point 4 being the first
                                // corner again.
                                polyline = map.addPolyline(new PolylineOptions()
                                        .add(point, polygonPoints.get(markerCount)).width(8)
                                        .color(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange)));
                                polylines.add(polyline);
                            }
                            // From the live map the camera moves to the ring's first corner, zoom
                            // 13 then 15, once for every point of the ring.
                            if(liveMap.equals("true")) {
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(polygonPoints.get(0).latitude, polygonPoints.get(0).longitude), 13));
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(new LatLng(polygonPoints.get(0).latitude, polygonPoints.get(0).longitude))
                                        .zoom(15)
                                        .build();
                                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                // With no last known location there is no state of the user to read.
                                if (location != null) {
                                    try {
                                        Address address = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);
                                        String[] addressArray = address.getAddressLine(0).split(",");
                                        // The state is the first two characters of the
                                        // next-to-last comma part of the address line; a line
                                        // shaped "street, city, ST 12345, country" gives "ST".
                                        userState = addressArray[addressArray.length - 2].trim().substring(0,2);
                                        Log.d("for polygone ", address.toString());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Once markers and edges are placed, the closing point is dropped, so the
                        // ring and the polygon built from it hold each corner once.
                        listOfStrokes.get(i).remove(size);
                        markerCount = 0;
                        polygon = map.addPolygon(new PolygonOptions()
                                .addAll(polygonPoints)
                                .fillColor(ContextCompat.getColor(getApplicationContext(), R.color.polygonBlue))
                                .strokeColor(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange))
                                .strokeWidth(8)
                                .clickable(true));
                        listOfPolygon.add(polygon);
                        listOfPolylines.add(polylines);
                        // Called after each ring; each call replaces the listener with an
                        // equivalent one.
                        setDragListener(true);
                    }
                    // Fresh lists, so later clicks or undo do not change the last stored ring.
                    polygonPoints = new ArrayList<LatLng>();
                    polylines = new ArrayList<Polyline>();
                }
                else {
                    // Set only when no rings came back; it adds corners only while drawing is on.
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override public void onMapClick(LatLng point) {
                            // The new point's position in the ring, counted from 1. It feeds the
                            // marker title that the drag handlers parse.
                            markerCount = polygonPoints.size() + 1;

                            if (!bIsMapMovable) {
                                // The first point of a new polygon gets a blue, non-draggable
                                // marker, and the drag listener is removed, so vertices cannot be
                                // dragged until the ring is closed. polygonID is the new polygon's
                                // place in listOfPolygon, counted from 1, even after its first
                                // corner was placed and undone.
                                if(polygonPoints.isEmpty()) {
                                    map.setOnMarkerDragListener(null);
                                    setDragListener(false);
                                    polygonID = listOfPolygon.size() + 1;
                                    map.addMarker(new MarkerOptions().position(point)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                                            .title("P"+String.valueOf(polygonID)+"_"+String.valueOf(markerCount)));
                                }
                                else {
                                    map.addMarker(new MarkerOptions().position(point)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                            .draggable(true)
                                            .title("P"+String.valueOf(polygonID)+"_"+String.valueOf(markerCount)));
                                }
                                // Added after the marker, so the point's index in polygonPoints is
                                // its title number minus 1.
                                polygonPoints.add(point);

                                // Registered again on every click. Only a click on a marker
                                // exactly at the first corner closes the ring, and returning true
                                // keeps the map's default marker-click behaviour from running.
                                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override public boolean onMarkerClick(Marker marker) {
                                        if (marker.getPosition().latitude == polygonPoints.get(0).latitude
                                                && marker.getPosition().longitude == polygonPoints.get(0).longitude) {
                                            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                            marker.setDraggable(true);

                                            // The closing edge, from the last corner to the first,
                                            // becomes the last entry of polylines.
                                            polyline = map.addPolyline(new PolylineOptions()
                                                    .add(polygonPoints.get(polygonPoints.size() - 1), polygonPoints.get(0)).width(8)
                                                    .color(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange)));
                                            polylines.add(polyline);

                                            // The stroke is a copy of the corners, so resetting
                                            // polygonPoints below does not empty it.
                                            stroke = new ArrayList<>();

                                            for (int i = 0; i < polygonPoints.size(); i++) {
                                                stroke.add(polygonPoints.get(i));
                                                // These corners go into allPoints without a
                                                // startEndPoints entry, so undo's index ranges never
                                                // cover them.
                                                allPoints.add(polygonPoints.get(i));
                                            }
                                            listOfStrokes.add(stroke);

                                            polygon = map.addPolygon(new PolygonOptions()
                                                    .addAll(polygonPoints)
                                                    .fillColor(ContextCompat.getColor(getApplicationContext(), R.color.polygonBlue))
                                                    .strokeColor(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange))
                                                    .strokeWidth(5)
                                                    .clickable(true));
                                            listOfPolygon.add(polygon);
                                            listOfPolylines.add(polylines);

                                            polygonPoints = new ArrayList<LatLng>();
                                            polylines = new ArrayList<Polyline>();
                                            // The next ring's marker titles restart from corner 1.
                                            markerCount = 0;
                                            setDragListener(true);
                                        }
                                        return true;
                                    }
                                });
                                // From the second corner on, each click adds the edge between the
                                // new corner and the one before it, so entry k joins corners k and
                                // k+1.
                                if (polygonPoints.size() >= 2) {
                                    polyline = map.addPolyline(new PolylineOptions()
                                            .add(polygonPoints.get(polygonPoints.size() - 1), polygonPoints.get(polygonPoints.size() - 2))
                                            .width(8)
                                            .color(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange))
                                            .clickable(true));
                                    polylines.add(polyline);
                                }
                            }
                        }
                    });
                }
            }

			// Specify the types of place data to return.
			search.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG));


			// Set up a PlaceSelectionListener to handle the response.
			search.setOnPlaceSelectedListener(new PlaceSelectionListener() {
				public static final String TAG = "Autocomplete";
				@Override
				public void onPlaceSelected(Place place) {
					Log.i(TAG, "Place: " + place.getName());
					Log.i(TAG, "Points: " + place.getLatLng());
					searchValue = place.getAddress().toString();
					searchLatLng = place.getLatLng();
					// changeLocation looks up the address text and can replace searchLatLng with
					// the geocoder's first match before displayMarker uses it.
					changeLocation();
					hideKeyboard();
					// displayMarker clears the map, so drawn shapes leave the view while the lists
					// still hold them.
					displayMarker(searchLatLng);
				}

				@Override
				public void onError(Status status) {
					Log.i(TAG, "An error occurred: " + status);
				}
			});

			// Centres on the device only when no shapes were loaded, animating to zoom 13 and then
			// 18.
			if (location != null && listOfStrokes.isEmpty()) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(location.getLatitude(), location.getLongitude()))
						.zoom(18)
						.build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	            try {
	                Address address = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);
	                String[] addressArray = address.getAddressLine(0).split(",");
	                userState = addressArray[addressArray.length - 2].trim().substring(0,2);
					Log.d("for polygone ", address.toString());
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }

		}
		else if(!askingPermission){
            // Reached when permission is missing and no permission dialog is pending.
            if(map == null)
                Toast.makeText(WalkingFarmMap.this, "Map came back null. Please contact us", Toast.LENGTH_SHORT).show();
        	else
				Toast.makeText(WalkingFarmMap.this, "GPS Permissions is needed to use this feature", Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    /**
     * With false nothing happens; the one caller that passes false clears the listener itself just
     * before.
     */
    private void setDragListener(Boolean draggable) {
        if (draggable) {
            map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override public void onMarkerDragStart(Marker marker) {
                    if(listOfPolygon.isEmpty())
                        Toast.makeText(getApplicationContext(), "can not resize the marker until polygon is finished!!", Toast.LENGTH_SHORT).show();
                    else {
                        int nextIndex, previousIndex;
                        // A title "P2_3" gives index 1 (polygon) and pointIndex 2 (corner), both
                        // counted from 0.
                        String pmID[] = marker.getTitle().split("_");
                        int index = Integer.valueOf(pmID[0].replace("P", ""))-1;
                        int pointIndex = Integer.valueOf(pmID[1])-1;
                        // The polygon stays hidden during the drag; only its two edges follow the
                        // marker until the drop.
                        listOfPolygon.get(index).setVisible(false);
                        int polysize = listOfStrokes.get(index).size();
                        // Corner 0's previous edge is the closing edge stored last, and the last
                        // corner's next corner is 0; with 4 corners, dragging corner 0 uses edges
                        // 3 and 0, and dragging corner 3 uses edges 2 and 3.
                        if(pointIndex == 0){
                            previousIndex = polysize-1;
                            nextIndex = 1;
                            pointIndex = 0;
                        }
                        else if(pointIndex == polysize-1){
                            nextIndex = 0;
                            previousIndex = pointIndex-1;
                        }
                        else {
                            previousIndex = pointIndex-1;
                            nextIndex = pointIndex+1;
                        }
                        ArrayList<LatLng>previousEdgePoints = new ArrayList<LatLng>();
                        previousEdgePoints.add(marker.getPosition());
                        previousEdgePoints.add(listOfStrokes.get(index).get(previousIndex));
                        // The previous edge is entry previousIndex and the next edge is entry
                        // pointIndex, matching the order in which the click and redraw paths fill
                        // each edge list.
                        listOfPolylines.get(index).get(previousIndex).setPoints(previousEdgePoints);
                        ArrayList<LatLng>nextEdgePoints = new ArrayList<LatLng>();
                        nextEdgePoints.add(marker.getPosition());
                        nextEdgePoints.add(listOfStrokes.get(index).get(nextIndex));
                        listOfPolylines.get(index).get(pointIndex).setPoints(nextEdgePoints);
                    }
                }

                // Runs the same edge update as the drag start on every drag step.
                @Override public void onMarkerDrag(Marker marker) {
                    int nextIndex, previousIndex;
                    Log.d("Marker ID", marker.getTitle());
                    String pmID[] = marker.getTitle().split("_");
                    int index = Integer.valueOf(pmID[0].replace("P", ""))-1;
                    int pointIndex = Integer.valueOf(pmID[1])-1;
                    listOfPolygon.get(index).setVisible(false);
                    int polysize = listOfStrokes.get(index).size();
                    if(pointIndex == 0){
                        previousIndex = polysize-1;
                        nextIndex = 1;
                        pointIndex = 0;
                    }
                    else if(pointIndex == polysize-1){
                        nextIndex = 0;
                        previousIndex = pointIndex-1;
                    }
                    else {
                        previousIndex = pointIndex-1;
                        nextIndex = pointIndex+1;
                    }
                    ArrayList<LatLng>previousEdgePoints = new ArrayList<LatLng>();
                    previousEdgePoints.add(marker.getPosition());
                    previousEdgePoints.add(listOfStrokes.get(index).get(previousIndex));
                    listOfPolylines.get(index).get(previousIndex).setPoints(previousEdgePoints);
                    ArrayList<LatLng>nextEdgePoints = new ArrayList<LatLng>();
                    nextEdgePoints.add(marker.getPosition());
                    nextEdgePoints.add(listOfStrokes.get(index).get(nextIndex));
                    listOfPolylines.get(index).get(pointIndex).setPoints(nextEdgePoints);
                }

                @Override public void onMarkerDragEnd(Marker marker) {
                    Log.d("stop moving", marker.getId());
                    String [] pmID = marker.getTitle().split("_");
                    int index = Integer.valueOf(pmID[0].replace("P", ""))-1;
                    int pointIndex = Integer.valueOf(pmID[1])-1;
                    // On drop only the ring and the polygon change; markers and edges stay where
                    // the drag left them.
                    listOfStrokes.get(index).set(pointIndex, marker.getPosition());
                    listOfPolygon.get(index).setVisible(true);
                    listOfPolygon.get(index).setPoints(listOfStrokes.get(index));
                }
            });
        }

    }


    /**
     * One clickable edge of width 8 in the polyline colour; undo uses it to rebuild edges.
     */
    private Polyline drawPolyline(LatLng startPoint, LatLng endPoint) {
        return map.addPolyline(new PolylineOptions()
                .add(startPoint, endPoint)
                .width(8)
				.color(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange))
				.clickable(true));
    }

	/**
	 * Haversine great-circle distance on a sphere of radius 6371 km; two points 0.001 degrees of
	 * latitude apart give about 0.111 km.
	 */
	private double getDistanceFromLatLonInKm(double lat1,double lon1,double lat2,double lon2) {
		int R = 6371; // Radius of the earth in km
		double dLat = deg2rad(lat2-lat1);  // deg2rad below
		double dLon = deg2rad(lon2-lon1);
		double a =
				Math.sin(dLat/2) * Math.sin(dLat/2) +
						Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
								Math.sin(dLon/2) * Math.sin(dLon/2)
				;
		// c is the central angle between the points, in radians.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double d = R * c; // Distance in km
		return d;
	}

	private double deg2rad(double deg) {
		return deg * (Math.PI/180);
	}

	/**
	 * Treats latitude as x and longitude as y, so the test works on a flat plane. It finds where
	 * the infinite lines AB and CD meet, then needs that point inside the coordinate ranges of
	 * both segments. A(0,0), B(2,2), C(0,2), D(2,0) give m1 0, m2 -4, denominator -8 and crossing
	 * (1,1), inside both ranges, so the result is true.
	 */
	private boolean pointsIntersects(double lat1,double lng1,double lat2,double lng2,double lat3,double lng3,double lat4,double lng4) {
		double Ax = lat1;
		double Ay = lng1;
		double Bx = lat2;
		double By = lng2;
		double Cx = lat3;
		double Cy = lng3;
		double Dx = lat4;
		double Dy = lng4;

		// m1 and m2 are the 2D cross products of each segment's two endpoints.
		double m1 = Ax*By - Ay*Bx;
		double m2 = Cx*Dy - Cy*Dx;

		double Ix = 0;
		double Iy = 0;

		// Parallel lines make the denominator zero; the result is NaN or infinity, and infinity
		// fails the range checks below.
		Ix = (((Cx - Dx) * m1) - ((Ax - Bx) * m2)) / ((Ax - Bx) * (Cy - Dy) - (Cx - Dx) * (Ay - By));
		Iy = (((Cy - Dy) * m1) - ((Ay - By) * m2)) / ((Ax - Bx) * (Cy - Dy) - (Cx - Dx) * (Ay - By));

		if (Double.isNaN(Ix) || Double.isNaN(Iy)) {
			return false; // no single intersection point
		} else {
			// The checks are inclusive, so segments that only touch at an endpoint also count as
			// crossing.
			if (Ax >= Bx) {
				if (!(Bx <= Ix && Ix <= Ax)) { return false; } // out of bounds Ix
			} else {
				if (!(Ax <= Ix && Ix <= Bx)) { return false; } // out of bounds Ix
			}

			if (Ay >= By) {
				if (!(By <= Iy && Iy <= Ay)) { return false; } // out of bounds Iy
			} else {
				if (!(Ay <= Iy && Iy <= By)) { return false; } // out of bounds Iy
			}

			if (Cx >= Dx) {
				if (!(Dx <= Ix && Ix <= Cx)) { return false; } // out of bounds Ix
			} else {
				if (!(Cx <= Ix && Ix <= Dx)) { return false; } // out of bounds Ix
			}

			if (Cy >= Dy) {
				if (!(Dy <= Iy && Iy <= Cy)) { return false; } // out of bounds Iy
			} else {
				if (!(Cy <= Iy && Iy <= Dy)) { return false; } // out of bounds Iy
			}
		}
		return true;
	}

    /**
     * Each call adds a new polyline for the stroke in progress and leaves the earlier ones on the
     * map.
     */
    public void drawPoint(){
        PolylineOptions options = new PolylineOptions();
        options.color(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange));
        options.width(10);
        map.addPolyline(options.addAll(stroke));
    }

	/**
	 * Draws listOfStrokes entry count as an open polyline of width 10.
	 */
	public void Draw_Map(int count) {
		PolylineOptions options = new PolylineOptions();
		options.addAll(listOfStrokes.get(count));
		options.color(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange));
		options.width(10);
		map.addPolyline(options);

	}



	private void hideKeyboard(){
		View view = this.getCurrentFocus();
		if(view != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	//Method to update location based on what user types
	private void changeLocation() {
		try{
			// Up to five matches are asked for and only the first is used; an empty list throws,
			// and the catch below leaves the camera where it was.
			List<Address> addressList = geocoder.getFromLocationName(searchValue, 5);
			if(addressList==null)
				return;

			Address address = addressList.get(0);
			double lat = address.getLatitude();
			double longt = address.getLongitude();
			searchLatLng = new LatLng(lat, longt);
			// Two animations in a row, ending on the match at zoom 17.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 13));
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(address.getLatitude(), address.getLongitude()))
					.zoom(17)
					.build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scroll and rotate gestures stop, and with bIsMapMovable false the touch overlay draws and
	 * map clicks add corners; zoom controls stay off in both modes.
	 */
	public void draw(View view) {
		if(bIsMapMovable) {
			bIsMapMovable = false;
			map.getUiSettings().setScrollGesturesEnabled(false);
			map.getUiSettings().setRotateGesturesEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(false);
			setButtonBackground(draw);
		}
	}

	/**
	 * Gestures move the map again, and the drawing handlers ignore input.
	 */
	public void move(View view) {
		if(!bIsMapMovable) {
			bIsMapMovable = true;
			map.getUiSettings().setScrollGesturesEnabled(true);
			map.getUiSettings().setRotateGesturesEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			setButtonBackground(move);
		}
	}

	public void undo(View view) {
		// -1 means there is no finished touch stroke to remove.
		int check = startEndPoints.size() - 1;
		if (check != -1) {
			PointIndexes points = startEndPoints.get(startEndPoints.size() - 1);
			int firstIndex = points.getStart();
			int lastIndex = points.getEnd();

			// Removing backwards keeps lower indexes unchanged; the pair 10 to 12 removes 12, 11
			// and then 10.
			for (int i = lastIndex; i >= firstIndex; i--) {
				allPoints.remove(i);
			}

			// Expects the last listOfStrokes entry to be the stroke matching the last
			// startEndPoints pair.
			listOfStrokes.remove(listOfStrokes.size() - 1);

			map.clear();

			// Each remaining stroke is drawn twice, giving two polylines on top of each other.
			for (int index = 0; index < listOfStrokes.size(); index++) {
				Draw_Map(index);

				Draw_Map(index);
			}

			startEndPoints.remove(startEndPoints.size() - 1);
		}

		// In shape mode only the pending, unclosed click points shrink. The map is cleared and
		// they come back as the map click placed them, with their edges drawn again. The closed
		// polygons come back first, as closing left them: red draggable corners, edge k from
		// corner k to k+1 in a new list of listOfPolylines, and the polygon itself.
		if(shapeType.equalsIgnoreCase("shape") && polygonPoints.size()>0){
            polygonPoints.remove(polygonPoints.size()-1);
            map.clear();
            polylines = new ArrayList<Polyline>();
            for(int k=0; k<listOfPolygon.size(); k++){
                ArrayList<LatLng> ring = listOfStrokes.get(k);
                ArrayList<Polyline> edges = new ArrayList<Polyline>();
                for(int m=0; m<ring.size(); m++){
                    map.addMarker(new MarkerOptions().position(ring.get(m))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                            .draggable(true)
                            .title("P"+String.valueOf(k + 1)+"_"+String.valueOf(m + 1)));
                    // The modulo wraps the last corner's edge back to corner 0; with 4 corners, m
                    // 3 joins corners 3 and 0.
                    edges.add(drawPolyline(ring.get(m), ring.get((m + 1) % ring.size())));
                }
                listOfPolylines.set(k, edges);
                listOfPolygon.set(k, map.addPolygon(new PolygonOptions()
                        .addAll(ring)
                        .fillColor(ContextCompat.getColor(getApplicationContext(), R.color.polygonBlue))
                        .strokeColor(ContextCompat.getColor(getApplicationContext(), R.color.polylineOrange))
                        .strokeWidth(5)
                        .clickable(true)));
            }
            for(int i=0; i<polygonPoints.size();i++){
                map.addMarker(new MarkerOptions().position(polygonPoints.get(i))
                        .icon(BitmapDescriptorFactory.defaultMarker(i == 0 ? 240 : BitmapDescriptorFactory.HUE_RED))
                        .draggable(i > 0)
                        .title("P"+String.valueOf(polygonID)+"_"+String.valueOf(i + 1)));
                if (i > 0) {
                    polylines.add(drawPolyline(polygonPoints.get(i), polygonPoints.get(i - 1)));
                }
            }
        }
	}

	/**
	 * Empties every working list, counter and the map; shapeType, liveMap, the filter and the
	 * states are left as they are.
	 */
	public void clear(View view) {
		allPoints.clear();
		listOfStrokes.clear();
		startEndPoints.clear();
		polygonPoints.clear();
		polylines = new ArrayList<Polyline>();
		listOfPolygon.clear();
		listOfPolylines.clear();
		polygonID = 0;
		markerCount = 0;
		converted = false;
		map.clear();
	}

	public void filter(View view) {
	    // readyForIntent runs first, so the lists sent are already closed or turned into outlines.
	    readyForIntent();
	    if(filter.getText().equals("Filter-On")) {
	        Intent result = new Intent(this, FarmFilterActivity.class);
	        // Only the Filter-On branch also sends the current filter text.
	        result.putExtra("filters", filterResult);
	        // Strokes and farmtype go only when something is drawn; an intent coming back without
	        // farmtype makes shapeExist start from an empty list.
	        if (!listOfStrokes.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("listOfStrokes", listOfStrokes);
                result.putExtras(bundle);
                result.putExtra("farmtype", shapeType);
            }
            startActivityForResult(result, 2);
        }
	    else{
            Intent result = new Intent(this, FarmFilterActivity.class);
            if (!listOfStrokes.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("listOfStrokes", listOfStrokes);
                result.putExtras(bundle);
                result.putExtra("farmtype", shapeType);
            }
            startActivityForResult(result, 2);
        }
    }

	/**
	 * Highlights the given button and clears draw, move, undo and clear; any other button changes
	 * nothing, and filter keeps its own colour.
	 */
	private void setButtonBackground(Button button) {
        if (button == draw) {
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.selectedYellow));
            move.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            undo.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            clear.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        } else if(button == move) {
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.selectedYellow));
            draw.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            undo.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            clear.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

	private void displayMarker(LatLng latLng) {
		if(map!=null)
			map.clear();
		try {
			Marker marker = map.addMarker(new MarkerOptions()
					.position(latLng));
			LatLng latlng = marker.getPosition();
			Geocoder geocoder = new Geocoder(getApplicationContext());
			List<Address> addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
			// An empty result leaves address null, the next line throws, and the catch shows
			// "Error finding property" after the marker was already placed.
			Address address = addresses.isEmpty() ? null : addresses.get(0);
			marker.setTitle(address.getAddressLine(0));
			marker.setSnippet("Click for more");
			marker.showInfoWindow();
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latlng.latitude, latlng.longitude), 13));
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latlng.latitude, latlng.longitude))
					.zoom(17)
					.build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		catch(Exception e){
			Toast.makeText(this, "Error finding property", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	public void goHome(View view) {
		Intent intent = new Intent(this, HomeMenu.class);
		// NEW_TASK with CLEAR_TASK starts HomeMenu in a fresh task, so this activity's task is
		// cleared.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

    public void readyForIntent(){
        // buffer is how far each outline side sits from the stroke, in degrees; pixeldistance is
        // the least spacing between kept outline points, also in degrees.
        double buffer = 0.00015, pixeldistance = 0.00025;
        if(shapeType.equals("draw") && !converted) {
            // bufferedStrokes becomes the same list object as listOfStrokes, so the clear below
            // empties listOfStrokes as well. The buffered outlines built next go into that shared
            // list, and shapeExist picks it up through bufferedStrokes when an unconverted draw
            // farm comes back.
            bufferedStrokes = listOfStrokes;
            bufferedStrokes.clear();
        }
        else
            for(int i=0; i<listOfStrokes.size(); i++){
                // The closing point repeats the first entry at the end; onMapReady and the shape
                // redraw remove it again.
                LatLng looppoint = listOfStrokes.get(i).get(0);
                listOfStrokes.get(i).add(looppoint);
            }
        // Outlines are built only for unconverted farms; in shape mode startEndPoints has entries
        // only if the touch handler added some, since it alone fills the list.
        if(!converted)
        for (int i = 0; i<startEndPoints.size(); i++) {
            PointIndexes points = startEndPoints.get(i);
            ArrayList<LatLng> topLatLngs = new ArrayList<>();
            ArrayList<LatLng> botLatLngs = new ArrayList<>();
            ArrayList<LatLng> finalPoints = new ArrayList<>();
            // k stops before end - 1, so the final segment adds no offset points. A stroke of
            // fewer than three points runs no iterations and leaves topLatLngs empty, and it is
            // left out below, as it has no outline.
            for (int k = points.getStart(); k < points.getEnd()-1; k++) {
                try {
                    // unit direction between consecutive points, scaled to the buffer width
                    double dLat = allPoints.get(k).latitude - allPoints.get(k + 1).latitude;
                    double dLon = allPoints.get(k).longitude - allPoints.get(k + 1).longitude;
                    double dist = Math.sqrt(dLat * dLat + dLon * dLon);
                    double latOffset = dLat / dist * buffer;
                    double lonOffset = dLon / dist * buffer;

                    // points shifted to either side of the line
                    LatLng polytop = new LatLng(allPoints.get(k).latitude + lonOffset, allPoints.get(k).longitude - latOffset);
                    LatLng polybot = new LatLng(allPoints.get(k).latitude - lonOffset, allPoints.get(k).longitude + latOffset);

                    // The first point of a side is always kept; a later one only when the last
                    // kept point is more than pixeldistance from the candidate shifted once more
                    // by the same offset.
                    if(topLatLngs.size()>0) {
                        LatLng latLng = topLatLngs.get(topLatLngs.size() - 1);
                        float dx = (float) (latLng.latitude - (polytop.latitude + lonOffset));
                        float dy = (float) (latLng.longitude - (polytop.longitude - latOffset));
                        if((float)Math.sqrt(dx * dx + dy * dy) > pixeldistance){
                            Log.d("Point 1: ", polytop.toString().replace(")", ""));
                            topLatLngs.add(polytop);
                        }
                    }
                    else
                        topLatLngs.add(polytop);
                    if(botLatLngs.size() > 0) {
                        LatLng bot = botLatLngs.get(botLatLngs.size() - 1);
                        float dx = (float) (bot.latitude - (polybot.latitude - lonOffset));
                        float dy = (float) (bot.longitude - (polybot.longitude + latOffset));
                        if((float)Math.sqrt(dx * dx + dy * dy) > pixeldistance) {
                            Log.d("Point 2: ", polybot.toString().replace(")", ""));
                            botLatLngs.add(polybot);
                        }
                    }else {
                        botLatLngs.add(polybot);
                    }
                } catch (Exception e) {
                    Log.d("Exception: ", String.valueOf(e));
                    Toast.makeText(getApplicationContext(), "Exception", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            if (topLatLngs.isEmpty())
                continue;
            Log.d("Point 1:", topLatLngs.get(0).toString().replace(")", ""));
            for(int l=0; l < topLatLngs.size(); l++){
                finalPoints.add(topLatLngs.get(l));
            }
            for(int l=botLatLngs.size()-1; l>=0; l--){
                finalPoints.add(botLatLngs.get(l));
            }
            // Top side forward, bottom side backwards, then the first top point again, closing a
            // ring around the stroke.
            finalPoints.add(topLatLngs.get(0));

            // For an unconverted draw farm this is the shared list cleared above, so afterwards it
            // holds only outlines.
            listOfStrokes.add(finalPoints);

            // The outline is drawn with a blue stroke and is not clickable.
            map.addPolygon(new PolygonOptions()
                    .addAll(finalPoints)
                    .strokeColor(Color.BLUE)
                    .strokeWidth(5)
                    .fillColor(ContextCompat.getColor(getApplicationContext(), R.color.polygonBlue)));
        }
        // The state is read from the first point of the middle entry; with nothing drawn there is
        // none to read. Only IOException is caught, so an empty geocoder result escapes as
        // IndexOutOfBoundsException.
        if (listOfStrokes.isEmpty())
            return;
        // With 3 entries the middle index is 1; with 1 entry it is 0.
        int middle = listOfStrokes.size()/2;
        LatLng latLng = listOfStrokes.get(middle).get(0);
        try {
            Address address = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1).get(0);
            String[] addressArray = address.getAddressLine(0).split(",");
            propState = addressArray[addressArray.length - 2].trim().substring(0,2);
			Log.d("for polygone ", address.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	public void getCount(View view) {
        try {
            // Draw mode needs at least one finished stroke, and shape mode at least one closed
            // ring.
            if (shapeType.equals("draw") && (startEndPoints.size() == 0 || allPoints.size() == 0)) {
                Toast.makeText(getApplicationContext(), "Please draw a farm", Toast.LENGTH_SHORT).show();
            } else if (shapeType.equals("shape") && listOfStrokes.size() < 1) {
                Toast.makeText(getApplicationContext(), "Please make a shape", Toast.LENGTH_SHORT).show();
            } else {
				// readyForIntent changes listOfStrokes before it is serialized into the bundle.
				readyForIntent();
                Intent result = new Intent(this, CreateFarm.class);
                result.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle bundle = new Bundle();
                bundle.putSerializable("listOfStrokes", listOfStrokes);
                result.putExtras(bundle);
                result.putExtra("propState", propState);
                result.putExtra("userState", userState);
                result.putExtra("farmtype", shapeType);
                result.putExtra("filterResults", filterResult);
                result.putExtra("converted", converted);
                // When CreateFarm returns RESULT_OK, onActivityResult request 1 reloads through
                // shapeExist.
                startActivityForResult(result, 1);
            }
        }catch (Exception e){
            // Any failure, including an empty geocoder result in readyForIntent, is only printed,
            // and CreateFarm is not started.
            e.printStackTrace();
        }
	}
}
