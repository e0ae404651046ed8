/*
 * Loads the farm's property list on a background task and parses it into farmData, then adds the
 * filter form and the map, which read farmData and finalList through the static viewActivity. The
 * bottom toolbar switches which container is visible, and the map refreshes its markers each time
 * it is shown. Save merges the form's JSON with a name and the farm and member ids, posts it on a
 * second background task, and closes the activity once the server has answered. The fragments are
 * added only after the parse.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates a farm focus (a saved selection of a farm's houses). It loads the farm's properties,
 * then hosts the filter form (CreateFarmFocusFiltersFragment) and the map
 * (CreateFarmFocusMapFragment), which both work on farmData and finalList through viewActivity.
 * Save asks for a name and stores the selection on the server.
 */
public class CreateFarmFocusActivity extends AppCompatActivity
        implements CreateFarmFocusFiltersFragment.OnFragmentInteractionListener,
        CreateFarmFocusMapFragment.OnFragmentInteractionListener {

    /**
     * The live instance; the fragments reach farmData, finalList, farmRecs and focusMap through it.
     */
    public static CreateFarmFocusActivity viewActivity;

    /**
     * Filled by getFarmProperties, which clears it first so a second parse does not duplicate
     * entries.
     */
    public ArrayList<FarmPropertyInfo> farmData = new ArrayList<>();
    /**
     * Nothing in this class writes to it, so its contents come from the fragments.
     */
    public ArrayList<String> finalList = new ArrayList<>();
    /**
     * The record count from the intent, shown beside the farm name in the header, e.g. "Oak Hills
     * (250 Records)".
     */
    public String farmRecs;
    /**
     * Null until showFragments runs, which is why showMap checks it.
     */
    public CreateFarmFocusMapFragment focusMap;

    /**
     * Set only after a successful load; saveFocus refuses to save while it is null.
     */
    private CreateFarmFocusFiltersFragment filtersFragment;
    private Toolbar toolbar;
    private FarmInfo farm;
    private String parentName;
    private String userName;
    private String userID;
    private String tempAddress;
    private APIPost getFarmProperties;
    private View filtersContainer;
    private View mapContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_farm_focus);
        // Set before any fragment exists, because the fragments reach this activity only through
        // this field.
        viewActivity = this;

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Create Farm Focus");

        SharedPreferences pref = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);
        userName = pref.getString("Username", null);
        userID = pref.getString("MemberID", null);

        // FarmFocusActivity.createFarmFocus puts these four.
        Bundle extras = getIntent().getExtras();
        // The farm's id is used both in the load request and in the saved selection.
        farm = (FarmInfo) extras.get("farm");
        parentName = extras.getString("parentFarmName");
        farmRecs = extras.getString("parentRecs");

        TextView farmName = (TextView) findViewById(R.id.farmname);
        farmName.setText(parentName + " (" + farmRecs + " Records)");

        filtersContainer = findViewById(R.id.filtersContainer);
        mapContainer = findViewById(R.id.mapContainer);

        // One APIPost is kept so onPostExecute can read the answer that the background call stored
        // in it.
        getFarmProperties = new APIPost();
        // The fragments are added in onPostExecute, not here, so they never start before farmData
        // is filled.
        new BackgroundTask(this).execute();
    }

    // The same call the farm list makes for this farm
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public BackgroundTask(CreateFarmFocusActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Builds the request from the stored user name, member id and farm id, with a fixed
            // sort parameter.
            tempAddress = "https://www.farmlistings.example/mobilemycustomfarm.asp?u=" + userName + "&id=" + userID + "&fid=" + farm.getFarmID() + "&sort=addressa";
            try {
                Log.d("addres: ", tempAddress);
                // Failures are only logged here; onPostExecute decides success by whether getJSON
                // returns null.
                getFarmProperties.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            // The dialog is dismissed first so that it also closes when the load failed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            JSONObject json = getFarmProperties.getJSON();
            // With no answer the fragments are never added, so filtersFragment stays null and Save
            // reports that nothing is loaded.
            if (json == null) {
                Toast.makeText(CreateFarmFocusActivity.this, "Could not load the farm's properties", Toast.LENGTH_SHORT).show();
                return;
            }
            // The object is turned back into text because getFarmProperties parses from a string.
            getFarmProperties(json.toString());
            showFragments();
        }
    }

    /**
     * Parses the "farmprops" array into FarmPropertyInfo objects. Any missing required key or
     * unparsable number throws, and the catch ends the loop, so farmData keeps only the entries
     * parsed before the bad one. For example, if the third entry lacks "pcity", farmData holds two
     * entries.
     */
    public void getFarmProperties(String farmJSON) {
        try {
            JSONObject jObject = new JSONObject(farmJSON);
            JSONArray arrayFarms = jObject.getJSONArray("farmprops");

            farmData.clear();

            for (int i = 0; i < arrayFarms.length(); i++) {
                JSONObject temp = arrayFarms.getJSONObject(i);

                FarmPropertyInfo tempFarmProp = new FarmPropertyInfo();

                tempFarmProp.setAddress1(temp.getString("propaddress"));
                tempFarmProp.setAddress2(temp.getString("propaddress2"));
                tempFarmProp.setCity(temp.getString("pcity"));
                tempFarmProp.setState(temp.getString("pstate"));
                tempFarmProp.setZip(temp.getString("pzip"));
                tempFarmProp.setOwner(temp.getString("powner"));
                tempFarmProp.setApn(temp.getString("papn"));

                // Numeric fields are set only when the text is non-empty, so "" leaves the
                // object's default instead of throwing; for example, "pbr" of "3" gives 3.0
                // bedrooms and "" sets nothing.
                if (!temp.getString("salesprice").isEmpty()) {
                    tempFarmProp.setSalesPrice(temp.getString("salesprice"));
                }

                tempFarmProp.setSaleDate(temp.getString("saledate"));

                if (!temp.getString("pbr").isEmpty()) {
                    tempFarmProp.setBedrooms(Double.parseDouble(temp.getString("pbr")));
                }

                if (!temp.getString("pba").isEmpty()) {
                    tempFarmProp.setBathrooms(Double.parseDouble(temp.getString("pba")));
                }

                if (!temp.getString("psqft").isEmpty()) {
                    // Integer.valueOf throws on text such as "1200.5", and that throw stops the
                    // parse of every later entry.
                    tempFarmProp.setSquareFeet(Integer.valueOf(temp.getString("psqft")));
                }

                if (!temp.getString("leadscore").isEmpty()) {
                    tempFarmProp.setScore(Integer.valueOf(temp.getString("leadscore")));
                }

                // getString throws when the key is absent, unlike the optString calls below.
                tempFarmProp.setStatus(temp.getString("leadstatus"));
                tempFarmProp.setOwnerOccupied(temp.getString("ownerocc"));

                if (!temp.getString("notetotal").isEmpty()) {
                    tempFarmProp.setNotes(Integer.valueOf(temp.getString("notetotal")));
                }

                tempFarmProp.setLatitude(temp.getString("latitude"));
                tempFarmProp.setLongitude(temp.getString("longitude"));
                tempFarmProp.setFarmPropId(temp.getString("farmPropID"));
                tempFarmProp.setLastrefresh(temp.getString("lastrefresh"));

                // The fields only the focus filters use; "" when the server leaves one out.
                tempFarmProp.setLotArea(temp.optString("lotarea", ""));
                tempFarmProp.setLotAreaUnit(temp.optString("lotareaunit", ""));
                tempFarmProp.setNumofstory(temp.optString("numofstory", ""));
                tempFarmProp.setPool(temp.optString("pool", ""));
                tempFarmProp.setUsecode(temp.optString("usecode", ""));

                farmData.add(tempFarmProp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adds the filter form and the map once farmData is loaded; the map draws its markers from
    // farmData when it is ready.
    private void showFragments() {
        filtersFragment = CreateFarmFocusFiltersFragment.newInstance();
        focusMap = CreateFarmFocusMapFragment.newInstance();

        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved when the load finished.
        getFragmentManager().beginTransaction()
                .add(R.id.filtersContainer, filtersFragment)
                .add(R.id.mapContainer, focusMap)
                .commitAllowingStateLoss();
        // Runs the add at once so both fragments are attached before dataInit is called on the
        // form.
        getFragmentManager().executePendingTransactions();

        filtersFragment.dataInit();
    }

    // Filters button of the bottom toolbar
    public void showFilters(View view) {
        filtersContainer.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden fragment laid out and alive, so the form and
        // the map keep their state between switches.
        mapContainer.setVisibility(View.INVISIBLE);
    }

    // Map button of the bottom toolbar; the markers are greyed for the current filters
    public void showMap(View view) {
        if (focusMap != null) {
            focusMap.updateMapMarker();
        }
        mapContainer.setVisibility(View.VISIBLE);
        filtersContainer.setVisibility(View.INVISIBLE);
    }

    // Save button of the bottom toolbar: asks for a name, then posts the selection
    public void saveFocus(View view) {
        // This guards against Save being pressed during the load or after a failed load.
        if (filtersFragment == null) {
            Toast.makeText(this, "The farm's properties are not loaded yet", Toast.LENGTH_SHORT).show();
            return;
        }

        final EditText enterName = new EditText(this);
        enterName.setHint("Farm focus name");

        AlertDialog.Builder nameDialog = new AlertDialog.Builder(this);
        nameDialog.setTitle("Save Farm Focus");
        nameDialog.setView(enterName);
        nameDialog.setNegativeButton("Cancel", null);
        nameDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = enterName.getText().toString();
                // Only an empty name is refused; the text is not trimmed, so a name made only of
                // spaces is accepted.
                if (name.equals("")) {
                    Toast.makeText(CreateFarmFocusActivity.this, "Please enter a name", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The form's JSON is the base object, and the four keys below are added to it or
                // overwrite it.
                JSONObject saveObj = filtersFragment.getherData();
                try {
                    saveObj.put("SelectionName", name);
                    saveObj.put("farmID", String.valueOf(farm.getFarmID()));
                    saveObj.put("memberID", userID);
                    saveObj.put("username", userName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The post runs off the main thread, and the activity closes only when the server
                // has answered.
                new SaveTask(saveObj).execute();
            }
        });
        nameDialog.show();
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {
        private JSONObject saveObj;
        /**
         * A fresh APIPost for each save, so getJSON cannot return an earlier answer.
         */
        private APIPost saveSelection;

        public SaveTask(JSONObject saveObj) {
            this.saveObj = saveObj;
            saveSelection = new APIPost();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                saveSelection.postAPI(saveObj, "https://www.farmdata.example/mobileapi/mobilefarmsavesavedselection.asp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            // A null answer keeps the activity open so the user can try saving again.
            if (saveSelection.getJSON() == null) {
                Toast.makeText(CreateFarmFocusActivity.this, "The farm focus could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(CreateFarmFocusActivity.this, "Farm focus saved", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public void goHome(View view) {
        Intent intent = new Intent(this, HomeMenu.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from the home menu
        // does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
