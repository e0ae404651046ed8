/*
 * Adds the live map once, and on a re-creation finds it again by its "map" tag, so liveMapFragment
 * always points to the attached fragment. The List button takes the map fragment's own
 * LiveListFragment, refreshes its data from the map, and adds it over the map on the back stack.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Hosts the live map (LiveMapFragment) in R.id.container. The list of the polygons in view and a
 * polygon's details are added on top of it in the same container, on the back stack.
 */
public class LiveMapActivity extends AppCompatActivity implements LiveMapFragment.OnFragmentInteractionListener {

    /**
     * The live instance; LiveMapFragment uses it for its fragment manager, the keyboard and the
     * bottom toolbar.
     */
    public static LiveMapActivity viewActivity;
    /**
     * Public so LiveMapFragment can reach the bottom toolbar.
     */
    public Toolbar toolbarbottom;
    public LiveMapFragment liveMapFragment;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_map);
        // Set before the map fragment is added, since that fragment and the detail fragment reach
        // this activity only through this field.
        viewActivity = this;

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Live Map");

        toolbarbottom = (Toolbar) findViewById(R.id.toolbar_bottom);

        // On a re-creation the fragment manager puts the map fragment back itself.
        if (savedInstanceState == null) {
            liveMapFragment = LiveMapFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .add(R.id.container, liveMapFragment, "map")
                    .commit();
        } else {
            liveMapFragment = (LiveMapFragment) getFragmentManager().findFragmentByTag("map");
        }
    }

    // List button of the bottom toolbar: the polygons with a vertex in view
    public void showList(View view) {
        LiveListFragment listFragment = liveMapFragment.listFragment;
        // Stops if the map fragment has no list yet, or if the list is already showing, because
        // adding an already added fragment throws IllegalStateException.
        if (listFragment == null || listFragment.isAdded()) {
            return;
        }
        // listViewData reads the map's visible region, so it needs the map.
        if (liveMapFragment.map != null) {
            liveMapFragment.listViewData();
        }
        // The back-stack entry makes Back remove the list and show the map again.
        getFragmentManager().beginTransaction()
                .add(R.id.container, listFragment, "list")
                .addToBackStack("list")
                .commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public void goHome(View view) {
        Intent intent = new Intent(this, HomeMenu.class);
        // Clearing the task means Back from the home menu does not return to the map.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
