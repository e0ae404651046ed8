/*
 * Reads the five address fields, requires the street address, and builds a search URL from the
 * saved user name and member id plus the encoded fields. A BackgroundTask posts that URL on a
 * worker thread through a fresh APIPost while a progress dialog shows. Back on the UI thread it
 * calls functionToExecute, which opens PropertySeachResults when Status is Success and shows a
 * toast otherwise. The URL and the APIPost live in fields because search sets them before the task
 * runs and the task reads them later.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Searches for a property by address and opens the results.
 */
public class StandardSearch extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText mAddress;
    private EditText mAddress2;
    private EditText mState;
    private EditText mZip;
    private EditText mCounty;

    private APIPost getPropertyInformation;
    /**
     * The key in the response whose value decides between showing results and the not-found toast.
     */
    private static final String TAG_STATUS = "Status";

    private SharedPreferences prefs;
    private String userName, userID, tempAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_search);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Property Search");

        mAddress = (EditText) findViewById(R.id.edit_address);
        mAddress2 = (EditText) findViewById(R.id.edit_address2);
        mState = (EditText) findViewById(R.id.edit_state);
        mZip = (EditText) findViewById(R.id.edit_zip);
        mCounty = (EditText) findViewById(R.id.edit_county);

        // Stored here but read only in search, so login values saved after this screen opened are
        // still used.
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);
    }

    public void search(View view) {
        String address = mAddress.getText().toString().trim();
        String address2 = mAddress2.getText().toString().trim();
        String state = mState.getText().toString().trim();
        String zip = mZip.getText().toString().trim();
        String county = mCounty.getText().toString().trim();

        // Only the street address is required; an empty second line, state, zip or county is sent
        // as an empty parameter.
        if (address.equals("")) {
            Toast.makeText(this, "Please enter an address", Toast.LENGTH_SHORT).show();
        } else {
            userName = prefs.getString("Username", null);
            userID = prefs.getString("MemberID", null);

            // Each field is percent-encoded, so 12 Main St becomes 12%20Main%20St and an & inside
            // an address cannot start a new parameter.
            tempAddress = "https://www.property-portal.example/mobilepropsearch.asp?u=" + userName + "&id=" + userID
                    + "&st=Address&sf1=" + encodeParam(address) + "&sf2=" + encodeParam(address2)
                    + "&sfstate=" + encodeParam(state) + "&sfzip=" + encodeParam(zip) + "&sfcounty=" + encodeParam(county);
            tempAddress = tempAddress.replace(" ", "%20");
            Log.d("URL:", tempAddress);

            // A new APIPost each time, so a failed call does not return the previous answer.
            getPropertyInformation = new APIPost();
            new BackgroundTask(this).execute();
        }
    }

    /**
     * URLEncoder writes spaces as +, which is then turned into %20; a + typed by the user is
     * already %2B, so the replace leaves it alone. Every Java platform must support UTF-8, so the
     * catch is not reached in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void functionToExecute() {
        JSONObject jsonObject = getPropertyInformation.getJSON();
        String status = null;
        try {
            status = jsonObject.getString(TAG_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only Status "Success" opens the results, passing the whole response as a string.
        if (status != null && status.equals("Success")) {
            Intent intent = new Intent(getApplicationContext(), PropertySeachResults.class);
            intent.putExtra("jsonObject", jsonObject.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "Property Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An inner class, so it can reach the activity's fields and functionToExecute; a new one is
     * created for each search because an AsyncTask can be executed only once.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public BackgroundTask(StandardSearch activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            // Only outside touches are disabled; the back key can still cancel the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Dismissed before functionToExecute runs, so the dialog is gone before the results
            // screen or the toast appears.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Errors are caught here so onPostExecute still runs and the user always gets either
            // results or the toast.
            try {
                getPropertyInformation.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void goHome(View view) {
        Intent intent = new Intent(this, HomeMenu.class);
        // Clears every activity in the task, this one included, and starts HomeMenu as the only
        // one left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
