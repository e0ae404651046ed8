/*
 * Builds a report link from the NetAdvantageObject passed in the intent, and loads it in a WebView
 * set up to fit the page to the screen and allow zooming.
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
 * Displays a net advantage report at the same link NetReport sends.
 */
public class NetViewReport extends AppCompatActivity {

    private Toolbar toolbar;
    private NetAdvantageObject netAdvObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_view_report);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Net Advantage Report");

        // The parcelable must be present, because the URL below is built from it.
        netAdvObj = getIntent().getExtras().getParcelable("netAdvObj");
        // The report id and its sec key identify the report.
        String url = "https://www.escrowportal.example/nd1b/netadvantage_reportlink.asp?naid=" + netAdvObj.getNetAdvID()
                + "&sk=" + netAdvObj.getSecKey() + "&ocode=oct";
        Log.d("URL: ", url);

        WebView reportView = (WebView) findViewById(R.id.web_netReport);
        // Keeps redirects and links inside this WebView instead of opening a browser.
        reportView.setWebViewClient(new WebViewClient());
        reportView.getSettings().setLoadsImagesAutomatically(true);
        // Links that ask for a new window open in this same view.
        reportView.getSettings().setSupportMultipleWindows(false);
        // A wide viewport with overview mode starts the page zoomed out to the screen width;
        // built-in zoom lets the user zoom in.
        reportView.getSettings().setUseWideViewPort(true);
        reportView.getSettings().setLoadWithOverviewMode(true);
        reportView.getSettings().setBuiltInZoomControls(true);
        reportView.loadUrl(url);
    }

    public void goHome(View view) {
        Intent intent = new Intent(NetViewReport.this, HomeMenu.class);
        // Clearing the task means Back from the home menu does not return to the report.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
