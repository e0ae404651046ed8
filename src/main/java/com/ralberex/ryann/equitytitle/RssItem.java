/*
 * Shows one link, either a document or a news story, passed in by the caller as the urlPath and
 * headLine extras. onCreate reads the pair from the intent, or from saved state on recreation, and
 * sets a file-type icon. onResume reads the pair again from the intent, sets the title and wires
 * the view and share actions. onSaveInstanceState stores the pair so a recreated screen can
 * restore it.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class RssItem extends AppCompatActivity {

    private Toolbar toolbar;
    private String url;
    private String headLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_item);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Document Details");

        ImageView fileType = (ImageView)findViewById(R.id.fileType);
        // A null bundle means a fresh start, so the values come from the launching intent;
        // otherwise they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                url= null;
                headLine = null;
            } else {
                url= extras.getString("urlPath");
                headLine = extras.getString("headLine");
            }
        } else {
            url= (String) savedInstanceState.getSerializable("urlPath");
            headLine= (String) savedInstanceState.getSerializable("headLine");
        }
        Log.d("url: ", url);
        // Only PDF and Word links get an icon; a news link leaves fileType unchanged.
        if(url.contains(".pdf")){
            fileType.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.doc_pdf40));
        } else if(url.contains(".doc") || url.contains(".docx")) {
            fileType.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.doc_word40));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putSerializable("urlPath", url);
        outState.putSerializable("headLine", headLine);
    }

    public void goHome(View view){
        Intent home = new Intent(RssItem.this,HomeMenu.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(home);
    }

    @Override
    public void onResume(){
        super.onResume();
        TextView header = (TextView)findViewById(R.id.linkTitle);
        final TextView viewLink = (TextView)findViewById(R.id.viewLink);
        TextView sendLink = (TextView)findViewById(R.id.sendLink);

        final Intent intent = getIntent();
        Bundle extra = intent.getExtras();

        // These reads replace whatever onCreate restored, so the intent extras decide what is
        // shown after each resume.
        url = extra.getString("urlPath");
        headLine = extra.getString("headLine");
        // Document links get these labels; any other link keeps the labels from the layout.
        if(url.contains(".pdf") || url.contains(".doc") || url.contains(".docx")) {
            viewLink.setText("View Document");
            sendLink.setText("Email/Send Document");
        }
        header.setText(headLine);
        viewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(url.contains(".pdf") || url.contains(".doc") || url.contains(".docx")){
                    // Document links are wrapped in an online viewer URL so they open in a viewer:
                    // a .pdf link becomes the viewer address with the original link appended as
                    // its url parameter.
                    url = "http://docs.google.com/gview?embedded=true&url=" + url;
                }
                Intent goToUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(goToUrl);
            }
        });
        sendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the headline, a blank line, then the url field as it stands
                // when the user taps.
                sendIntent.putExtra(Intent.EXTRA_TEXT, headLine + "\n\n" + url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share using?"));

            }
        });
    }
}
