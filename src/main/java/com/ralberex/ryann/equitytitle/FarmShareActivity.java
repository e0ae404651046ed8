/*
 * Sends one farm to another person by email through the server. onCreate reads the farm ID from
 * the intent and binds the form fields. sendFarm checks the required fields, packs them with the
 * member ID into a JSON body and starts shareFarmBackground. That task posts the body off the UI
 * thread, then reads Status and ActionPerformed from the same APIPost, shows the message and
 * closes the screen on success.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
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

import org.json.JSONObject;

public class FarmShareActivity extends AppCompatActivity {
    private APIPost shareFarmAPI;
    private String tempAddress;
    private SharedPreferences prefs;
    private JSONObject postObj;
    private int FarmID;
    private EditText firstname, lastname, email, customMessage;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_share);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toobarName = (TextView)findViewById(R.id.toolbarName);
        toobarName.setText("Share Farm");

        setUpPreferences();
        Bundle bundle = getIntent().getExtras();
        // getInt yields 0 when the extra is absent, and that 0 is what gets sent as fid.
        FarmID = bundle.getInt("FarmID");
        firstname = (EditText)findViewById(R.id.edit_firstname);
        lastname = (EditText)findViewById(R.id.edit_lastname);
        email = (EditText)findViewById(R.id.edit_email);
        customMessage = (EditText)findViewById(R.id.edit_customMessage);
        shareFarmAPI = new APIPost();
    }

    /**
     * Uses the same preferences file as the other activities, where the login stores Username and
     * MemberID.
     */
    private void setUpPreferences() {
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }

    private String getUserName(){
        return prefs.getString("Username", null);
    }

    private String getUserID(){
        return prefs.getString("MemberID", null);
    }

    public void goHome(View v){
        Intent i = new Intent(FarmShareActivity.this, HomeMenu.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    public void sendFarm(View v) {
        // Trimming makes whitespace-only input count as empty; only the custom message may be left
        // blank.
        if (firstname.getText().toString().trim().equals("") || lastname.getText().toString().trim().equals("") || email.getText().toString().trim().equals("")){
            Toast.makeText(getApplicationContext(), "Please enter all the field with (*)!!", Toast.LENGTH_LONG).show();
        }else {
            postObj = new JSONObject();

            try {
                postObj.put("smid",getUserID());
                postObj.put("memail", email.getText());
                postObj.put("mfname", firstname.getText());
                postObj.put("mlname", lastname.getText());
                postObj.put("mess",customMessage.getText());
                // The farm ID is sent as a string, e.g. FarmID 42 becomes "42".
                postObj.put("fid",String.valueOf(FarmID));

                // toString(5) indents nested values by five spaces for a readable log entry.
                Log.d("Saving to the server",postObj.toString(5));

                new shareFarmBackground(postObj).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class shareFarmBackground extends AsyncTask<Void, Void, Void> {
        public shareFarmBackground(JSONObject json){postObject = json;}

        JSONObject postObject;
        /**
         * The task uses its own endpoint field, which hides the activity's unused tempAddress.
         */
        String tempAddress = "https://www.propertyservice.example/mobilefarmsharefarm.asp";

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected Void doInBackground(Void... params){
            try {
                Log.d("Saving to the server",postObject.toString(5));
                shareFarmAPI.postAPI(postObject, tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after doInBackground, so getJSON holds this post's reply; a missing Status or
            // ActionPerformed key throws and is only printed, so the user sees no message.
            JSONObject json = shareFarmAPI.getJSON();
            try {
                String actionPerformed = json.getString("ActionPerformed");
                String status = json.getString("Status");

                if (status.equals("Success")) {
                    Toast.makeText(getApplicationContext(),actionPerformed, Toast.LENGTH_LONG).show();
                    // On success the toast stays visible while onBackPressed closes the form.
                    onBackPressed();
                } else {
                    Toast.makeText(getApplicationContext(),actionPerformed, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void cancel(View v){
        // Leaves without sending, the same as pressing Back.
        onBackPressed();
    }
}
