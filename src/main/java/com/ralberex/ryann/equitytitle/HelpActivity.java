package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Static help screen with only a way back to the home menu.
 */
public class HelpActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    /**
     * Brings the user back to the home activity
     *
     * @param v
     *          the home button on the toolbar
     */
    public void goHome(View v)
    {
        // CLEAR_TASK together with NEW_TASK empties the task, so HomeMenu becomes its only
        // activity.
        Intent i = new Intent(this, HomeMenu.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
