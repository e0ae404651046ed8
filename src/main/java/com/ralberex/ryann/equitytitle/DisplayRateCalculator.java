package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Displays the title/escrow rate results from the address passed in with the
 * intent.
 */
public class DisplayRateCalculator extends AppCompatActivity {

    /**
     * The tag uses MainActivity's name, so these log lines appear under the same tag as
     * MainActivity.
     */
    private final String LOG_TAG = MainActivity.class.getSimpleName();
    private Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The intent is read before super.onCreate. "tempAddress" holds the complete URL that the
        // WebView loads.
        Intent intent = getIntent();
        // Captures the URL path and sends to the WebView.
        String tempAddress = intent.getStringExtra("tempAddress");
        Log.d(LOG_TAG, "tempAddress: " + tempAddress);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_rate_calculator);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView tv = (TextView) findViewById(R.id.toolbarName);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv.setText("Title/Escrow Calculate");
        WebView myWebView = (WebView) findViewById(R.id.web_rateResults);
        //Allows the WebView to load images.
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        //Restricts a pop-up opening a new browser.
        myWebView.getSettings().setSupportMultipleWindows(false);
        //Uses the page's viewport width.
        myWebView.getSettings().setUseWideViewPort(true);
        //Forces webview to be visible without zoom.
        myWebView.getSettings().setLoadWithOverviewMode(true);
        //Allows users to use zoom in and out buttons.
        myWebView.getSettings().setBuiltInZoomControls(true);
        // All settings above are applied before this load, so the first page already uses the
        // overview width and zoom controls.
        myWebView.loadUrl(tempAddress);
    }

    /**
     * Method to bring the user back to the homepage via the home button.
     *
     * @param view Home button to bring user back to HomeMenu page.
     */
    public void goHome(View view) {
        //Create an intent to bring the user back home.  Ensures no other page information is on the stack.
        Intent intent = new Intent(DisplayRateCalculator.this, HomeMenu.class);
        // CLEAR_TASK together with NEW_TASK clears this task before HomeMenu starts, so Back from
        // home does not return to the results.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
