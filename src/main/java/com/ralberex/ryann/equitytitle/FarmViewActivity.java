/*
 * Reads either a farm (myObj) or a saved focus (info) from the intent, takes the toolbar title
 * from whichever is present, and adds the list fragment on first creation. The map fragment is
 * created only the first time the Map button is pressed. Both fragments get the same six
 * arguments, and the toolbar buttons switch the visible container without removing either
 * fragment.
 */
package com.ralberex.ryann.equitytitle;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

/**
 * Shows the properties of one farm, or of one saved farm focus, as a list (FarmListFragment) or
 * as a map (FarmMapFragment). The bottom toolbar switches between the two.
 */
public class FarmViewActivity extends AppCompatActivity
        implements FarmListFragment.OnFragmentInteractionListener,
        FarmMapFragment.OnFragmentInteractionListener {

    private Toolbar toolbar;
    private FarmInfo myObj;
    private String username;
    private String userid;
    private String sortType;
    private String sender;
    private String info;
    private View listLayout;
    private View mapContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_view);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);

        // FarmDashboard sends myObj and sorttype; FarmFocusDashboardActivity sends info instead.
        Bundle extras = getIntent().getExtras();
        myObj = (FarmInfo) extras.get("myObj");
        username = extras.getString("username");
        userid = extras.getString("userid");
        sender = extras.getString("sender");
        info = extras.getString("info");
        sortType = extras.getString("sorttype");
        // The fragments switch on the sort type, so it must not be null.
        if (sortType == null) {
            sortType = "";
        }

        // The title comes from the farm name first, then from "ssname" in the info JSON. If
        // neither is available, or info is not valid JSON, the fixed text stays.
        String title = "Farm Properties";
        if (myObj != null) {
            title = myObj.getFarmName();
        } else if (info != null) {
            try {
                title = new JSONObject(info).getString("ssname");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clipped to fit the toolbar: a 30-character name keeps its first 25 characters.
        if (title.length() > 25) {
            title = title.substring(0, 25);
        }
        toolbarName.setText(title);

        listLayout = findViewById(R.id.listLayout);
        mapContainer = findViewById(R.id.mapContainer);

        // On a re-creation the fragment manager puts the fragments back itself.
        if (savedInstanceState == null) {
            FarmListFragment listFragment = FarmListFragment.newInstance(username, userid, myObj, sortType, sender, info);
            getFragmentManager().beginTransaction()
                    .add(R.id.listContainer, listFragment)
                    .commit();
        }
    }

    // List button of the bottom toolbar
    public void showList(View view) {
        listLayout.setVisibility(View.VISIBLE);
        mapContainer.setVisibility(View.INVISIBLE);
    }

    // Map button of the bottom toolbar; the map fragment is added the first time it is shown
    public void showMap(View view) {
        // Looks the fragment up by its container, so a map that was added earlier, or restored
        // after a re-creation, is reused instead of being added twice.
        Fragment mapFragment = getFragmentManager().findFragmentById(R.id.mapContainer);
        if (mapFragment == null) {
            mapFragment = FarmMapFragment.newInstance(username, userid, myObj, sortType, sender, info);
            getFragmentManager().beginTransaction()
                    .add(R.id.mapContainer, mapFragment)
                    .commit();
        }
        mapContainer.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list fragment alive, so returning to it does not rebuild it.
        listLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public void goHome(View view) {
        Intent intent = new Intent(this, HomeMenu.class);
        // Clearing the task means Back from the home menu does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
