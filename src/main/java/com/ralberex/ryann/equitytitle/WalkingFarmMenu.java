/*
 * A menu screen whose public handlers each take the clicked View, as android:onClick handlers do.
 * Each handler starts one screen: the farm map in freehand or polygon mode, the live map, or the
 * saved farms, plus a way back home.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Menu of farm tools; each button handler opens one screen.
 */
public class WalkingFarmMenu extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking_farm_menu);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Walking Farm");
    }

    /**
     * REORDER_TO_FRONT reuses a WalkingFarmMap already in the task by moving it to the front; that
     * instance then gets this intent through onNewIntent, not onCreate.
     */
    public void newWalkingFarm(View v)
    {
        // "draw" lets the user outline the farm freehand.
        Intent intent = new Intent(this, WalkingFarmMap.class);
        intent.putExtra("shapeType", "draw");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void newPolygonFarm(View v)
    {
        // "shape" lets the user place the corners of a polygon.
        Intent intent = new Intent(this, WalkingFarmMap.class);
        // Differs from newWalkingFarm only in this value; both open the same map screen.
        intent.putExtra("shapeType", "shape");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void liveMap(View v)
    {
        // Like the other handlers, this moves an existing LiveMapActivity forward rather than
        // stacking a second one.
        Intent intent = new Intent(this, LiveMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void myFarms(View v)
    {
        Intent intent = new Intent(this, MyFarms.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void goHome(View v)
    {
        Intent gohome = new Intent(this, HomeMenu.class);
        // NEW_TASK with CLEAR_TASK empties the task, leaving HomeMenu as its only activity.
        gohome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(gohome);
    }
}
