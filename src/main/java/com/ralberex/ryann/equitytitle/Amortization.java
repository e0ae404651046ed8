/*
 * Shows an amortization table in a web view from the HTML string that the launching screen sends
 * as the "amortizationHTML" extra. The share button sends that same HTML text to another app, and
 * the home button returns to HomeMenu.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Amortization extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Holds the raw HTML from the intent, read before the layout is built, so that both the web
     * view and share() use one copy.
     */
    private String amortization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        amortization = extras.getString("amortizationHTML");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amortization);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Mortgage Calculator");

        WebView amortizationView = (WebView) findViewById(R.id.amortizationView);

        // With an empty base URL and UTF-8, the markup renders as a standalone page with no origin
        // to resolve relative links against.
        amortizationView.loadDataWithBaseURL("", amortization, "text/html", "UTF-8", "");

    }

    public void share(View view)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The HTML markup itself goes out as the shared text, and the "text/plain" type lets any
        // text-receiving app appear in the chooser.
        sendIntent.putExtra(Intent.EXTRA_TEXT, amortization);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share using?"));
    }

    public void goHome(View v)
    {
        Intent gohome = new Intent(this, HomeMenu.class);
        // CLEAR_TASK together with NEW_TASK ends every activity in the current task and starts
        // HomeMenu as the only screen.
        gohome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(gohome);
    }

}
