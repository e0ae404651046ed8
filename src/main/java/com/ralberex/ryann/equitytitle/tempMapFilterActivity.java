/*
 * Shows the house points from the launching intent as markers on a map, lets the user tap markers
 * to pick some, and passes the picks and the property list on to DisplayFarmInfo. onCreate reads
 * the extras, asks for the map asynchronously and requests coarse location permission. onMapReady
 * stores the map. onResume draws only once both the map and the permission are present. The
 * askingPermission flag is set in onCreate and cleared in onRequestPermissionsResult, so onResume
 * does not close the screen while the dialog is still open.
 */
package com.ralberex.ryann.equitytitle;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class tempMapFilterActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady stores it; onResume skips all drawing while it is null.
     */
    private GoogleMap map;
    private ArrayList<LatLng> stroke;
    /**
     * Holds the positions of tapped markers. Each drawing pass in onResume replaces it with an
     * empty list, so picks made before a resume are dropped. Tapping the same marker twice adds
     * its position twice.
     */
    private ArrayList<LatLng> clickedPoints;
    /**
     * Replaced in onCreate by the intent extra. onResume centres on element 0, so it needs at
     * least one point.
     */
    private ArrayList<LatLng> housePoints = new ArrayList<LatLng>();
    /**
     * Each drawing pass appends the markers it adds, so the list grows on every resume.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    double lowx;
    double lowy;
    double highx;
    double highy;
    private ArrayList<FarmPropertyInfo> properties;
    private Button filter;
    private boolean askingPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_map_filter);

        final ImageView drawingPad = (ImageView) findViewById(R.id.filterTransparent);
        // re-direction from previous activity ...
        housePoints = (ArrayList<LatLng>) getIntent().getExtras().get("housePoints");
        properties = (ArrayList<FarmPropertyInfo>) getIntent().getExtras().get("properties");

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);
        // The map arrives later through onMapReady on this activity, so onResume can run first
        // with map still null.
        mapFragment.getMapAsync(this);
        filter = (Button) findViewById(R.id.goFilter);


        // Request code 1; onRequestPermissionsResult only notes the answer has come, and the
        // onResume that follows it checks the permission again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            askingPermission = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }



    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;


        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(0, 0))
                .title("Marker");

        map.addMarker(options);

        // An onResume that came before the map drew nothing; it runs again now.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        askingPermission = false;
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Runs after the permission dialog closes too, so a denial ends this screen. While the
        // dialog is still open nothing happens, and without the map neither; onMapReady runs
        // this again once the map is there.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!askingPermission) {
                Toast.makeText(this, "GPS Permissions is needed to use this feature", Toast.LENGTH_SHORT).show();
                finish();
            }
        } //end if else check

        else if (map != null) {
            // Throws if housePoints is empty.
            final CameraUpdate center = CameraUpdateFactory.newLatLng(housePoints.get(0));
            // Turning on the my-location layer needs location permission, which the enclosing
            // branch has just confirmed.
            map.setMyLocationEnabled(true);
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            map.moveCamera(center);
            // The camera jumps to the first house at once, then animates to street-level zoom 18.
            map.animateCamera(CameraUpdateFactory.zoomTo(18));

            for(int a =0; a < housePoints.size(); a++){


                LatLng addressesPin = housePoints.get(a);
                MarkerOptions markerOptions = new MarkerOptions().position(addressesPin).draggable(false);

                Marker myMarker = map.addMarker(markerOptions);
                markers.add(myMarker);

            }







            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Turns the tapped marker azure so the user can see it was picked.
                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                    Log.d("Marker changed", "yes");
                    // clickedPoints is assigned at the end of this same pass, before any tap can
                    // arrive, so the list exists here.
                    clickedPoints.add(marker.getPosition());
                    // Returning true consumes the tap, so the map's default camera move and info
                    // window do not happen.
                    return true;
                }
            });
            filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the properties, the picked positions under "filtered", and the
                    // incoming "myObj" extra unchanged.
                    Intent myIntent = new Intent(getApplicationContext(), DisplayFarmInfo.class);
                    myIntent.putExtra("properties", properties);
                    myIntent.putExtra("filtered", clickedPoints);
                    myIntent.putExtra("myObj", (FarmInfo) getIntent().getExtras().get("myObj"));
                    startActivity(myIntent);
                }
            });

            // Created after the listeners are set, but still before either listener can fire.
            clickedPoints = new ArrayList<LatLng>();

        }




    }
}
