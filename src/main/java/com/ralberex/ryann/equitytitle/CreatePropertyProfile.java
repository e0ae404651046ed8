/*
 * Shows the address, APN and owner of a PropertyInformationValues received in the "myObj" extra,
 * and lets the user request a quick profile or open FullPropertyProfile. A quick profile request
 * fills postObject with the property fields plus the stored username and member ID. BackgroundTask
 * then runs createProfile.postAPI off the UI thread behind a progress dialog. When it finishes,
 * functionToExecute reads createProfile.getJSON(); on a "Success" status it copies profilecache,
 * prodcode and propID into the property and rewires both buttons to open the finished profile or
 * DisplayPropertyInfo. The fields postObject, tempAddress and createProfile carry the request and
 * its response between the click, the worker thread and the UI callback.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.net.URL;

import org.json.JSONObject;

public class CreatePropertyProfile extends AppCompatActivity {

    private Toolbar toolbar;
    private Button topButton;
    private Button bottomButton;

    /**
     * One instance serves every request: postAPI runs on the worker thread and getJSON is read
     * afterwards on the UI thread, so the response must be read only after the task completes.
     */
    private APIPost createProfile = new APIPost();
    /**
     * Reused across repeated taps; put overwrites the same keys each time, so each request carries
     * the current values.
     */
    private JSONObject postObject = new JSONObject();
    /**
     * Written in quickProfile before the task starts and read by doInBackground.
     */
    private String tempAddress;

    private SharedPreferences prefs;
    private PropertyInformationValues myObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_property_profile);
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.toolbarName);
        title.setText("Create Property Profile");

        topButton = findViewById(R.id.btn_quickProfile);
        bottomButton = findViewById(R.id.btn_fullProfile);

        // Must run before getUserName or getUserID, since prefs stays null until it is assigned
        // here.
        setUpPreferences();

        //Receive passed object from details page
        Intent i = getIntent();
        // The activity must be started with a Parcelable "myObj" extra; without extras getExtras()
        // returns null and onCreate throws.
        myObject = i.getExtras().getParcelable("myObj");

        //Display details for the selected property
        TextView propertyAddress = findViewById(R.id.detailsAddress);
        TextView propertyCityStateZip = findViewById(R.id.detailsCity);
        TextView propertyAPN = findViewById(R.id.detailAPN);
        TextView propertyOwner = findViewById(R.id.detailOwner);

        propertyAddress.setText(myObject.getAddress1() + " " + myObject.getAddress2());
        propertyCityStateZip.setText(myObject.getCity() + ", " + myObject.getState() + " " + myObject.getZip());
        propertyAPN.setText(myObject.getApn());
        propertyOwner.setText(myObject.getOwner());
    }

    public void goHome(View v){
        //Send user back to home menu
        Intent i = new Intent(this, HomeMenu.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so HomeMenu becomes its root
        // and Back does not return here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    public void quickProfile(View v){
        //Display property information by sending postObject and calling BackgroundTask to retrieve property info
        try {
            postObject.put("propaddress", myObject.getAddress1());
            postObject.put("propaddress2", myObject.getAddress2());
            postObject.put("propcity", myObject.getCity());
            postObject.put("propstate", myObject.getState());
            postObject.put("propzip", myObject.getZip());
            postObject.put("propcounty", myObject.getCounty());
            postObject.put("propapn", myObject.getApn());
            postObject.put("propfips", myObject.getFips());
            postObject.put("propID", myObject.getPropID());
            // Both values come from shared preferences and are null if never stored; org.json's
            // put with a null value removes the key instead of sending it.
            postObject.put("username", getUserName());
            postObject.put("memberID", getUserID());
            postObject.put("quickprofile", "yes");
            postObject.put("profile", "on");
            tempAddress = "https://www.titleportal.example/mobilereportbuild1.asp";
        } catch (Exception e) {
            e.printStackTrace();
        }
        new BackgroundTask(this).execute();
    }

    public void fullProfile(View v){
        //Go to the FullPropertyProfile activity and pass the propertyInformationValues object to retrieve profile information
        Intent i = new Intent(this.getApplicationContext(), FullPropertyProfile.class);
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.putExtra("myObj", myObject);
        startActivity(i);
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public BackgroundTask(CreatePropertyProfile activity) {
            // Built from the activity rather than the application context, because a dialog needs
            // an activity window to show in.
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute(){
            dialog.setMessage("Creating Property Profile...");
            // Only stops taps outside the dialog from closing it; Back can still cancel it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Void success){
            // Checked so a dialog already closed, for example by Back, is not dismissed again.
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void...params){
            try {

                // Exceptions are swallowed so onPostExecute always runs and functionToExecute
                // reads whatever getJSON holds.
                createProfile.postAPI(postObject, tempAddress);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void setUpPreferences()
    {
        // Get the shared preferences
        prefs = getSharedPreferences(
                "com.ralberex.ryann.equitytitle", MODE_PRIVATE);
        prefs.edit().apply();
    }

    private String getUserName()
    {
        // Returns null when no Username has been saved.
        return prefs.getString("Username", null);
    }

    private String getUserID(){
        return prefs.getString("MemberID", null);
    }

    /**
     *
     * Retrieve JSON and deal with results
     */

    private void functionToExecute(){
        // Runs on the UI thread after BackgroundTask. A null response or a missing key throws
        // inside the try below and leaves the screen unchanged.
        JSONObject json = createProfile.getJSON();
        try {
            Log.d("Response", json.toString());
            String status = json.getString("Status");
            // Compared without regard to case; any other status text is shown as-is in a toast.
            if (status.equalsIgnoreCase("Success")){
                // Same object as myObject, not a copy, so these setters also update what the
                // bottom button later passes on.
                final PropertyInformationValues passObject = myObject;
                passObject.setPropCache(json.getString("profilecache"));
                passObject.setProdCode(json.getString("prodcode"));
                passObject.setPropID(json.getString("propID"));
                topButton.setText("View Completed Profile");
                // Replaces the button's previous click handling, so tapping again opens the
                // finished profile instead of sending another request.
                topButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Values are joined in as they are: cache "ab", code "P1", member "7",
                        // propID "9" and user "jo" give
                        // "...?pc=ab&prcode=P1&key1=nma&id=7&pid=9&u=jo".
                        String propertyURL = "https://www.titleportal.example/mobiledocsauth.asp?pc=" + passObject.getPropCache() +
                                "&prcode=" + passObject.getProdCode() + "&key1=nma&id=" +
                                getUserID() + "&pid=" + passObject.getPropID() + "&u=" + getUserName();
                        Log.d("URL: ", propertyURL);
                        URL checkURL;
                        try{
                            checkURL = new URL(propertyURL);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent i = new Intent(getApplicationContext(), ViewPropertyProfile.class);
                        i.putExtra("URL", propertyURL);
                        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(i);
                    }
                });
                bottomButton.setText("More Options/My Properties");
                bottomButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        Intent i = new Intent(getApplicationContext(), DisplayPropertyInfo.class);
                        // Sends myObject, which already holds the cache, product code and propID
                        // copied in above.
                        i.putExtra("myObj", myObject);
                        i.putExtra("newProp", "false");
                        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(i);
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(),status, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
