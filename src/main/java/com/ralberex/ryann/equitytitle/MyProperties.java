/*
 * Fetches the signed-in member's saved properties from the server and lists them, sending a tapped
 * row to one of two detail screens. onCreate reads the username and member ID from shared
 * preferences, builds the request address and starts BackgroundTask. That task's background step
 * calls postAPI, and its UI-thread completion calls functionToExecute, which parses
 * getProperties.getJSON() into the properties list and binds the adapter. The adapter and the
 * click listener share that one list, so a row's position indexes the same object in both. Quick
 * net sheet rows go straight to NetAdvantage; other rows are geocoded first and then open
 * DisplayPropertyInfo.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProperties extends AppCompatActivity {
    //variables
    private ListView propertiesListView;
    private Toolbar toolbar;
    /**
     * String flag passed to both detail screens as the newProp extra and checked in onRestart.
     * onCreate starts it at "false", and it is always compared ignoring case.
     */
    private String newProp;
    //API Post object
    private APIPost getProperties = new APIPost();
    /**
     * Assigned in onCreate before BackgroundTask is executed and read by doInBackground on the
     * background thread, so it must be set before execute is called.
     */
    private String tempAddress;
    //create arraylist of property properties
    private ArrayList<PropertyInformationValues> properties = new ArrayList<PropertyInformationValues>();
    //json node names
    private static final String TAG_STATUS = "Status";
    /**
     * Keys read from each element of the response's properties array. org.json's getString throws
     * when a key is absent, so one missing key ends the whole parse in functionToExecute.
     */
    private static final String TAG_PROPADDRESS = "propaddress";
    private static final String TAG_PROPADDRESS2 = "propaddress2";
    private static final String TAG_PROPCITY = "propcity";
    private static final String TAG_PROPSTATE = "propstate";
    private static final String TAG_PROPZIP = "propzip";
    private static final String TAG_PROPOWNER = "propowner";
    private static final String TAG_PROPAPN = "propapn";
    private static final String TAG_PROPFIPS = "propfips";
    private static final String TAG_PROPCOUNTY = "propcounty";
    private static final String TAG_DATEADDED = "dateadded";
    private static final String TAG_PROFILEADDED = "profileadded";
    private static final String TAG_NETADVANTAGEADDED = "netadvantageadded";
    private static final String TAG_PRODCODE = "prodcode";
    private static final String TAG_PROPID = "propID";
    private static final String TAG_PROFILECACHE = "profilecache";
    private static final String TAG_NETADVQUICK = "netadvquick";
    private static final String TAG_PROFILETYPE = "profiletype";
    private static final String TAG_PROPTAXCACHE = "proptaxrepcache";

    //Loading dialog class
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built in the constructor with the activity as its context, so it is ready to show in
         * onPreExecute on the UI thread before the request starts.
         */
        private ProgressDialog dialog;
        public BackgroundTask(MyProperties activity) {
            dialog = new ProgressDialog(activity);
        }
        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Loading...");
            // Touches outside the dialog leave it open; only onPostExecute closes it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        /**
         * Runs on the UI thread after doInBackground returns, so functionToExecute may touch the
         * ListView. It runs even when the request threw, because doInBackground catches every
         * exception.
         */
        @Override
        protected void onPostExecute(Void v)
        {
            //dismiss the dialog
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            //execute function to show the loaded properties
            functionToExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
                // The result is not returned here; it stays inside getProperties until
                // functionToExecute reads it through getJSON.
                getProperties.postAPI(tempAddress);
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_properties);
        //setup toolbar
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The built-in title is hidden so that only the custom toolbarName text shows the screen
        // name.
        actionBar.setDisplayShowTitleEnabled(false);
        TextView name = (TextView) findViewById(R.id.toolbarName);
        name.setText("My Properties");
        //set newProp to false
        newProp = "false";
        //link listview
        propertiesListView = (ListView) findViewById(R.id.propertiesListView);
        //set an on item click listener on the listview
        propertiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //send user to property information screen
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //create object that will carry on the corresponding data to the next class
                PropertyInformationValues myObj = properties.get(position);

                //if this was a quick net sheet, then direct to NetAdvantage class
                if(myObj.getNetadvquick().equalsIgnoreCase("true"))
                {
                    // This path does no geocoding; the object goes to NetAdvantage exactly as
                    // parsed.
                    Intent intent = new Intent(view.getContext(), NetAdvantage.class);

                    //pass the object to the next activity class
                    intent.putExtra("myObj", myObj);
                    intent.putExtra("newProp", newProp);

                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    //send data to next activity
                    startActivity(intent);
                }
                //else go to DisplayPropertyInfo
                else
                {
                    //generate and assign Lat and Long properties off the UI thread, as the geocoder goes over the network
                    final Geocoder geocoder = new Geocoder(getApplicationContext());
                    // Returns false only when the geocoder hands back a null list, and then the
                    // tap does nothing. Any exception is caught and still returns true, including
                    // get(0) on an empty list, so DisplayPropertyInfo opens with whatever lat and
                    // lng the object already had.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            List<Address> addressList = null;

                            try {

                                // Only the first address line is searched. Up to five matches may
                                // come back, and only the first is used.
                                addressList = geocoder.getFromLocationName(myObj.getAddress1(), 5);
                                if (addressList == null) {
                                    return false;
                                }
                                Address location = addressList.get(0);

                                //set the latitude and longitude
                                myObj.setLng(Double.toString(location.getLongitude()));
                                // Coordinates are stored as strings, for example a longitude of
                                // -117.5 becomes "-117.5". myObj is the same instance held in
                                // properties, so the values stay on that row for later taps.
                                myObj.setLat(Double.toString(location.getLatitude()));
                            } catch (Exception ea) {
                                ea.printStackTrace();
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean located) {
                            // Runs on the UI thread; a false result skips navigation entirely.
                            if (!located) {
                                return;
                            }
                            Intent intent = new Intent(view.getContext(), DisplayPropertyInfo.class);

                            //pass the object to the next activity class
                            intent.putExtra("myObj", myObj);
                            intent.putExtra("newProp", newProp);

                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                            //send data to next activity
                            startActivity(intent);
                        }
                    }.execute();
                }
            }
        });

        //get shared prefs and assign username and memberid
        SharedPreferences sharedPreferences = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        sharedPreferences.edit().apply();

        //assign the username and memberid
        String username = sharedPreferences.getString("Username", null);
        // getString returns the default null when a key is missing, and the concatenation below
        // then puts the text null into the address.
        String memberid = sharedPreferences.getString("MemberID", null);

        //set the address that will be posted to server
        tempAddress = "https://www.propertyreports.example/mobilemyprops.asp?u=" + username + "&id=" + memberid;

        Log.d("API Post Address: ", tempAddress);

        //run asyncntask thread
        BackgroundTask backgroundTask = new BackgroundTask(this);
        // The one task both fetches the list and, when it completes, fills the ListView, so rows
        // appear only after it finishes.
        backgroundTask.execute();
    }

    /**
     * Runs when the activity comes back after being stopped. When newProp reads "true" in any
     * case, it is reset to "false" before finish(), so the flag is not left set.
     */
    @Override
    protected void onRestart() {
        //check to see if a new property was added
        if(newProp.equalsIgnoreCase("true"))
        {
            //if new property was added, close activity as it auto navigate the user to property address screen
            newProp = "false";
            finish();
        }

        super.onRestart();
    }

    //go back to Home Menu
    public void goHome(View view) {

        // NEW_TASK together with CLEAR_TASK clears the current task, this activity included,
        // before HomeMenu starts, so Back from the home menu does not return here.
        Intent intent = new Intent(this, HomeMenu.class);

        //start the home menu in a fresh task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
    }

    //function to read in values
    private void functionToExecute(){

        //get the JSONObject that stores the properties
        JSONObject jsonObject = getProperties.getJSON();

        // Any exception is only printed: a missing key, a bad element, or a null result from
        // getJSON. Items added before the failure stay in properties, but the adapter is never
        // set, because setAdapter comes after the loop. A Status other than Success, ignoring
        // case, shows the No Properties toast instead.
        try {

            //if the API posted successfully
            if(jsonObject.getString(TAG_STATUS).equalsIgnoreCase("Success")){

                //assign jsonobject to the array named "properties"
                JSONArray jsonArray = jsonObject.getJSONArray("properties");

                //loop through each property
                for(int i  = 0; i < jsonArray.length(); i++){

                    //get the JSONObject the array is currently on
                    JSONObject property = jsonArray.getJSONObject(i);

                    //read the json object into java object
                    String propaddress = property.getString(TAG_PROPADDRESS);
                    // All seventeen values are read with getString, so every key must be present
                    // on every element. They go to the constructor in the same order they are
                    // read.
                    String propaddress2 = property.getString(TAG_PROPADDRESS2);
                    String propcity = property.getString(TAG_PROPCITY);
                    String propstate = property.getString(TAG_PROPSTATE);
                    String propzip = property.getString(TAG_PROPZIP);
                    String propowner = property.getString(TAG_PROPOWNER);
                    String propapn = property.getString(TAG_PROPAPN);
                    String propfips = property.getString(TAG_PROPFIPS);
                    String propcounty = property.getString(TAG_PROPCOUNTY);
                    String dateadded = property.getString(TAG_DATEADDED);
                    String profileadded = property.getString(TAG_PROFILEADDED);
                    String netadvantageadded = property.getString(TAG_NETADVANTAGEADDED);
                    String prodcode = property.getString(TAG_PRODCODE);
                    String propID = property.getString(TAG_PROPID);
                    String profilecache = property.getString(TAG_PROFILECACHE);
                    String netadvquick = property.getString(TAG_NETADVQUICK);
                    String proptaxrepcache = property.getString(TAG_PROPTAXCACHE);

                    //store reading into array
                    properties.add(new PropertyInformationValues(propaddress,propaddress2,propcity,propstate,propzip,propowner,propapn,propfips,
                            propcounty,dateadded,profileadded,netadvantageadded,prodcode,propID,profilecache,netadvquick,proptaxrepcache));
                }

                //create and set an adapter to listview
                propertiesListView.setAdapter(new MyProperties.adapter(this, properties));
            }else{//no results
                //toast output to user
                Toast.makeText(getApplicationContext(), "No Properties", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {//failure
            e.printStackTrace();
        }
    }

    //adapter class to display results of servers search
    private class adapter extends BaseAdapter {

        Context context;
        //Property information array list
        ArrayList<PropertyInformationValues> data;
        /**
         * Obtained once in the constructor and reused for every row.
         */
        LayoutInflater inflater;

        /**
         * data is the activity's own properties list, not a copy, so the adapter and the click
         * listener always agree on which item sits at each position.
         */
        public adapter(Context context,ArrayList<PropertyInformationValues> data){
            super();
            this.context = context;
            this.data = data;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //get the total amount given to the adapter
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its ID; the data supplies no stable ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row when it is non-null, and a new one is inflated only
            // when it is null. That is why every TextView below must be set on every call.
            View view = convertView;

            if(view == null){
                view = inflater.inflate(R.layout.property_result_item, parent, false);
            }

            TextView header = view.findViewById(R.id.customLayoutHeader);
            TextView subText1 = view.findViewById(R.id.subText1);
            TextView subText2 = view.findViewById(R.id.subText2);
            TextView subText3 = view.findViewById(R.id.subText3);

            PropertyInformationValues tempData = data.get(position);

            header.setText(tempData.getAddress1());
            // Builds one line from city, state and zip, for example Austin, TX and 78701 give
            // "Austin, TX 78701".
            subText1.setText(tempData.getCity() + ", " + tempData.getState() + " " + tempData.getZip());

            //if it was a quick net sheet, then the subtext will display a different look
            if(tempData.getNetadvquick().equalsIgnoreCase("true"))
            {
                // Both branches set subText2 and subText3, so a recycled row that showed the other
                // kind of property never keeps stale text.
                subText2.setText("Report Name if any");
                subText3.setText("(Quick Net Sheet)");
            }
            else//else, show regular information
            {
                subText3.setText(tempData.getApn());
                subText2.setText(tempData.getOwner());
            }

            return view;
        }
    }
}
