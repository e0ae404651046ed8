package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity to access the Document Toolbox which loads all relevant and useful
 * documents to a closing.
 */
public class DocumentToolbox extends AppCompatActivity {

    /**
     * These are the key names read from the documents API JSON response.
     */
    private static final String TAG_STATUS = "Status";
    private static final String TAG_FOLDERNAME = "foldername";
    private static final String TAG_PARENTFOLDER = "parentfolder";
    private static final String TAG_ITEMOBJECTS = "itemObjects";
    private static final String TAG_DISPLAYNAME = "displayname";
    private static final String TAG_ITEMTYPE = "itemtype";
    private static final String TAG_LINKADDRESS = "linkaddress";
    /**
     * Only "file" items get this prefix. "link" items already hold a complete address.
     */
    private static final String LINKPREFIX = "https://titleadvantage.com/mdocs/";
    private String tempAddress;
    private String userName, userID;
    private JSONObject jDocsResults;
    /**
     * One APIPost serves every request. Each load replaces its result, which functionToExecute
     * reads back through getJSON.
     */
    private APIPost getDocuments;
    private TableLayout list;
    private Toolbar toolbar;
    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Set the parameters of the dynamic layout using width and layout flags.
        LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Created before any BackgroundTask runs, because doInBackground posts through it.
        getDocuments = new APIPost();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_toolbox);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView tv = (TextView) findViewById(R.id.toolbarName);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv.setText("Document Toolbox");

        list = (TableLayout) findViewById(R.id.documentList);

        setUpPreferences();
        // setUpPreferences must run first, since both getters read prefs.
        userName = getUserName();
        userID = getUserID();

        //Builds the address of the top level document list.
        tempAddress = "https://www.titleadvantage.com/mobilemydocs.asp?u=" + userName + "&id=" + userID;
        Log.d("Post Address: ", tempAddress);

        //Loads the document list in the background.
        BackgroundTask runRequest = new BackgroundTask(this);
        // The first request has no "f" parameter, so the server returns the top level listing.
        runRequest.execute();
    }

    /**
     * Function is used to execute all the functions needed to store saved
     * information to the page.
     */
    private void functionToExecute() {
        // Runs after every load, including failed ones. Every parse step below sits inside a
        // catch-all block, so bad or missing data leaves an empty list.
        jDocsResults = getDocuments.getJSON();
        TextView docHeader = (TextView) findViewById(R.id.docHeader);

        //Set the parameters of the dynamic layout using width and layout flags.
        LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //Clears the list.
        list.removeAllViews();

        //Sets the header to the Title of the folder.
        try {
            // The server names the top folder "Root". onBackPressed uses the same name to decide
            // when to close the activity.
            if(jDocsResults.getString(TAG_FOLDERNAME).equals("Root")) {
                docHeader.setText("Toolbox Main Level");
            }else {
                docHeader.setText(jDocsResults.getString(TAG_FOLDERNAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Rows are built only when Status is "Success"; any other status leaves the list
            // empty.
            if (jDocsResults.getString(TAG_STATUS).equals("Success")) {
                JSONArray docItems = jDocsResults.getJSONArray(TAG_ITEMOBJECTS);

                //Looping through all recent documents.
                for (int i = 0; i < docItems.length(); i++) {
                    JSONObject docObject = docItems.getJSONObject(i);

                    ImageView itemIcon = new ImageView(this);
                    TextView itemTitle = new TextView(this);
                    itemTitle.setText(docObject.getString(TAG_DISPLAYNAME));
                    itemTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.black));
                    itemTitle.setTextSize(18);

                    //Sets the appropriate image to the cell.
                    if (docObject.getString(TAG_ITEMTYPE).equals("link")) {
                        itemIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                                R.drawable.doc_link40));
                    } else if (docObject.getString(TAG_ITEMTYPE).equals("folder")) {
                        itemIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                                R.drawable.doc_folder40));
                    } else if (docObject.getString(TAG_ITEMTYPE).equals("file")) {
                        // Any address containing ".doc", which includes ".docx", gets the Word
                        // icon. A file with neither ".doc" nor ".pdf" gets no icon.
                        if (docObject.getString(TAG_LINKADDRESS).contains(".doc") ||
                                docObject.getString(TAG_LINKADDRESS).contains(".docx")) {
                            itemIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                                    R.drawable.doc_word40));
                        } else if (docObject.getString(TAG_LINKADDRESS).contains(".pdf")) {
                            itemIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                                    R.drawable.doc_pdf40));
                        }
                    }
                    itemTitle.setGravity(Gravity.CENTER_VERTICAL);

                    //Creates a new dynamic TabelRow
                    final TableRow thisRow = new TableRow(this);
                    thisRow.setPadding(0, 10, 0, 10);

                    //Create an on click listener for the dynamic Table Row
                    thisRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TableRow selected = (TableRow) v;
                            TextView selectedTitleText = (TextView)selected.getChildAt(1);
                            try {
                                // The item is found again by display name in the listing that is
                                // current at click time. A folder match stops at the first hit,
                                // but every file or link with that name is opened.
                                JSONArray fileArray = jDocsResults.getJSONArray(TAG_ITEMOBJECTS);

                                for (int i = 0; i < fileArray.length(); i++) {
                                    JSONObject docObject = fileArray.getJSONObject(i);

                                    if (selectedTitleText.getText().toString().equals(docObject.getString(TAG_DISPLAYNAME))) {
                                        if (docObject.getString(TAG_ITEMTYPE).equalsIgnoreCase("folder")) {
                                            //Sets the string to the folder name ID number for TA to read
                                            tempAddress = "https://www.titleadvantage.com/mobilemydocs.asp?u=" + userName +
                                                    "&id=" + userID + "&f=" +
                                                    docObject.getString(TAG_LINKADDRESS);
                                            Log.d("Post Address: ", tempAddress);

                                            //Loads the selected folder in the background.
                                            BackgroundTask runRequest = new BackgroundTask(DocumentToolbox.this);
                                            runRequest.execute();
                                            break;
                                        } else {
                                            if (docObject.getString(TAG_ITEMTYPE).equalsIgnoreCase("link")) {
                                                //WebView String
                                                tempAddress = docObject.getString(TAG_LINKADDRESS);
                                            } else {
                                                //WebView String
                                                tempAddress = LINKPREFIX + docObject.getString(TAG_LINKADDRESS);
                                            }

                                            //Encodes spaces in the address.
                                            tempAddress = tempAddress.replace(" ", "%20");

                                            // Documents and links both open in RssItem, which
                                            // receives the address and the display name.
                                            Intent intent = new Intent(DocumentToolbox.this, RssItem.class);
                                            intent.putExtra("urlPath", tempAddress);
                                            intent.putExtra("headLine", docObject.getString(TAG_DISPLAYNAME));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }//Ends onClick
                    });

                    //Add the layout parameters to the objects.
                    thisRow.setLayoutParams(tableLayoutParams);  //Adds the Table Row.
                    thisRow.addView(itemIcon);      //Adds the Icon View.
                    thisRow.addView(itemTitle); //Adds the Text View.

                    list.addView(thisRow);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//Ends functionToExecute()

    /**
     * This function will take the user back to the previous folder in structure
     * of documents.
     *
     * @param view Up arrow button for going up a level.
     */
    public void upLevel(View view) {
        //Returns to the previous level of documents.
        if (jDocsResults != null) {
            try {
                tempAddress = "https://www.titleadvantage.com/mobilemydocs.asp?u=" + userName + "&id=" + userID +
                        "&f=" + jDocsResults.getString(TAG_PARENTFOLDER);
                BackgroundTask runRequest = new BackgroundTask(this);
                runRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Called when getting access to userID and username
    private void setUpPreferences(){
        prefs = this.getSharedPreferences(
                "com.ralberex.ryann.equitytitle",
                Context.MODE_PRIVATE);
        prefs.edit().apply();
    }

    @Override
    public void onBackPressed() {
        //Goes up one folder level, and only closes the activity at the root level.
        try {
            // Before the first load, or if "foldername" is missing, the exception is caught and
            // Back does nothing. The activity finishes only from the root folder.
            if (jDocsResults.getString("foldername").equalsIgnoreCase("Root")) {
                finish();
            } else {
                if (jDocsResults != null) {
                    try {
                        // The parent folder value comes from the current listing, so each press
                        // climbs one level.
                        tempAddress = "https://www.titleadvantage.com/mobilemydocs.asp?u=" + userName + "&id=" + userID + "&f=" + jDocsResults.getString("parentfolder");
                        BackgroundTask runRequest = new BackgroundTask(this);
                        runRequest.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Pulls the user name stored in shared preferences.
    private String getUserName(){
        return prefs.getString("Username", null);
    }

    //Pulls the user id stored in shared preferences.
    private String getUserID(){
        return prefs.getString("MemberID", null);
    }

    /**
     * Method to bring the user back to the homepage via the home button.
     *
     * @param view Home button to bring user back to HomeMenu page.
     */
    public void goHome(View view) {
        //Creates an intent to bring the user back home.  Ensures no other page information is on the stack.
        Intent intent = new Intent(DocumentToolbox.this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Class BackgroundTask is an Async Task which is called to access data in
     * the background of the main thread. Post Execute is called when the
     * information pulling is complete.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public BackgroundTask(DocumentToolbox activity) {
            // One dialog is made per task. Every load, folder click or back step creates a new
            // task.
            dialog = new ProgressDialog(activity);
        }

        /**
         * On post execute the progress spinner will dismiss itself. It will
         * then run a void function to continue the processes of what was
         * needing to be done.
         */
        @Override
        protected void onPostExecute(Void voids) {
            // The progress dialog can still be cancelled with the Back key, so it is dismissed
            // only if it is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // This runs on the main thread after every request, whether or not the post succeeded.
            functionToExecute();
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * Posts the current address to the documents API.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Errors are only printed here; onPostExecute still runs and rebuilds the list
                // from whatever getJSON returns.
                getDocuments.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }//ends BackgroundTask
}
