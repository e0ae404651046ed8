/*
 * Drives the dashboard for a single farm, passed in as the FarmInfo "myObj" extra. Every onResume
 * starts RatesBackgroundTask, which shows a loading dialog, posts to a cached-rates address
 * through the getFarmProperties APIPost on a worker thread, and then feeds the JSON to updateRates
 * to fill the two animated rate circles and the averages. If the cached data's lastcheckeddate is
 * empty or at least 24 hours old, callDataVendor issues an AsyncRequest GET whose result returns
 * through asyncResponse into updateRates again. The email switch posts an on or off preference
 * through EmailNotification, and the remaining buttons open the export, share, saved-selection and
 * property-view screens. tempAddress and emailnotifyaddress are shared between the UI thread,
 * which writes them, and background tasks, which read them.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FarmDashboard extends AppCompatActivity implements AsyncRequest.OnAsyncRequestComplete {

    private Toolbar toolbar;
    private TextView recordText;
    private ArrayList<FarmPropertyInfo> farmPropertySet;
    private Button filter;
    private SharedPreferences prefs;
    private FarmInfo myObj;
    /**
     * Holds the most recent response posted through it; RatesBackgroundTask and BackgroundTask
     * both post through this instance, so getJSON returns whichever ran last.
     */
    private APIPost getFarmProperties;
    private APIPost getEmailNotificationSettings;
    private Circle circleOwnerOccu;
    private Circle circleTurnOver;
    private TextView salesprice;
    private TextView yearsowned;
    private CircleAngleAnimation animationOwnwerOccu;
    private CircleAngleAnimation animationTurnOver;
    private Toolbar toolbarBottom;
    private Button share;
    private Switch emailNotify;
    /**
     * Written on the UI thread (ViewFarm, RatesBackgroundTask.onPreExecute) and read in
     * doInBackground, so it must be set before a task executes.
     */
    private String tempAddress;
    /**
     * Set by the switch listener immediately before the EmailNotification task that posts it is
     * started.
     */
    private String emailnotifyaddress;
    private AsyncRequest getRequest;
    /**
     * Kept so onDestroy can close its dialog; a new instance replaces it on every onResume.
     */
    private RatesBackgroundTask ratesTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_dashboard);
        setUpPreferences();
        farmPropertySet = new ArrayList<>();
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = findViewById(R.id.toolbarName);

        toolbarBottom = findViewById(R.id.toolbar_bottom);
        toolbarBottom.getBackground().setAlpha(180);
        //farm passed in from the previous screen
        Bundle extras = getIntent().getExtras();

        myObj = (FarmInfo) extras.get("myObj");
        getFarmProperties = new APIPost();
        getEmailNotificationSettings = new APIPost();
        String farmname = myObj.getFarmName();

        // Titles are cut to 25 characters, so a 30-character farm name shows only its first 25.
        if ((farmname.length() > 25)) {
            farmname = farmname.substring(0, 25);
        }

        mTitle.setText(farmname);

        circleOwnerOccu = findViewById(R.id.circleOwnerOccu);
        circleTurnOver = findViewById(R.id.circleTurnOver);
        share = findViewById(R.id.ShareBtn);

        emailNotify = findViewById(R.id.emailNotify);

        // Only the exact string "True" checks the switch; any other value leaves the default
        // unchecked state. This runs before the listener is attached, so the initial state sends
        // no request.
        if(myObj.getEmailNotification().equals("True")){
            emailNotify.setChecked(true);
        }

        emailNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //turn email notifications on
                    emailnotifyaddress = "https://www.farmportal.example/mobileemailnotification.cshtml?mid=" + getUserID() + "&fid=" + myObj.getFarmID() + "&pref=1";
                } else {
                    //turn email notifications off
                    emailnotifyaddress = "https://www.farmportal.example/mobileemailnotification.cshtml?mid=" + getUserID() + "&fid=" + myObj.getFarmID() + "&pref=0";
                }

                // An AsyncTask can execute only once, so each toggle creates a new task; the
                // switch stays in its new position even if the post later fails.
                new EmailNotification(FarmDashboard.this).execute();

            }
        });

        recordText = findViewById(R.id.rectext);
        int recSize = myObj.getFarmRecords();
        recordText.setText(recSize + " Recs");
        salesprice = findViewById(R.id.avgSalesprice);

        yearsowned = findViewById(R.id.avgyearsowned);


    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh task is needed because an AsyncTask runs once; rates therefore reload every time
        // the screen returns to the foreground.
        ratesTask = new RatesBackgroundTask(this);
        ratesTask.execute();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog belongs to this screen's window, so it is closed with it.
        if (ratesTask != null && ratesTask.dialog.isShowing()) {
            ratesTask.dialog.dismiss();
        }
        super.onDestroy();
    }


    public void ViewFarm(View v) {
        // Overwrites the shared tempAddress, which RatesBackgroundTask rewrites in onPreExecute
        // before its own post; this method itself opens FarmViewActivity directly with the farm
        // and member values.
        tempAddress = "https://www.farmportal.example/mobilemycustomfarm.asp?u=" + getUserName() + "&id=" + getUserID() + "&fid=" + myObj.getFarmID() + "&sort=addressd";

        Intent intent = new Intent(this, FarmViewActivity.class);
        intent.putExtra("myObj", myObj);
        intent.putExtra("username", getUserName());
        intent.putExtra("userid", getUserID());
        intent.putExtra("sorttype", "");
        intent.putExtra("sender", "mainFarm");
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }



    private void setUpPreferences() {
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }


    private String getUserName() {
        return prefs.getString("Username", null);
    }

    private String getUserID() {
        return prefs.getString("MemberID", null);
    }

    //open export options for this farm
    public void exportFarm(View v) {

        Intent intent = new Intent(this, ExportFarm.class);
        intent.putExtra("FarmID", myObj.getFarmID());
        intent.putExtra("FarmName", myObj.getFarmName());
        startActivity(intent);

    }

    public void shareFarm(View v) {
        Intent intent = new Intent(this, FarmShareActivity.class);
        intent.putExtra("FarmID", myObj.getFarmID());
        intent.putExtra("FarmName", myObj.getFarmName());
        startActivity(intent);
    }

    //View all Farm selections that were saved
    public void viewSaveSelections(View v) {
        Intent intent = new Intent(this, FarmFocusActivity.class);
        intent.putExtra("Farm", myObj);
        startActivity(intent);
    }

    //hours since the back end was last called
    public long checkTimeDiff(String lastChecked) {

        //parse out dates
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        long diffHours = 0;
        try {
            Date dateOne = format.parse(lastChecked);
            Date dateTwo = new Date();
            long diff = dateTwo.getTime() - dateOne.getTime();
            // Integer division truncates: a gap of 25 hours 59 minutes yields 25. On a parse
            // failure the method returns 0, which the caller treats as fresh data.
            diffHours = diff/(60 * 60 * 1000);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return diffHours;

    }

    //call rates api to retrieve values for rate circles
    public void callDataVendor() {
        String address = "";
        try {
            address = "https://www.farmportal.example/mobileapi/mobilefarmgetfarmrates.asp?uid=" + getUserID() + "&farmID=" + myObj.getFarmID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passes this activity as the completion callback, so the response is handled by
        // asyncResponse and ends in updateRates.
        getRequest = new AsyncRequest(this, "GET", "FarmDashboardGetFarmRates");
        getRequest.execute(address);
    }

    //take json response and apply values
    public void updateRates(JSONObject json) {

        float percentageOwnerOcc = 0;
        float percentageTurnOver = 0;

        try {

            // An empty TotalProperties skips all parsing, leaving both percentages at 0 so the
            // circles animate to zero; a null json throws here and has the same result.
            if(!(json.get("TotalProperties")).equals("")) {

                // Counts are held as floats so the division below is not integer division: 50
                // owner-occupied of 200 properties gives 25.0 percent.
                float totalproperties = json.getInt("TotalProperties");
                float ownerOcc = json.getInt("OwnerOccupancy");
                int turnover = json.getInt("SoldInLastYear");

                percentageOwnerOcc = (ownerOcc / totalproperties) * 100;
                percentageTurnOver = (turnover / totalproperties) * 100;
                Log.d("somuch", String.valueOf(totalproperties));

                // Formats the average price as currency in the device's default locale.
                NumberFormat nf = NumberFormat.getCurrencyInstance();

                salesprice.setText("Avg Transfer Price: " + nf.format(json.getDouble("averageSalesPrice")));

                yearsowned.setText("Avg Years Owned: " + json.getInt("averageYearsOwned"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DecimalFormat format = new DecimalFormat("#.##");

        // Converts percent to sweep angle: 25 percent becomes 90 degrees, truncated toward zero by
        // the int cast.
        int ooDegree = (int) ((percentageOwnerOcc * 360.0) / 100);
        int tDegree = (int) ((percentageTurnOver * 360.0) / 100);

        // Owner occupancy is shown rounded to a whole number, while turnover below keeps up to two
        // decimals, so 7.5 shows as "7.5" and 12.0 as "12".
        int roundedOwnerOcc = Math.round(percentageOwnerOcc);
        circleOwnerOccu.setText(String.valueOf(roundedOwnerOcc));
        circleOwnerOccu.setName("Owner Occupancy");
        circleOwnerOccu.setRate("Rate");
        animationOwnwerOccu = new CircleAngleAnimation(circleOwnerOccu, ooDegree);
        animationOwnwerOccu.setDuration(1000);
        circleOwnerOccu.startAnimation(animationOwnwerOccu);

        circleTurnOver.setText(format.format(percentageTurnOver));
        circleTurnOver.setName("Turnover");
        circleTurnOver.setRate("Rate");
        animationTurnOver = new CircleAngleAnimation(circleTurnOver, tDegree);
        animationTurnOver.setDuration(1000);
        circleTurnOver.startAnimation(animationTurnOver);
    }

    //call home menu and clear last activities
    public void goHome(View v){

        Intent intent = new Intent(this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    //get all farm properties
    public void getFarmProperties() {
        // Reads the response last stored in the shared APIPost, so this must follow a completed
        // post of the property-list address.
        JSONObject json = getFarmProperties.getJSON();

        try {


            JSONArray jsonArray = json.getJSONArray("farmprops");

            // Cleared first so repeated loads replace the list rather than appending duplicates.
            if (!farmPropertySet.isEmpty()) {
                farmPropertySet.clear();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FarmPropertyInfo propinfo = new FarmPropertyInfo();
                propinfo.setAddress1(obj.getString("propaddress"));
                propinfo.setAddress2(obj.getString("propaddress2"));
                propinfo.setCity(obj.getString("pcity"));

                propinfo.setState(obj.getString("pstate"));
                propinfo.setZip(obj.getString("pzip"));
                propinfo.setOwner(obj.getString("powner"));

                propinfo.setApn(obj.getString("papn"));


                // Empty numeric fields skip their setters, leaving the FarmPropertyInfo defaults
                // in place.
                if (!(obj.getString("salesprice")).isEmpty()) {
                    propinfo.setSalesPrice(obj.getString("salesprice"));
                }
                if (obj.getString("saledate") != null || !obj.getString("saledate").isEmpty()) {
                    String date = obj.getString("saledate");
                    date = date.replaceAll("\\/", "/");
                    propinfo.setSaleDate(date);
                }

                if (!(obj.getString("pbr")).isEmpty()) {
                    // A non-numeric value throws NumberFormatException, which the outer catch only
                    // prints; the rest of the list is abandoned and FarmViewActivity is not
                    // opened.
                    propinfo.setBedrooms(Double.parseDouble(obj.getString("pbr")));
                }


                if (!(obj.getString("pba")).isEmpty()) {
                    propinfo.setBathrooms(Double.parseDouble(obj.getString("pba")));
                }


                if (!(obj.getString("psqft")).isEmpty()) {
                    propinfo.setSquareFeet(Integer.valueOf(obj.getString("psqft")));
                }
               if (!(obj.getString("leadscore")).isEmpty()) {
                   propinfo.setScore(Integer.valueOf(obj.getString("leadscore")));
                }
                propinfo.setStatus(obj.getString("leadstatus"));
                propinfo.setOwnerOccupied(obj.getString("ownerocc"));

                if (!(obj.getString("notetotal")).isEmpty()) {
                    propinfo.setNotes(Integer.valueOf(obj.getString("notetotal")));
                }
                propinfo.setLatitude(obj.getString("latitude"));
                propinfo.setLongitude(obj.getString("longitude"));
                propinfo.setFarmPropId(obj.getString("farmPropID"));


                farmPropertySet.add(propinfo);

            }

            // Navigation happens only after every record parsed without an exception.
            Intent intent = new Intent(this, FarmViewActivity.class);
            intent.putExtra("myObj", myObj);
            intent.putExtra("username", getUserName());
            intent.putExtra("userid", getUserID());
            intent.putExtra("sorttype", "");
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void asyncResponse(String result) {

        JSONObject obj;
        try {
            // A null or malformed result throws here and is only printed, so the circles keep
            // their previous values.
            obj = new JSONObject(result);
            updateRates(obj);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private class EmailNotification extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        public EmailNotification(FarmDashboard activity) {
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread after the post; any Status other than "Success" shows a toast,
            // but a missing Status key throws and is only printed, with no toast.
            JSONObject json = getEmailNotificationSettings.getJSON();

            try {
                String emailstatus = json.getString("Status");
                if(!emailstatus.equals("Success")){
                    Toast.makeText(FarmDashboard.this, "Error changing email notification settings!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                getEmailNotificationSettings.postAPI(emailnotifyaddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Shows a blocking dialog, posts tempAddress in the background, then hands the response to
     * getFarmProperties() to build the property list and open FarmViewActivity.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        public BackgroundTask(FarmDashboard activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Getting farm data...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            getFarmProperties();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                getFarmProperties.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class RatesBackgroundTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        public RatesBackgroundTask(FarmDashboard activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {

            // Set here on the UI thread so the address is in place before doInBackground reads it.
            tempAddress = "https://www.farmportal.example/mobilefarmgetfarmratesdb.cshtml?uid=" + getUserID() + "&farmID=" + myObj.getFarmID();

            dialog.setMessage("Loading...");
            // Touches outside the dialog do not close it, keeping the screen covered until the
            // post finishes.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


        }

        @Override
        protected void onPostExecute(Void result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Cached values are shown first, so the circles fill immediately even when a vendor
            // refresh follows.
            JSONObject json = getFarmProperties.getJSON();
            updateRates(json);


            try {
                // A missing key throws and skips the refresh, while an empty date always triggers
                // callDataVendor.
                String lastChecked = json.getString("lastcheckeddate");
                if (!(lastChecked.isEmpty())) {
                    long hours = checkTimeDiff(lastChecked);
                    // For example, a date checked 30 hours ago gives 30, which refreshes from the
                    // vendor; 23 hours keeps the cached rates.
                    if (hours >= 24) {
                        //hit vendor and then update rates
                        callDataVendor();
                    }

                } else {
                    callDataVendor();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected Void doInBackground(Void... params) {

            try {
                // A failed post is only printed; onPostExecute still runs and reads whatever
                // getJSON then holds.
                getFarmProperties.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
