/*
 * Shows a list of real estate documents for the user's office. On create it maps the saved office
 * name to a short office code and builds the list URL from that code. It then starts a background
 * task that shows a progress dialog while the shared APIPost instance calls that URL. When the
 * task finishes, functionToExecute reads the JSON from the same instance and adds one table row
 * per document, each with a file-type icon and a name. Tapping a row finds the matching item by
 * its name and opens RssItem with the document's full link.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public class REDocuments extends AppCompatActivity {

    private static final String TAG_STATUS = "Status";
    private static final String TAG_DISPLAYNAME = "displayname";
    private static final String TAG_LINKADDRESS = "linkaddress";
    /**
     * Joined to each item's linkaddress to form the full document URL passed to RssItem.
     */
    private static final String LINKPREFIX = "https://escrowsite.example/mdocs/";

    private Toolbar toolbar;
    private String ocode;
    private TableLayout list;
    /**
     * tempAddress first holds the list URL used by the background task; a row tap later overwrites
     * it with the chosen document's link.
     */
    private String tempAddress, octofficename;
    /**
     * doInBackground calls postAPI on this object and functionToExecute later calls getJSON on it,
     * so both steps must use this one instance.
     */
    private APIPost getREDocuments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getREDocuments = new APIPost();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redocuments);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("REDocuments");

        SharedPreferences prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);
        prefs.edit().apply();
        octofficename = prefs.getString("octOffice", null);
        // The checks are not exclusive and run in order, so a name that matches several states
        // gets the code of the last match; a name containing both Nevada and Arizona yields eta.
        // With no match, ocode is never assigned.
        if(octofficename.contains("Nevada")){
            this.ocode = "etn";
        }
        if(octofficename.contains("Washington")){
            this.ocode = "etw";
        }
        if(octofficename.contains("Colorado")){
            this.ocode = "etc";
        }
        if(octofficename.contains("Arizona")){
            this.ocode = "eta";
        }
        list = (TableLayout) findViewById(R.id.documentList);
        tempAddress = "https://www.escrowsite.example/mobileredocumentslist.asp?ocode=" + this.ocode;
        // Rows are built only after this task finishes, in onPostExecute.
        new BackgroundTask(this).execute();

    }

    public void goHome(View view){
        Intent home = new Intent(REDocuments.this,HomeMenu.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(home);
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        public BackgroundTask(REDocuments activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void...args) {
            // A failure is only printed, so onPostExecute still runs and functionToExecute works
            // with whatever the APIPost instance holds.
            try {
                getREDocuments.postAPI(tempAddress);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

    }

    private void functionToExecute(){

        final JSONObject jDocsResults = getREDocuments.getJSON();
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        try{
            // Rows are built only when Status is Success, in any letter case; any other status
            // shows a toast instead.
            if(jDocsResults.getString(TAG_STATUS).equalsIgnoreCase("Success")) {
                //get array of items
                JSONArray items = jDocsResults.getJSONArray("itemObjects");
                for(int i = 0; i < items.length(); i++){
                    JSONObject docObject = items.getJSONObject(i);
                    ImageView iv = new ImageView(REDocuments.this);

                    TextView tv = new TextView(REDocuments.this);
                    // An item whose name contains this placeholder gets a TextView but no row, so
                    // it never appears in the list.
                    if(docObject.getString(TAG_DISPLAYNAME).contains("Comming Soon")){
                        tv.setText(docObject.getString(TAG_DISPLAYNAME));
                    } else {
                        tv.setText(docObject.getString(TAG_DISPLAYNAME));
                        tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        tv.setTextSize(18);
                        // The icon is chosen from the link's extension; a link that matches
                        // neither check leaves the ImageView empty.
                        if(docObject.getString(TAG_LINKADDRESS).contains(".doc") || docObject.getString(TAG_LINKADDRESS).contains(".docx")) {
                            iv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.doc_word40));
                        } else if(docObject.getString(TAG_LINKADDRESS).contains(".pdf")) {
                            iv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.doc_pdf40));
                        }
                        TableRow row = new TableRow(REDocuments.this);
                        row.setPadding(0,10,0,10);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TableRow tr = (TableRow)view;
                                // Index 1 is the TextView because the icon is added to the row
                                // first, at index 0; changing the addView order below would break
                                // this lookup.
                                TextView tv = (TextView)tr.getChildAt(1);

                                try {
                                    final JSONArray items = jDocsResults.getJSONArray("itemObjects");
                                    for(int i = 0; i < items.length(); i++) {
                                        JSONObject docObject = items.getJSONObject(i);
                                        // Rows are matched back to items by display name, so every
                                        // item whose name equals the tapped row's text starts its
                                        // own RssItem screen.
                                        if (tv.getText().toString().equals(docObject.getString(TAG_DISPLAYNAME))) {
                                            tempAddress = LINKPREFIX + docObject.getString(TAG_LINKADDRESS);
                                            // Spaces in file names are encoded, so a link of Form
                                            // A.pdf becomes the prefix followed by Form%20A.pdf.
                                            tempAddress = tempAddress.replace(" ", "%20");
                                            Intent rssItem = new Intent(REDocuments.this, RssItem.class);
                                            rssItem.putExtra("urlPath", tempAddress);
                                            rssItem.putExtra("headLine", docObject.getString(TAG_DISPLAYNAME));
                                            rssItem.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                            startActivity(rssItem);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        row.setLayoutParams(p);
                        row.addView(iv);
                        row.addView(tv);
                        list.addView(row);

                    }
                }
            } else {
                Toast.makeText(this, "Empty documents", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }


    }


}
