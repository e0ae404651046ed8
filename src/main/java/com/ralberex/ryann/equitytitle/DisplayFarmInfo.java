/*
 * Shows the properties of one farm as a sortable, coloured list and lets the user open, delete,
 * filter, map or share them. Choosing a sort in the spinner sets the request address and sort
 * flag, then runs BackgroundTask, which posts that address on a worker thread and hands the reply
 * to functionToExecute on the UI thread. functionToExecute rebuilds the shared farms list, the
 * housePoints list and the list adapter from the JSON. onResume either reloads with the last sort
 * flag or, when the intent carries "filtered" points, narrows the "properties" extra to the farms
 * at those points. A long press removes a row locally and sends a delete request in DeleteTask.
 */
package com.ralberex.ryann.equitytitle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayFarmInfo extends AppCompatActivity {

    // JSON Nodes
    private static final String TAG_PROPS = "farmprops";
    /**
     * Keys read from each entry of the farm property array; getString throws for a missing key,
     * which ends parsing of the whole reply in the catch block.
     */
    private static final String TAG_ADDRESS1 = "propaddress";
    private static final String TAG_ADDRESS2 = "propaddress2";
    private static final String TAG_CITY = "pcity";
    private static final String TAG_STATE = "pstate";
    private static final String TAG_ZIP = "pzip";
    private static final String TAG_OWNER = "powner";
    private static final String TAG_LEADSTATUS = "leadstatus";
    /**
     * Top-level key of the reply; only the exact text "Success" leads to parsing, and any other
     * value is shown to the user as a toast.
     */
    private static final String TAG_STATUS = "Status";
    private static final String TAG_PROPID = "farmPropID";
    private static final String TAG_BEDROOM = "pbr";
    private static final String TAG_BATHROOM = "pba";
    private static final String TAG_SQUAREFEET = "psqft";
    private static final String TAG_LEADSCORE = "leadscore";
    private static final String TAG_NOTETOTAL = "notetotal";
    private static final String TAG_OWNEROCC = "ownerocc";

    // Constants
    private static final int SORT_SCORE = 2;
    private static final int SORT_STATUS = 3;
    private static final int SORT_ASC_POSITION = 0;
    private static final int SORT_DESC_POSITION = 1;

    /**
     * Position i here is the spinner position handled by case i in onItemSelected, so reordering
     * these labels also changes which sort each label requests.
     */
    private static String[] sortValues = {"Address DESC", "Address ASC", "Lead Score", "Lead Status", "Notes"};

    private Spinner sortSpinner;
    private String tempAddress;
    private ListView farmPropertiesList;
    /**
     * One instance shared by every list load: BackgroundTask.doInBackground fills it through
     * postAPI and functionToExecute reads the result back through getJSON.
     */
    private APIPost getFarmProperties = new APIPost();
    private adapter viewAdapter;
    private ArrayList<FarmPropertyInfo> farms;
    private FarmInfo infoObject;
    /**
     * Last sort sent to the server; onResume reuses it when reloading, and the default matches
     * spinner position 0.
     */
    private String sortFlag = "addressd";
    /**
     * Written by the delete dialog just before DeleteTask starts, and read by that task on its
     * worker thread.
     */
    private String deleteAddress;
    /**
     * Scroll state saved in onPause and reapplied after each reload, so returning from a property
     * keeps the list position.
     */
    private Parcelable state;
    /**
     * Lets onResume skip its reload on the first resume, when onCreate and the spinner have
     * already started the first load.
     */
    private boolean firstLoad = true;
    /**
     * Coordinates of the loaded properties, in reply order, handed to the map filter screen.
     */
    private ArrayList<LatLng> housePoints = new ArrayList<>();

    private SharedPreferences prefs;
    private String userName;
    private String userID;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before anything else so the list exists even if no load has finished yet.
        farms = new ArrayList<>();
        final Intent intent = getIntent();

        // The preferences must be open before the two getters below read the user name and member
        // id from them.
        setUpPreferences();
        userName = getUserName();
        userID = getUserID();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_farm_info);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);

        //spinner setup
        ArrayAdapter<String> farmAdapter = new ArrayAdapter<String>(this, R.layout.sort_spinner_item, sortValues );
        farmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner = (Spinner) findViewById(R.id.sortSpinner);

        farmPropertiesList = (ListView) findViewById(R.id.farmPropertiesListView);
        // The farm chosen on the previous screen; its id and name are used below and in every
        // request, so the activity needs this extra to start.
        infoObject = intent.getParcelableExtra("myObj");

        farmPropertiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d("Item clicked: ", Integer.toString(position));
                // The row's own item: after a map filter the list shows a subset of farms.
                FarmPropertyInfo farmInfo = (FarmPropertyInfo) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), DisplayFarmPropertyInfo.class);
                intent.putExtra("myObj", farmInfo);
                // Reorder-to-front brings an existing property screen forward instead of stacking
                // another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // A long press asks for confirmation, and only the Ok button changes the list or contacts
        // the server.
        farmPropertiesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int i, long l) {
                AlertDialog.Builder alert = new AlertDialog.Builder(DisplayFarmInfo.this);
                alert.setTitle("Delete?");
                alert.setMessage("Are you sure you want to delete this farm property?");
                alert.setNegativeButton("Cancel", null);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The property is the long-pressed row's, taken before the remove below,
                        // because removing shifts every later index. After a map filter the list
                        // shows a subset of farms, so it leaves both lists.
                        FarmPropertyInfo property = (FarmPropertyInfo) adapterView.getItemAtPosition(i);
                        // The delete request names the user, member id and the property's farm
                        // property id, and it is built from current preferences rather than the
                        // cached fields.
                        deleteAddress = "https://www.titleservice.example/mobiledeleteitem.asp?u=" + getUserName() + "&id=" + getUserID() + "&fpid=" + property.getFarmPropId() +"&ty=farmrec";

                        // The row leaves the adapter's list by index. When the adapter holds farms
                        // itself, the removal by object on the next line finds nothing left to
                        // remove.
                        viewAdapter.data.remove(i);
                        farms.remove(property);
                        viewAdapter.notifyDataSetChanged();

                        Log.d("Post Address: ", tempAddress);

                        // The delete runs in the background with no wait; the row is already gone
                        // from the screen whatever the server replies.
                        new DeleteTask().execute();

                    }
                });
                alert.show();
                // Returning true consumes the long press, so a normal click is not also reported
                // for the same touch.
                return true;
            }
        });

        sortSpinner.setAdapter(farmAdapter);

        // Android reports the spinner's initial selection once it is laid out, so this listener
        // also starts the first load with position 0.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            //Each case requests the farm properties with a different sort order.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //load background task on each spinner selection
                switch(i) {
                    // The five cases build the same request and differ only in the sort parameter
                    // and the matching sortFlag.
                    case(0):
                        tempAddress = "https://www.titleservice.example/mobilemycustomfarm_1104.asp?u=" + userName +"&id=" + userID +"&fid=" +
                                infoObject.getFarmID() +"&sort=addressd";
                        Log.d("API Post Address: ", tempAddress);
                        sortFlag = "addressd";
                        new BackgroundTask(DisplayFarmInfo.this).execute();
                        break;
                    case(1):
                        tempAddress = "https://www.titleservice.example/mobilemycustomfarm_1104.asp?u=" + userName +"&id=" + userID +"&fid=" +
                                infoObject.getFarmID() +"&sort=addressa";
                        sortFlag = "addressa";
                        Log.d("API Post Address: ", tempAddress);
                        new BackgroundTask(DisplayFarmInfo.this).execute();
                        break;
                    case(2):
                        tempAddress = "https://www.titleservice.example/mobilemycustomfarm_1104.asp?u=" + userName +"&id=" + userID +"&fid=" +
                                infoObject.getFarmID() +"&sort=leadscore";
                        Log.d("API Post Address: ", tempAddress);
                        sortFlag = "leadscore";
                        new BackgroundTask(DisplayFarmInfo.this).execute();
                        break;
                    case(3):
                        tempAddress = "https://www.titleservice.example/mobilemycustomfarm_1104.asp?u=" + userName +"&id=" + userID +"&fid=" +
                                infoObject.getFarmID() +"&sort=leadstatus";
                        Log.d("API Post Address: ", tempAddress);
                        sortFlag = "leadstatus";
                        new BackgroundTask(DisplayFarmInfo.this).execute();
                        break;
                    case (4):
                        tempAddress = "https://www.titleservice.example/mobilemycustomfarm_1104.asp?u=" + userName +"&id=" + userID +"&fid=" +
                                infoObject.getFarmID() +"&sort=notes";
                        Log.d("API Post Address: ", tempAddress);
                        sortFlag = "notes";
                        new BackgroundTask(DisplayFarmInfo.this).execute();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Names longer than 25 characters are cut to 25, and "..." is always added, so a 30
        // character name shows as 28 characters and "Oak Hill" as "Oak Hill...".
        String farmName = infoObject.getFarmName();

        //limit the title of the farm properties to a certain length
        if(farmName.length() > 25) {
            farmName = farmName.substring(0, 25);
        }
        farmName += "..."; //add '...'
        toolbarName.setText(farmName);
    }

    /**
     * Place code that needs to be called every time the activity becomes visible but isn't called through onCreate(Bundle) here.
     * --This is necessary to refresh the ListView in the case that the user returns from DisplayFarmPropertyInfo
     */
    @Override
    public void onResume() {
        super.onResume();

        // onCreate has already loaded the list, so only later resumes, such as a return from a
        // property or the map, refresh it.
        if(firstLoad) { //don't want this running on first boot
            firstLoad = false;
        } else {

            ArrayList<FarmPropertyInfo> tempFarmPropertyInfoList = new ArrayList<FarmPropertyInfo>();

            // Points chosen on the map filter, read from this activity's intent; null means no
            // filter and leads to a normal reload.
            ArrayList<LatLng> tempLatLngs = (ArrayList) getIntent().getExtras().get("filtered"); //get the filtered points


            // Without a filter the list is fetched again with the last sort so changes made on the
            // property screen show; functionToExecute then sets the new adapter.
            if (tempLatLngs == null) {
                viewAdapter = new adapter(this, farms);
                viewAdapter.notifyDataSetChanged();

                //on back button, reload placemarks
                tempAddress = "https://www.titleservice.example/mobilemycustomfarm_1104.asp?u=" + userName + "&id=" + userID + "&fid=" +
                        infoObject.getFarmID() + "&sort=" + sortFlag;
                Log.d("API Post Address: ", tempAddress);
                new BackgroundTask(this).execute();
            } else {
                // The full property list is taken from the intent and replaces farms, so a later
                // delete or map filter works on this copy.
                farms = (ArrayList) getIntent().getExtras().get("properties"); //get all farm properties
                for (int i = 0; i < tempLatLngs.size(); i++) {
                    for (int counter = 0; counter < farms.size(); counter++) {

                        String tempLatitude = Double.toString(tempLatLngs.get(i).latitude);
                        String tempLongitude = Double.toString(tempLatLngs.get(i).longitude);
                        String tempLatitude2 = farms.get(counter).getLatitude();
                        String tempLongitude2 = farms.get(counter).getLongitude();

                        // Matching is by text, so a farm stored with latitude "33.5" matches the
                        // point 33.5, while one stored as "33.50" does not. A farm that matches
                        // two points is added twice, and the result follows the order of the
                        // filtered points.
                        if (tempLatitude.equals(tempLatitude2) && tempLongitude.equals(tempLongitude2)) {
                            tempFarmPropertyInfoList.add(farms.get(counter));
                        }
                    }
                }

                // The adapter shows only the filtered subset, while farms still holds every
                // property.
                viewAdapter = new adapter(this, tempFarmPropertyInfoList);
                farmPropertiesList.setAdapter(viewAdapter);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("", "saving listview state @ onPause");
        // Saved on each pause and restored at the end of functionToExecute once new data is in
        // place.
        state = farmPropertiesList.onSaveInstanceState();
    }

    private void setUpPreferences() {
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }

    private String getUserName() {
        // Returns null when nothing is stored, and string concatenation then writes the text null
        // into the request URLs.
        return prefs.getString("Username", null);
    }

    private String getUserID() {
        // Also null when unset, with the same effect on the URLs built from it.
        return prefs.getString("MemberID", null);
    }

    /**
     * Home button
     */
    public void goHome(View v) {
        Intent intent = new Intent(this, HomeMenu.class);
        // New task plus clear task ends every activity in the current task, so the home menu
        // becomes the only screen and back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Shares a link to the export of the current farm
     */
    public void exportFarm(View v) {
        URL alteredURL = null;
        try {
            // The URL constructor only checks the form of the address; a MalformedURLException is
            // printed and the same text is shared below unchecked.
            alteredURL = new URL("https://www.titleservice.example/mobilefarmexportcd.asp?fid=" + infoObject.getFarmID() +
            "&mid=" + getUserID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent shareCSV = new Intent();
        shareCSV.setAction(Intent.ACTION_SEND);
        // Both branches share the same text of label, farm name and export address; only its
        // source differs.
        if(alteredURL != null) {
            shareCSV.putExtra(Intent.EXTRA_TEXT, "Sent from Equity Mobile\n"+infoObject.getFarmName()+"\n" + alteredURL);
        } else{
            shareCSV.putExtra(Intent.EXTRA_TEXT, "Sent from Equity Mobile\n"+infoObject.getFarmName()+"\n" +
                    "https://www.titleservice.example/mobilefarmexportcd.asp?fid=" + infoObject.getFarmID() +"&mid=" + getUserID());
        }
        shareCSV.setType("text/plain");
        // The chooser lets the user pick any app that accepts plain text to send the link.
        startActivity(Intent.createChooser(shareCSV, "Share using?"));
    }

    // the function to be executed after background task is complete
    /**
     * Reads the JSON object fetched from the server into the farm list
     */
    private void functionToExecute() {

        // Holds whatever the last postAPI call stored, read on the UI thread after the background
        // post has finished.
        JSONObject json = getFarmProperties.getJSON();

        // The list is cleared first, and the list view is given it at once. If json is null,
        // lacks Status, or fails to parse, the exception is caught, the failure shown and the list
        // keeps the properties read so far.
        farms.clear();
        housePoints.clear();
        viewAdapter = new adapter(this, farms);
        farmPropertiesList.setAdapter(viewAdapter);

        try {
            //JSON returns success
            if (json.getString(TAG_STATUS).equals("Success")) {

                // Entries are read in reply order, so the server's sort order becomes the list
                // order.
                JSONArray farmProperties = json.getJSONArray(TAG_PROPS);

                //loop through each property extracting information from JSON object
                for (int i = 0; i < farmProperties.length(); i++) {
                    JSONObject propertyInfo = farmProperties.getJSONObject(i);

                    // The coordinate is added before the other fields are read, and each value
                    // must parse as a double or the catch block ends the loop.
                    housePoints.add(new LatLng(Double.parseDouble(propertyInfo.getString("latitude")),
                            Double.parseDouble(propertyInfo.getString("longitude"))));

                    String tempAddress1 = propertyInfo.getString(TAG_ADDRESS1);
                    String tempAddress2 = propertyInfo.getString(TAG_ADDRESS2);
                    String tempCity = propertyInfo.getString(TAG_CITY);
                    String tempState = propertyInfo.getString(TAG_STATE);
                    String tempZip = propertyInfo.getString(TAG_ZIP);
                    String tempOwner = propertyInfo.getString(TAG_OWNER);
                    String tempStatus = propertyInfo.getString(TAG_LEADSTATUS);
                    String tempPropID = propertyInfo.getString(TAG_PROPID);
                    // Empty bedroom, bathroom or square foot values become 0, so "" gives 0 while
                    // "2.5" gives 2.5. Any other text that is not a number throws.
                    double tempBedrooms = propertyInfo.getString(TAG_BEDROOM).equals("") ? 0 : Double.parseDouble(propertyInfo.getString(TAG_BEDROOM));
                    double tempBathrooms = propertyInfo.getString(TAG_BATHROOM).equals("") ? 0 : Double.parseDouble(propertyInfo.getString(TAG_BATHROOM));
                    int tempSquareFeet = propertyInfo.getString(TAG_SQUAREFEET).equals("") ? 0 : Integer.parseInt(propertyInfo.getString(TAG_SQUAREFEET));
                    // Lead score and note total have no empty-string fallback, so both must be
                    // whole numbers for the entry to load.
                    int tempScore = Integer.parseInt(propertyInfo.getString(TAG_LEADSCORE));
                    int tempNotes = Integer.parseInt(propertyInfo.getString(TAG_NOTETOTAL));
                    String tempOwnerOccupied = propertyInfo.getString(TAG_OWNEROCC);

                    //add info to farm list
                    farms.add(new FarmPropertyInfo(tempAddress1 + " " + tempAddress2, tempCity+", "+tempState+" "+tempZip, tempOwner, tempStatus, tempBedrooms, tempBathrooms, tempSquareFeet, tempScore, tempNotes, tempOwnerOccupied, tempPropID));
                    // farms.get(i) is the entry just added, because the list was cleared above and
                    // each loop pass adds exactly one item.
                    farms.get(i).setLatitude(propertyInfo.getString("latitude"));
                    farms.get(i).setLongitude(propertyInfo.getString("longitude"));
                }

                //update view
                viewAdapter = new adapter(this, farms);
                // Notifying a fresh adapter has no observers yet; the setAdapter call below is
                // what shows the rebuilt list.
                viewAdapter.notifyDataSetChanged();

                farmPropertiesList.setAdapter(viewAdapter);

            } else //no success message, print result on screen
            {
                // Any status other than Success is shown as text, and the list stays empty because
                // it was cleared above.
                Toast.makeText(getApplicationContext(), json.getString(TAG_STATUS), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // viewAdapter was set at the top of this method, so this refreshes the list with
            // whatever entries were added before the failure.
            viewAdapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), "Error loading farm properties!", Toast.LENGTH_SHORT).show();
        }

        Log.d("array", housePoints.toString());

        // Applied after the adapter is set so the saved scroll position refers to the new rows.
        if(state != null) {
            Log.d("", "restoring listView state...");
            farmPropertiesList.onRestoreInstanceState(state);
        }
    }

    public void filterMap(View v) {
        // The map screen receives the coordinates, the full property list and the farm; onResume
        // later reads "properties" and "filtered" from this activity's intent.
        Intent intent = new Intent(this, tempMapFilterActivity.class);
        intent.putExtra("housePoints", housePoints);
        intent.putExtra("properties",farms); //load all properties
        intent.putExtra("myObj", infoObject);
        startActivity(intent);
    }

    /**
     * Custom adapter class used to format properties on the farm view
     */
    private class adapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        /**
         * Held by reference, not copied: when it is farms, removing a row here removes it from
         * farms too.
         */
        ArrayList<FarmPropertyInfo> data;

        /**
         * The inflater comes from the context once, and getView uses it to build new rows.
         */
        public adapter(Context context, ArrayList<FarmPropertyInfo> data) {
            this.context = context;
            this.data = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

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
            // The position serves as the id, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //set formatting for decimals
            NumberFormat f = new DecimalFormat("##.###");

            // Rows are recycled; a new view is inflated only when none is passed in, so every
            // field below is set again for each position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.farm_property, parent,false);
            }

            TextView address1 = (TextView) convertView.findViewById(R.id.farmAddress1);
            TextView address2 = (TextView) convertView.findViewById(R.id.farmAddress2);
            TextView owner = (TextView) convertView.findViewById(R.id.farmOwner);
            TextView leadStatus = (TextView) convertView.findViewById(R.id.farmStatus);
            TextView farmInfo = (TextView) convertView.findViewById(R.id.farmInfo);
            TextView farmOwnerOcc = (TextView) convertView.findViewById(R.id.farmOwnerOcc);
            TextView leadScore = (TextView) convertView.findViewById(R.id.farmScore);
            RadioButton farmNotes = (RadioButton) convertView.findViewById(R.id.farmNotes);
            // The notes button is reset first because a recycled row may still be checked from the
            // property it showed before.
            farmNotes.setSelected(false);
            farmNotes.setChecked(false);

            FarmPropertyInfo property = data.get(position);

            address1.setText(property.getAddress1());
            address2.setText(property.getAddress2());
            owner.setText("Owner: " + property.getOwner());
            leadStatus.setText(property.getStatus());
            leadScore.setText("Score: " + property.getScore());
            // The format drops trailing zeros and keeps at most three decimals, so 2.0 shows as
            // "2", 2.5 as "2.5" and 1.3333 as "1.333".
            farmInfo.setText("Br: " + f.format(property.getBedrooms()) + " BA: " + f.format(property.getBathrooms()) + " Sqft: " + property.getSquareFeet());
            // Only "Y" or "y" counts as owner occupied; any other value, including an empty one,
            // shows No.
            if(property.getOwnerOccupied().equals("Y") || property.getOwnerOccupied().equals("y")) {
                farmOwnerOcc.setText("Owner Occ: Yes");
            } else{
                farmOwnerOcc.setText("Owner Occ: No");
            }
            // The button is checked only when the property has at least one note; the count is
            // shown either way.
            if(property.getNotes() > 0) {
                farmNotes.setText("Notes: " + property.getNotes());
                farmNotes.setSelected(true);
                farmNotes.setChecked(true);
            }
            else{
                farmNotes.setText("Notes: " + property.getNotes());
            }

            //set color of block based on score of property
            if(property.getScore() == 1) convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.strongRed));
            else if(property.getScore() == 2) convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.slightRed));
            else if(property.getScore() == 3) convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.octtan));
            else if(property.getScore() == 4) convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.slightGreen));
            else if(property.getScore() == 5) convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.strongGreen));

            return convertView;
        }
    }

    /**
     * Using this AsyncTask to execute background process
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        /**
         * Blocks the screen while the request runs, and clicks outside it do not dismiss it.
         */
        private ProgressDialog dialog;

        // constructor
        public BackgroundTask(DisplayFarmInfo activity) {
            // Built here with the activity as context, before execute calls onPreExecute to show
            // it.
            dialog = new ProgressDialog(activity);
        }

        // show the loading dialog before starting the other thread
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is closed before parsing, so the parse runs with the screen visible
            // again.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // process the fetched JSON
            functionToExecute();
        }

        // fetches JSON object in background thread
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Uses tempAddress as it stands when the worker runs, so the caller must set it
                // before execute; a failed post is only printed and parsing still follows.
                getFarmProperties.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sorts farm properties by status alphabetically
     */
    private class FarmComparatorStatus implements Comparator<FarmPropertyInfo> {

        @Override
        public int compare(FarmPropertyInfo farm1, FarmPropertyInfo farm2) {
            return farm1.getStatus().compareTo(farm2.getStatus());
        }
    }

    /**
     * Sorts farm properties by score numerically, highest first
     */
    private class FarmComparatorScore implements Comparator<FarmPropertyInfo> {

        @Override
        public int compare(FarmPropertyInfo farm1, FarmPropertyInfo farm2) {
            return farm2.getScore() - farm1.getScore();
        }
    }

    /**
     * Compares string addresses in descending alphabetic order
     * First compares the rest of the string after the leading number. If that is the same,
     * it will compare the leading numbers.
     */
    private class FarmComparatorDESC implements Comparator<FarmPropertyInfo> {

        @Override
        public int compare(FarmPropertyInfo address1, FarmPropertyInfo address2) {

            char[] address_2 = address2.getAddress1().toCharArray();
            char[] address_1 = address1.getAddress1().toCharArray();

            String houseNumber_2 = "";
            String houseNumber_1 = "";
            String restOfAddress_2 = null;
            String restOfAddress_1 = null;

            int index = 0;
            while(Character.isDigit(address_2[index])) {
                houseNumber_2 += address_2[index];
                index++;
            }

            index++;
            while(index < address_2.length) {
                restOfAddress_2 += address_2[index];
                index++;
            }

            index = 0;

            while(Character.isDigit(address_1[index])) {
                houseNumber_1 += address_1[index];
                index++;
            }

            index++;
            while(index < address_1.length) {
                restOfAddress_1 += address_1[index];
                index++;
            }

            int tempResult = restOfAddress_2.compareTo(restOfAddress_1);
            if(tempResult == 0) return houseNumber_2.compareTo(houseNumber_1);
            else return tempResult;
        }
    }

    /**
     * Compares string addresses in ascending alphabetic order
     * First compares the rest of the string after the leading number. If that is the same,
     * it will compare the leading numbers.
     */
    private class FarmComparatorASC implements Comparator<FarmPropertyInfo> {

        @Override
        public int compare(FarmPropertyInfo address2, FarmPropertyInfo address1) {

            char[] address_2 = address2.getAddress1().toCharArray();
            char[] address_1 = address1.getAddress1().toCharArray();

            String houseNumber_2 = "";
            String houseNumber_1 = "";
            String restOfAddress_2 = null;
            String restOfAddress_1 = null;

            int index = 0;

            while(Character.isDigit(address_2[index])) {
                houseNumber_2 += address_2[index];
                index++;
            }


            index++;
            while(index < address_2.length) {
                restOfAddress_2 += address_2[index];
                index++;
            }

            index = 0;

            while(Character.isDigit(address_1[index])) {
                houseNumber_1 += address_1[index];
                index++;
            }

            index++;
            while(index < address_1.length) {
                restOfAddress_1 += address_1[index];
                index++;
            }

            int tempResult = restOfAddress_2.compareTo(restOfAddress_1);
            if(tempResult == 0) return houseNumber_2.compareTo(houseNumber_1);
            else return tempResult;
        }
    }

    /**
     * Sends the delete request for deleteAddress on a worker thread; the list has already been
     * changed when it starts.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void>{
        APIPost deleteFarm;

        @Override
        protected void onPreExecute() {
            // A separate APIPost is used so a delete does not overwrite the JSON kept for the list
            // load.
            deleteFarm = new APIPost();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Failures are printed only, and the removed row is not put back.
                deleteFarm.postAPI(deleteAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Nothing runs after the delete, so the server's reply is never read.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
}
