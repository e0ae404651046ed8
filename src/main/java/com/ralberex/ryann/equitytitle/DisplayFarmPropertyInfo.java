/*
 * Displays one farm property passed in through the launching Intent and lets the user change its
 * lead status and score. onCreate builds a details URL into tempAddress and runs BackgroundTask,
 * which posts it off the UI thread through getPropertyInformation; functionToExecute then reads
 * that object's JSON and fills the views. The status spinner and score seek bar each build an
 * update URL into newScoreAddress and post it with NewBackgroundTask. gotoPropertyDetails reuses
 * tempAddress and getPropertyInformation for an address search, and onBackPressed returns a pin
 * type built from status, occupancy and score to the caller.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayFarmPropertyInfo extends AppCompatActivity {
    private TextView mHeader;
    private TextView ownerName;
    private TextView ownerOccupied;
    private TextView bedrooms;
    private TextView bathrooms;
    private TextView sqft;
    private TextView yearBuilt;
    private TextView saleDate;
    private TextView salesPrice;
    private TextView price;
    private TextView zoning;
    private Spinner spinStatus;
    /**
     * Request URL read by BackgroundTask and PropObjBackgroundTask; it must be assigned before
     * either task is executed, and gotoPropertyDetails overwrites the details URL set in onCreate.
     */
    private String tempAddress;
    /**
     * Shared by the details fetch and the address search; getJSON is only read in onPostExecute,
     * after postAPI has returned on the background thread.
     */
    private APIPost getPropertyInformation;
    private FarmPropertyInfo farmInfo;
    private TextView owner2Name;
    /**
     * Currency format for the default locale, used both to write the sales price and to parse it
     * back for the price per square foot.
     */
    private NumberFormat fmt = NumberFormat.getCurrencyInstance();
    private List<String> statusOptions = new ArrayList<String>();
    private Toolbar toolbar;
    private SharedPreferences prefs;
    private TextView seekBarValue;
    private SeekBar seekBar;
    /**
     * Update URL and the APIPost that sends it; both listeners set these two fields just before
     * starting NewBackgroundTask.
     */
    private String newScoreAddress;
    private APIPost poster;
    private static final String TAG_YEARBUILT = "yearbuilt";
    private static final String TAG_SALEDATE = "saledate";
    private static final String TAG_SALESPRICE = "salesprice";
    private static final String TAG_ZONING = "zoning";
    /**
     * Pattern "##.###" prints up to three fraction digits and drops trailing zeros, so 2.5 shows
     * as "2.5" and 3.0 as "3".
     */
    private NumberFormat nf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getPropertyInformation = new APIPost();
        nf = new DecimalFormat("##.###");
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_farm_property_info);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Property data passed by the caller under "myObj"; most methods below read from it, so it
        // has to be present.
        farmInfo = intent.getParcelableExtra("myObj");
        // Preferences have to be loaded before getUserID and getUserName, which read from prefs.
        setUpPreferences();
        String userID = getUserID();
        String userName = getUserName();
        mHeader = (TextView)findViewById(R.id.toolbarName);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBarValue = (TextView) findViewById(R.id.seekbarvalue);
        ownerOccupied = (TextView)findViewById(R.id.txt_occupied);
        ownerName = (TextView)findViewById(R.id.txt_ownerName);
        bedrooms = (TextView)findViewById(R.id.txt_bedrooms);
        bathrooms = (TextView)findViewById(R.id.txt_bathrooms);
        sqft = (TextView)findViewById(R.id.txt_sqft);
        yearBuilt = (TextView)findViewById(R.id.txt_yearBuilt);
        saleDate = (TextView)findViewById(R.id.txt_saleDate);
        salesPrice = (TextView)findViewById(R.id.txt_salesPrice);
        price = (TextView)findViewById(R.id.txt_price);
        zoning = (TextView) findViewById(R.id.txt_zoning);
        spinStatus = (Spinner) findViewById(R.id.spinner_status);
        owner2Name = (TextView) findViewById(R.id.txt_owner2Name);
        // List order defines the spinner positions, and functionToExecute maps the server's lead
        // status back to a position with indexOf, so these strings must match the status values
        // exactly.
        statusOptions.add("Unknown");
        statusOptions.add("Lead");
        statusOptions.add("Prospect");
        statusOptions.add("Not Interested");
        statusOptions.add("Not Home");
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.sort_spinner_item, statusOptions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each selection stores the new status on farmInfo and posts it together with the
        // property's current score.
        spinStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                farmInfo.setStatus(dataAdapter.getItem(i));
                newScoreAddress = "https://www.farmdata.example/mobilefarmpropupdate.asp?u=" + getUserName() +
                        "&id=" + getUserID() + "&fpropid=" + farmInfo.getFarmPropId() + "&sc=" +
                        farmInfo.getScore() + "&status=" + dataAdapter.getItem(i);

                // Only spaces are encoded, so a status such as "Not Interested" is sent as
                // "Not%20Interested".
                newScoreAddress = newScoreAddress.replace(" ", "%20");
                Log.d("Posting address: ", newScoreAddress);
                poster = new APIPost();
                // The update is posted without waiting; the server's reply is not read.
                new NewBackgroundTask(DisplayFarmPropertyInfo.this).execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinStatus.setAdapter(dataAdapter);
        // Shows the status the property arrived with; getPosition gives the index of that string
        // in statusOptions.
        int position = dataAdapter.getPosition(farmInfo.getStatus());
        spinStatus.setSelection(position);
        spinStatus.getBackground().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.darkblue),
                PorterDuff.Mode.SRC_ATOP);
        // Details request for this property, identified by the stored user name, member ID and
        // farm property ID.
        tempAddress = "https://www.farmdata.example/mobilefarmdetails.asp?u=" + userName +
                "&id=" + userID + "&fpropID=" + farmInfo.getFarmPropId();
        tempAddress = tempAddress.replace(" ", "%20");
        new BackgroundTask(DisplayFarmPropertyInfo.this).execute();

    }

    /**
     * The flags clear the current task and start HomeMenu as its new root, so this screen and the
     * ones below it are closed.
     */
    public void goHome(View view) {
        Intent intent = new Intent(this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void setUpPreferences()
    {
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle",MODE_PRIVATE);
        prefs.edit().apply();
    }

    private String getUserName()
    {
        return prefs.getString("Username",null);
    }

    private String getUserID()
    {
        return prefs.getString("MemberID",null);
    }

    /**
     * Runs on the UI thread from BackgroundTask.onPostExecute. Server fields are read from the
     * first element of "farmpropdetails"; any exception there (no JSON, a missing key, a
     * non-numeric score) skips the remaining server fields and leaves score at 0. The fields taken
     * from farmInfo are filled in either case.
     */
    private void functionToExecute()
    {
        JSONObject jObject = getPropertyInformation.getJSON();
        JSONArray jsonArr = null;
        int score = 0;

            try {
                jsonArr = jObject.getJSONArray("farmpropdetails");
                JSONObject obj = jsonArr.getJSONObject(0);

                yearBuilt.setText(obj.getString(TAG_YEARBUILT));
                saleDate.setText(obj.getString(TAG_SALEDATE));
                // An empty sales price is shown as a zero currency amount so the later parse has a
                // number to read.
                if (!obj.getString(TAG_SALESPRICE).isEmpty())
                    salesPrice.setText(fmt.format(Float.valueOf(obj.getString(TAG_SALESPRICE))));
                else
                    salesPrice.setText(fmt.format(0.0));
                zoning.setText(obj.getString(TAG_ZONING));
                owner2Name.setText(obj.getString("powner2"));
                score = Integer.parseInt(obj.getString("leadscore"));
                // Moves the spinner to the server's lead status; indexOf gives -1 for a status not
                // in statusOptions.
                spinStatus.setSelection(statusOptions.indexOf(obj.getString("leadstatus")));

            } catch (Exception e) {
                e.printStackTrace();
        }
        mHeader.setText(farmInfo.getAddress1());
        ownerName.setText(farmInfo.getOwner().trim());
        if (farmInfo.getOwnerOccupied().equalsIgnoreCase("Y")) //Shows if property is owner occupied instead of just a "Y" or an "N"
            ownerOccupied.setText("Yes");
        else
            ownerOccupied.setText("No");
        bedrooms.setText(nf.format(farmInfo.getBedrooms()));
        bathrooms.setText(nf.format(farmInfo.getBathrooms()));
        // The square-foot text is reused below as the divisor for the price per square foot.
        sqft.setText(Integer.toString(farmInfo.getSquareFeet()));

        // "Loading..." is still showing when the details request failed before the sales price was
        // set. It is replaced with a zero amount so the parse below does not fail.
        if (salesPrice.getText().toString().equals("Loading...")){
            salesPrice.setText(fmt.format(0.0));
        }
        // The price per square foot parses the sales price text back with the same currency format
        // that wrote it, in any locale. For example, "$250,000.00" becomes 250000.00, and divided
        // by 2000 sq ft that gives "$125.00".
        Float ppsqft = fmt.parse(salesPrice.getText().toString(), new ParsePosition(0)).floatValue() / Float.valueOf(sqft.getText().toString().replace("$", ""));
        price.setText(fmt.format(ppsqft));
        // With a maximum of 4 the progress runs 0 to 4 and stands for scores 1 to 5; a score of 3
        // sets progress 3 - 1 = 2 and the label reads "Score: 3".
        seekBar.incrementProgressBy(1);
        seekBar.setMax(4);
        seekBar.setProgress(score - 1);
        seekBarValue.setText("Score: " + String.valueOf(seekBar.getProgress()+1));
        // The listener is attached after the initial progress is set, so loading the score does
        // not post an update.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                seekBarValue.setText("Score: " + String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The score is read back from the label by keeping only digits and dots, so
                // "Score: 4" gives 4; the update is posted only when the user releases the thumb,
                // not during a drag.
                Integer score = Integer.parseInt(seekBarValue.getText().toString().replaceAll("[^\\d.]", ""));
                farmInfo.setScore(score);
                newScoreAddress = "https://www.farmdata.example/mobilefarmpropupdate.asp?u=" + getUserName() +
                        "&id=" + getUserID() + "&fpropid=" + farmInfo.getFarmPropId() + "&sc=" +
                        score + "&status=" + farmInfo.getStatus();

                newScoreAddress = newScoreAddress.replace(" ", "%20");
                Log.d("Posting address: ", newScoreAddress);
                poster = new APIPost();
                new NewBackgroundTask(DisplayFarmPropertyInfo.this).execute();

            }
        });

    }

    /**
     * Fetches the property details in the background; exceptions are only printed and
     * onPostExecute still calls functionToExecute.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        public BackgroundTask(DisplayFarmPropertyInfo activity) {
            dialog = new ProgressDialog(activity);
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void v) {
            functionToExecute();

        }
        @Override
        protected Void doInBackground(Void... params) {

            try
            {
                getPropertyInformation.postAPI(tempAddress);

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }
    /**
     * Sends a status or score update; nothing is done with the result.
     */
    private class NewBackgroundTask extends AsyncTask<Void, Void, Void> {
        public NewBackgroundTask(DisplayFarmPropertyInfo activity) {
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void v) {

        }
        @Override
        protected Void doInBackground(Void... params) {

            try
            {
                poster.postAPI(newScoreAddress);

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Opens the notes screen for this farm property, passing 0 as the PropertyID.
     */
    public void viewNotes(View view) {
        Intent intent = new Intent(this, FarmNotes.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("PropAddress", farmInfo.getAddress1());
        intent.putExtra("FarmPropID", farmInfo.getFarmPropId());
        intent.putExtra("PropertyID", 0);
        startActivity(intent);
    }

    /**
     * Address search built from the property's street address, state and ZIP, with the other
     * search fields left empty.
     */
    public void gotoPropertyDetails(View view) {
        tempAddress = "https://www.farmdata.example/mobilepropsearch.asp?u=" + getUserName() +
                "&id=" + getUserID() + "&st=Address&sf1=" + farmInfo.getAddress1() + "&sf2=&sfstate=" +
        farmInfo.getState() + "&sfzip=" + farmInfo.getZip() + "&sfcounty=";
        tempAddress = tempAddress.replace(" ", "%20");
        Log.d("oct URL:", tempAddress);
        new PropObjBackgroundTask(DisplayFarmPropertyInfo.this).execute();
    }

    /**
     * Runs the address search behind a modal "Loading..." dialog, which is dismissed before the
     * response is handled.
     */
    private class PropObjBackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        public PropObjBackgroundTask(DisplayFarmPropertyInfo activity) {
            dialog = new ProgressDialog(activity);
        }
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void v) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            propObjFunction();

        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                getPropertyInformation.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * A "Status" of "Success" opens the search results with the whole response as a JSON string;
     * any other status shows a toast, and an exception such as a missing "Status" key is only
     * printed.
     */
    private void propObjFunction() {
        JSONObject jObject = getPropertyInformation.getJSON();
        try {
            if (!jObject.getString("Status").equals("Success")) {
                Toast.makeText(this, "Property Not Found", Toast.LENGTH_SHORT).show();
            } else {
                Intent propSearch = new Intent(this, PropertySeachResults.class);
                propSearch.putExtra("jsonObject", jObject.toString());
                propSearch.putExtra("newProp", "true");
                propSearch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(propSearch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds the pin type returned to the caller: an occupancy prefix by default, replaced by a
     * status prefix for the four known statuses, followed by the score. For example "Prospect"
     * with score 4 gives "pinpr4", and "Unknown" on an owner-occupied property with score 2 gives
     * "pinoo2".
     */
    @Override
    public void onBackPressed() {
        Log.d("Status", farmInfo.getStatus());
        int statChoice = -1;
        String mPin = "";
        if (farmInfo.getOwnerOccupied().equals("Y")) {
            mPin = "pinoo";
        } else {
            mPin = "pinao";
        }
        // These numbers only select a prefix below and do not match the spinner positions in
        // statusOptions.
        switch (farmInfo.getStatus()) {
            case "Lead":
                statChoice = 0;
                break;
            case "Not Interested":
                statChoice = 1;
                break;
            case "Prospect":
                statChoice = 2;
                break;
            case "Not Home":
                statChoice = 3;
                break;
            default:
                break;
        }
        switch (statChoice) {
            case 0:
                mPin = "pinle";
                break;
            case 1:
                mPin = "pinni";
                break;
            case 2:
                mPin = "pinpr";
                break;
            case 3:
                mPin = "pinnh";
                break;
            default:
                break;
        }
        String pintype = mPin + farmInfo.getScore();
        Intent returnIntent = new Intent();
        // The marker ID received from the caller is echoed back so the caller can tell which
        // marker to update.
        returnIntent.putExtra("markerID",getIntent().getStringExtra("markerID"));
        returnIntent.putExtra("pintype", pintype);
        // The result is set before finish so it reaches the calling activity.
        setResult(RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();
    }
}
