/*
 * Reads a profile address from the intent and loads it into a WebView that is set up to fit the
 * page to the screen.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Displays a property profile from the URL passed in with the intent.
 */
public class ViewPropertyProfile extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // "URL" holds the complete address of the profile.
        String url = getIntent().getStringExtra("URL");
        // The concatenation turns a null extra into the text null, since Log throws on a null
        // message.
        Log.d("URL: ", "" + url);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_property_profile);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv = (TextView) findViewById(R.id.toolbarName);
        tv.setText("Property Profile");

        WebView myWebView = (WebView) findViewById(R.id.web_profile);
        // Keeps redirects and links inside this WebView instead of opening a browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        // With multiple windows off, links that ask for a new window load in this same WebView.
        myWebView.getSettings().setSupportMultipleWindows(false);
        // Wide viewport lets the page use its own viewport width, overview mode zooms out until
        // that width fits the screen, and built-in zoom then lets the user pinch in.
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.loadUrl(url);
    }

    public void goHome(View view) {
        // Empties the task and starts HomeMenu in it, so pressing back from the home menu does not
        // return here.
        Intent intent = new Intent(ViewPropertyProfile.this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
