package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Information menu linking to contact details, real estate news and hot topics.
 */
public class InformationActivity extends AppCompatActivity
{

    /**
     * Toolbar variable
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarName = findViewById(R.id.toolbarName);
        toolbarName.setText("Information");
    }

    /**
     * Opens ContactUs page
     *
     * @param v
     *          the contact us layout in the information menu
     */
    public void contactUs(View v)
    {
        Intent in = new Intent(this, ContactUs.class);
        in.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(in);
    }

    /**
     * Opens Real Estate News
     *
     * @param v
     *          Real Estate News layout in the information menu
     */
    public void realEstateNews(View v)
    {
        // RssFeedActivity is what the Real Estate News entry opens.
        Intent in = new Intent(this, RssFeedActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
    }

    /**
     * Brings the user back to the home activity
     *
     * @param v
     *        the home button on the toolbar
     */
    public void goHome(View v)
    {
        // CLEAR_TASK with NEW_TASK finishes every activity in the task, leaving HomeMenu alone.
        Intent in = new Intent(this, HomeMenu.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }

    /**
     * Opens the Hot Topics activity for the mobile app
     *
     * @param v
     *          hot topics layout from the information menu
     */
    public void hotTopics(View v)
    {
        Intent in = new Intent(this, HotTopics.class);
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
    }
}
