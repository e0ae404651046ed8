/*
 * Fetches the member's saved Net Advantage reports and lists them; a tap opens a report and a long
 * press deletes one. onCreate reads the username and member ID from shared preferences, wires both
 * list listeners and starts BackgroundTask. That task posts the history request and then calls
 * functionToExecute, which turns each reports element into a PropertyInformationValues in
 * netadvprop and a NetAdvantageObject in netadvReport. The two lists are kept index-aligned: the
 * adapter, the tap handler and the delete handler all read both at the same position. A confirmed
 * delete removes the row on screen first and then sends the request through DeleteTask, whose
 * reply is only logged.
 */
package com.ralberex.ryann.equitytitle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class NetAdvHistoryActivity extends AppCompatActivity {

    //variables
    private ListView netAdvListView;
    private Toolbar toolbar;
    /**
     * Stays null until functionToExecute parses a successful response. The delete handler calls
     * notifyDataSetChanged on it, and that handler can only run once rows exist, which requires
     * this adapter to be set.
     */
    private adapter viewAdapter;

    ////API Post object
    private APIPost getNetAdvReports = new APIPost();
    /**
     * History request address, set in onCreate before BackgroundTask starts and read by that
     * task's doInBackground on the background thread.
     */
    private String tempAddress;
    /**
     * Delete request address, written by the confirm handler just before DeleteTask is executed
     * and read by that task's doInBackground.
     */
    private String deleteAddress;

    //values needed to be passed from server
    private String netadvID;

    //create arraylist of net advantage properties
    private ArrayList<PropertyInformationValues> netadvprop = new ArrayList<PropertyInformationValues>();
    //ArrayList that will hold all saved net advantage reports
    private ArrayList<NetAdvantageObject> netadvReport = new ArrayList<NetAdvantageObject>();

    //json node names
    private static final String TAG_STATUS = "Status";
    /**
     * Property keys read from each reports element; the report fields further down use inline key
     * strings instead. getString throws on any absent key.
     */
    private static final String TAG_PROPADDRESS = "propaddress";
    private static final String TAG_PROPADDRESS2 = "propaddress2";
    private static final String TAG_PROPCITY = "propcity";
    private static final String TAG_PROPSTATE = "propstate";
    private static final String TAG_PROPZIP = "propzip";
    private static final String TAG_PROPOWNER = "propowner";
    private static final String TAG_PROPAPN = "propapn";
    private static final String TAG_PROPCOUNTY = "propcounty";
    private static final String TAG_PROPID = "propID";
    private static final String TAG_NETADVQUICK = "netadvquick";


    //Loading dialog class
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shown before the history request and dismissed after it, whether or not the request
         * succeeded.
         */
        private ProgressDialog dialog;
        public BackgroundTask(NetAdvHistoryActivity activity) {
            dialog = new ProgressDialog(activity);
        }
        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        /**
         * Runs on the UI thread once doInBackground returns. That method catches everything, so
         * parsing always follows, even after a failed request.
         */
        @Override
        protected void onPostExecute(Void v)
        {
            //dismiss the dialog
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            //execute function to show the saved reports
            functionToExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
                // The response stays inside getNetAdvReports until functionToExecute reads it
                // through getJSON.
                getNetAdvReports.postAPI(tempAddress);
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_adv_history);
        //setup toolbar
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        TextView name = (TextView) findViewById(R.id.toolbarName);
        name.setText("Net Advantage Reports");

        //link netAdvListView
        netAdvListView = (ListView) findViewById(R.id.netAdvListView);

        //get shared prefs and assign username and memberid
        SharedPreferences sharedPreferences = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        sharedPreferences.edit().apply();

        //assign the username and memberid
        final String username = sharedPreferences.getString("Username", null);
        // Declared final because the delete listener below builds its request address from them. A
        // missing key yields null, which appears as the text null in both addresses.
        final String memberid = sharedPreferences.getString("MemberID", null);

        //set an on item click listener on the listview
        netAdvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //send user to the net advantage report screen
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //create object that will carry on the corresponding data to the next class
                PropertyInformationValues myObj = netadvprop.get(position);
                //get the netadvreport object wholding all the information
                NetAdvantageObject netAdvObj = netadvReport.get(position);

                //if this was a quick net sheet, open the report directly
                if(myObj.getNetadvquick().equalsIgnoreCase("true"))
                {
                    // Quick net sheets skip geocoding and open the tab layout at once. newProp and
                    // newReport are both sent as "false" because the report already exists.
                    Intent intent = new Intent(view.getContext(), NetAdvTabLayoutActivity.class);

                    //pass the object to the next activity class
                    intent.putExtra("myObj", myObj);
                    intent.putExtra("netAdvObj", netAdvObj);
                    // The report ID is sent on its own as well as inside the whole report object.
                    intent.putExtra("netAdvId", netAdvObj.getNetAdvID());
                    intent.putExtra("newProp", "false");
                    intent.putExtra("newReport", "false");

                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    //send data to next activity
                    startActivity(intent);
                }
                //else look up the location off the UI thread first, then open the report
                else
                {
                    // Same tab-layout launch as the quick path, but only after a lookup sets the
                    // coordinates. False is returned only when the geocoder gives back a null
                    // list, and then nothing opens. Exceptions are caught and still return true,
                    // including get(0) on an empty list, so the screen opens with the object's
                    // existing coordinates.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            //generate and assign Lat and Long properties
                            Geocoder geocoder = new Geocoder(getApplicationContext());
                            List<Address> addressList = null;

                            try {

                                // Only the first address line is searched. Of up to five matches,
                                // the first is kept.
                                addressList = geocoder.getFromLocationName(myObj.getAddress1(), 5);
                                if (addressList == null) {
                                    return false;
                                }
                                Address location = addressList.get(0);

                                //set the latitude and longitude
                                myObj.setLng(Double.toString(location.getLongitude()));
                                // myObj is the instance stored in netadvprop, so these string
                                // coordinates stay on that row for any later tap.
                                myObj.setLat(Double.toString(location.getLatitude()));
                            } catch (Exception ea) {
                                ea.printStackTrace();
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean located) {
                            // Runs on the UI thread, where starting the next activity is allowed.
                            if (!located) {
                                return;
                            }
                            Intent intent = new Intent(view.getContext(), NetAdvTabLayoutActivity.class);

                            //pass the object to the next activity class
                            intent.putExtra("myObj", myObj);
                            intent.putExtra("netAdvObj", netAdvObj);
                            intent.putExtra("netAdvId", netAdvObj.getNetAdvID());
                            intent.putExtra("newProp", "false");
                            intent.putExtra("newReport", "false");

                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                            //send data to next activity
                            startActivity(intent);
                        }
                    }.execute();
                }
            }
        });

        // A long press asks for confirmation before deleting. Cancel has a null listener, so it
        // only dismisses the dialog and leaves both lists untouched.
        netAdvListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int positionToRemove, long id) {

                AlertDialog.Builder adb = new AlertDialog.Builder(NetAdvHistoryActivity.this);
                adb.setTitle("Delete?");
                adb.setMessage("Are you sure you want to delete this Net Advantage Report?");
                adb.setNegativeButton("Cancel", null);
                adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
                    // The address is built before the removals because it reads the property ID,
                    // report ID and quick flag at positionToRemove. For example, deleting position
                    // 1 of three rows reads row 1's IDs; afterwards both lists hold two rows and
                    // the old row 2 sits at index 1.
                    public void onClick(DialogInterface dialog, int which) {
                        //assign a new post address
                        deleteAddress = "https://www.propertyreports.example/mobilenetadvdelete_1025.asp?u=" + username + "&id=" + memberid +
                                "&pid=" + netadvprop.get(positionToRemove).getPropID() +
                                "&nid=" + netadvReport.get(positionToRemove).getNetAdvID() + "&q=" +
                                netadvprop.get(positionToRemove).getNetadvquick();

                        //remove the report from the arraylists
                        netadvReport.remove(positionToRemove);
                        // Both lists shrink at the same index so they stay aligned for the adapter
                        // and the click handlers.
                        netadvprop.remove(positionToRemove);
                        //notify adapter
                        viewAdapter.notifyDataSetChanged();

                        //special debugging variable
                        Log.d("delete NetAdvR: ", deleteAddress);

                        //run delete async task
                        DeleteTask deleteTask = new DeleteTask();
                        // The row is already gone from the screen here, and nothing in the task's
                        // reply puts it back.
                        deleteTask.execute();
                    }
                });
                adb.show();

                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire and open the report.
                return true;
            }
        });

        // Built after both listeners are wired, from the same username and member ID the delete
        // address uses.
        tempAddress = "https://www.propertyreports.example/mobilenetadvhistory.asp?u=" + username + "&id=" + memberid;

        Log.d("API Post Address: ", tempAddress);

        //run asyncntask thread
        BackgroundTask backgroundTask = new BackgroundTask(this);
        backgroundTask.execute();
    }

    //go back to Home Menu
    public void goHome(View view) {

        Intent intent = new Intent(this, HomeMenu.class);

        //start the home menu in a fresh task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
    }

    /**
     * Parses the response held by getNetAdvReports, so it is only called once BackgroundTask has
     * finished. A Status other than Success, ignoring case, shows the No Properties toast. Any
     * exception is printed and leaves the adapter unset, while rows added before the failure stay
     * in the lists.
     */
    private void functionToExecute(){
        //get the JSONObject that stores the reports
        JSONObject jsonObject = getNetAdvReports.getJSON();

        try {

            //if the API posted successfully
            if(jsonObject.getString(TAG_STATUS).equalsIgnoreCase("Success")){

                //assign jsonobject to the array named "reports"
                JSONArray jsonArray = jsonObject.getJSONArray("reports");

                //loop through each property
                for(int i  = 0; i < jsonArray.length(); i++){

                    //get the JSONObject the array is currently on
                    JSONObject property = jsonArray.getJSONObject(i);

                    //read the json object into java object
                    String propaddress = property.getString(TAG_PROPADDRESS);
                    // Every key is read with getString, so each element must carry all of them for
                    // the loop to continue.
                    String propaddress2 = property.getString(TAG_PROPADDRESS2);
                    String propcity = property.getString(TAG_PROPCITY);
                    String propstate = property.getString(TAG_PROPSTATE);
                    String propzip = property.getString(TAG_PROPZIP);
                    String propapn = property.getString(TAG_PROPAPN);
                    String propcounty = property.getString(TAG_PROPCOUNTY);
                    String propid = property.getString(TAG_PROPID);
                    String propowner = property.getString(TAG_PROPOWNER);
                    String netadvquick = property.getString(TAG_NETADVQUICK);

                    //store reading into property information object
                    netadvprop.add(new PropertyInformationValues(propaddress,propaddress2,propcity,propstate,propzip,propcounty,propapn,propowner,propid,netadvquick));

                    //get the ID for the net adv report
                    netadvID = property.getString("netadvID");

                    //temp string while read in values from server
                    String description = property.getString("description");

                    // The report fields stay as the server's strings and go to the
                    // NetAdvantageObject constructor in the order they are read; only loanTerm is
                    // converted.
                    String saleamt = property.getString("saleamt");
                    String loanamt = property.getString("loanamt");
                    String downpayment = property.getString("downpayment");
                    String downpaymenttype = property.getString("downpaymenttype");
                    String closingDate = property.getString("closingDate");
                    String interestRate = property.getString("interestRate");
                    String propTaxDue = property.getString("propTaxDue");
                    String propTaxType = property.getString("propTaxType");
                    String propTaxPaid = property.getString("propTaxPaid");
                    String hoaDue = property.getString("HOADue");
                    String titleFee = property.getString("titleFee");
                    String titleFeeLender = property.getString("titleFeeLender");
                    String escrowFee = property.getString("escrowFee");
                    String loanFee = property.getString("loanFee");
                    String loanFeeType = property.getString("loanFeeType");
                    String transferTax = property.getString("transferTax");
                    String transferTaxCity = property.getString("transferTaxCity");
                    String loanBalance = property.getString("loanBalance");
                    String repType = property.getString("repType");
                    String createdBy = property.getString("createdBy");
                    String createdFor = property.getString("createdFor");
                    String secKey = property.getString("secKey");
                    String payoff1Amt = property.getString("payoff1Amt");
                    String payoff1InterestRate = property.getString("payoff1InterestRate");
                    String payoff2Amt = property.getString("payoff2Amt");
                    String payoff2InterestRate = property.getString("payoff2InterestRate");
                    String escrowDiv = property.getString("escrowDiv");
                    String titleDiv = property.getString("titleDiv");
                    String titleDivLender = property.getString("titleDivLender");
                    String ttaxDiv = property.getString("ttaxDiv");
                    String ttaxDivCity = property.getString("ttaxDivCity");
                    String docPages = property.getString("docPages");
                    String buyAgComm = property.getString("buyAgComm");
                    String sellAgComm = property.getString("sellAgComm");
                    String buyAgType = property.getString("buyAgType");
                    String sellAgType = property.getString("sellAgType");
                    String creditBack = property.getString("creditBack");
                    String isQuick = property.getString("isQuick");
                    String loanType = property.getString("loanType");
                    String loanTerm = property.getString("loanTerm");

                    //if loan term isn't empty then convert string to integer
                    int loantermInt = 0;
                    // An empty loan term leaves the value at 0. Otherwise it must parse as an
                    // integer, for example "30" gives 30. A non-numeric value throws
                    // NumberFormatException, which ends the whole parse in the outer catch.
                    if(!loanTerm.equalsIgnoreCase(""))
                    {
                        loantermInt = Integer.valueOf(loanTerm);
                    }

                    //store the read in values into a netadvreport object
                    NetAdvantageObject report = new NetAdvantageObject(description, saleamt, loanamt, downpayment, downpaymenttype,
                            closingDate, interestRate, propTaxDue, propTaxType, propTaxPaid, hoaDue,
                            titleFee, titleFeeLender, escrowFee, loanFee, loanFeeType, transferTax, transferTaxCity, loanBalance,
                            repType, createdBy, createdFor, secKey, payoff1Amt, payoff1InterestRate, payoff2Amt, payoff2InterestRate,
                            escrowDiv, titleDiv, titleDivLender, ttaxDiv, ttaxDivCity, docPages, buyAgComm, sellAgComm,
                            buyAgType, sellAgType, creditBack, isQuick, loanType, loantermInt);

                    //set the values that are held in the properties object
                    report.setNetAdvID(netadvID);
                    // The report also keeps this element's IDs. The tap handler later sends the
                    // report ID as netAdvId, and the delete handler sends it as nid beside the
                    // property ID.
                    report.setPropID(propid);

                    //store reading into array
                    netadvReport.add(report);
                }

                //create, assign and set an adapter to listview
                viewAdapter = new adapter(this, netadvprop, netadvReport);
                // The adapter is kept in viewAdapter so the delete handler can notify it after
                // removing a row.
                netAdvListView.setAdapter(viewAdapter);
            }else{//no results
                //toast output to user
                Toast.makeText(getApplicationContext(), "No Properties", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {//failure
            e.printStackTrace();
        }
    }

    //postData between server and app
    private class DeleteTask extends AsyncTask<Void, Void, Void> {

        //create API Post object
        APIPost deleteReport;

        /**
         * A fresh APIPost is made for each delete, so its response shares no state with the
         * history request object.
         */
        protected void onPreExecute() {
            //create new API Post object from APIPost class
            deleteReport = new APIPost();
        }

        /**
         * Only the Status field is logged. The list was already changed before the request, so
         * neither success nor failure updates the screen.
         */
        protected void onPostExecute(final Void result) {

            //get the JSONObject that stores the delete result
            JSONObject jsonObject = deleteReport.getJSON();

            try {

                //log the status for debugging
                Log.d("status", jsonObject.getString(TAG_STATUS));

            } catch (Exception e) {//failure
                e.printStackTrace();
            }

        }

        protected Void doInBackground(Void... params) {
            //post API with address

            try{
                // deleteAddress is read when the background step runs, after the confirm handler
                // has set it.
                deleteReport.postAPI(deleteAddress);
            }catch(Exception e){e.printStackTrace();}

            return null;
        }
    }

    //adapter class to display results of servers search
    private class adapter extends BaseAdapter {

        Context context;
        //Property information array list
        ArrayList<PropertyInformationValues> propData;
        /**
         * Runs parallel to propData; getView reads both at the same position, so they must always
         * have the same length.
         */
        ArrayList<NetAdvantageObject> netAdvData;
        LayoutInflater inflater;

        public adapter(Context context, ArrayList<PropertyInformationValues> propData, ArrayList<NetAdvantageObject> netAdvData){
            super();
            this.context = context;
            this.propData = propData;
            this.netAdvData = netAdvData;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //get the total amount given to the adapter
        @Override
        public int getCount() {
            // The row count comes from propData alone.
            return propData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns only the property half of the row, not its report.
            return propData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when convertView is non-null, so every TextView below is
            // set on each call.
            View view = convertView;

            if(view == null){
                view = inflater.inflate(R.layout.property_result_item, parent, false);
            }

            TextView header = view.findViewById(R.id.customLayoutHeader);
            TextView subText1 = view.findViewById(R.id.subText1);
            TextView subText2 = view.findViewById(R.id.subText2);
            TextView subText3 = view.findViewById(R.id.subText3);

            PropertyInformationValues property = propData.get(position);
            NetAdvantageObject report = netAdvData.get(position);

            header.setText(property.getAddress1());
            // Formats city, state and zip on one line, for example Reno, NV and 89501 give "Reno,
            // NV 89501".
            subText1.setText(property.getCity() + ", " + property.getState() + " " + property.getZip());
            // subText2 always shows the report description. subText3 is set in both branches, so a
            // recycled row never keeps the other kind's text.
            subText2.setText(report.getDesc());
            //if netadvantage was quick then show that text
            if(property.getNetadvquick().equalsIgnoreCase("true"))
            {
                subText3.setText("(Quick Net Sheet)");
            }
            else //else change the text to apn
            {
                subText3.setText(property.getApn());
            }

            return view;
        }
    }
}
