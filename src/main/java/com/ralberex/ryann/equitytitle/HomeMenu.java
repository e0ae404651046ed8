package com.ralberex.ryann.equitytitle;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Landing screen. Each public method is bound to a layout click and opens one section of the app.
 */
public class HomeMenu extends AppCompatActivity
{

    /**
     * Toolbar variable
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_menu);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarName = findViewById(R.id.toolbarName);
        toolbarName.setText("Home Menu");

        ImageView homeButton = findViewById(R.id.homeImage);
        // The home button is hidden because this screen already is home.
        homeButton.setVisibility(View.GONE);

        // One request asks for whatever is missing: a second request made while the first is still
        // showing would be dropped.
        if (ContextCompat.checkSelfPermission(HomeMenu.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(HomeMenu.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        // GpsLocationTracker's calls to requestLocationUpdates need a location permission. Without
        // it they throw a SecurityException, which that class catches and logs, so no location is
        // found.
        else if (ContextCompat.checkSelfPermission(HomeMenu.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(HomeMenu.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

    }

    /**
     * The Properties button opens the Properites Menu so that the user can either
     * go to their existing properties or create a new property search.
     *
     * @param v
     *          the properties layout from the home menu
     */
    public void properties(View v)
    {
        Intent in = new Intent(this, PropertiesMenu.class);
        // REORDER_TO_FRONT moves an existing instance of the target in this task to the top
        // instead of stacking a second copy.
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
    }

    /**
     * The Net Advantage button opens the NetAdvantage menu
     *
     * @param v
     *          the net advantage layout from the home menu
     */
    public void netAdvantage(View v)
    {
        Intent in = new Intent(this, NetAdvantageMenu.class);
        in.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(in);
    }

    /**
     * Opens the Walking Farm menu
     *
     * @param v
     *          the walking farm layout in the home menu
     */
    public void walkingFarm(View v)
    {
        Intent in = new Intent(this, WalkingFarmMenu.class);
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
    }

    /**
     * Goes to the calculators
     *
     * @param v
     *          the calculators layout in the home menu
     */
    public void calculators(View v)
    {
        Intent in = new Intent(this, CalculatorMenu.class);
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
    }

    /**
     * Opens Documents Menu
     *
     * @param v
     *          the documents layout in the home menu
     */
    public void documents(View v)
    {
        Intent in = new Intent(this, DocumentsMenu.class);
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
    }

    /**
     * Opens Information Menu
     * @param v
     *          the information layout in the home menu
     */
    public void information(View v)
    {
        Intent in = new Intent(this, InformationActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
    }

    /**
     * Opens photoSearch
     * @param v
     *          the photo search layout in the home menu
     */
    public void photoSearch(View v)
    {
        Intent in = new Intent(this, PhotoSearch.class);
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
    }

    /**
     * Opens mapView
     * @param v
     *          the mapView layout in the home menu
     */
    public void mapView(View v)
    {
        Intent in = new Intent(this, MapSearch.class);
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
    }

    /**
     * Opens the app SettingsMenu
     *
     * @param view
     *      the settings at the bottom right of the Home Menu
     */
    public void settings(View view)
    {
        Intent in = new Intent(this, SettingsMenu.class);
        in.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(in);
    }

    /**
     * Opens LoanCosts. Like the other methods here, it is bound to a layout click.
     */
    public void loanCosts(View view)
    {
        Intent in = new Intent(this, LoanCosts.class);
        in.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(in);
    }
}
