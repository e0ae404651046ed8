/*
 * Loads one of three hosted calculator pages into a WebView, chosen by the "calType" intent extra,
 * and sets the toolbar title to match. Only the buyer power page gets the stored username and
 * member ID, read from the app's shared preferences. JavaScript and pinch zoom are enabled, and
 * any SSL error cancels the page load.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class CalculatorWebViewActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_web_view);

        // Create the Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);

        // The extra must be present, because equals is called on it below.
        String calcName = getIntent().getStringExtra("calType");
        String calcURL;

        SharedPreferences mainSharedPrefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        // When these preference keys are missing, the values are null, and string concatenation
        // puts the text "null" into the buyer power URL.
        String username = mainSharedPrefs.getString("Username", null);
        String memberID = mainSharedPrefs.getString("MemberID", null);

        WebView webView = (WebView) findViewById(R.id.web_cal);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling leaves the page blank rather than loading content over a connection
                // with a certificate problem.
                handler.cancel();
            }
        });

        webView.getSettings().setLoadsImagesAutomatically(true);
        // Disable support for multiple windows
        webView.getSettings().setSupportMultipleWindows(false);
        // Ability to have Zoom
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);

        if(calcName.equals("rentvsbuy"))
        {
            toolbarName.setText("Rent Vs Buy");
            calcURL = "https://www.rates-portal.example/calcs/rent_v_buy.cshtml?o=eta&d=mobile";

        }
        else if(calcName.equals("buyerpower")) {
            toolbarName.setText("Buyer Power");
            calcURL = "https://www.rates-portal.example/calcs/homeafford.cshtml?o=eta&d=mobile&u=" + username + "&id=" + memberID;
        }
        else
        {
            toolbarName.setText("Home Affordability Calculator");
            calcURL = "https://www.rates-portal.example/calcs/howmuch.cshtml?o=eta&d=mobile";
        }

        Log.d("Calcs URL: ", calcURL);
        webView.loadUrl(calcURL);


    }

    public void goHome(View v)
    {
        Intent gohome = new Intent(this, HomeMenu.class);
        // Clears the whole task so HomeMenu starts fresh as its only activity.
        gohome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(gohome);
    }
}
