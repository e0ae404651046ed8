/*
 * Shows the chosen property's address and owner, asks the reports service for the list of report
 * components offered for this user and the property's state, and lists each one as a pre-checked
 * box under a header with a running count. The create button gathers the property fields, the
 * stored user name and member id, and an on/off flag for each known component into objectToPass,
 * which BackgroundTask posts off the UI thread behind a progress dialog. The same APIPost then
 * holds the reply, which functionToExecute reads to store the returned ids on the property and
 * offer the report or the property list. Component flags are only sent once the menu reply has
 * filled the table; a tap before that posts the property and user fields alone.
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
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullPropertyProfile extends AppCompatActivity implements AsyncRequest.OnAsyncRequestComplete
{

    /**
     * variables for the table layout in xml
     */
    private TextView header;
    private TableLayout TableHeader;
    private ScrollView scrolViewRows;
    private TableLayout componentsTable;
    private TableRow headerRow;
    /**
     * Number of checked component boxes, shown in the header text; it is reset to the menu length
     * when the reply arrives and then moves by one per checkbox change.
     */
    private int componentsCount;

    /**
     * ArrayList for the items that can be included in the report
     */
    private ArrayList <String> fullProfileComponents = new ArrayList<>();

    /**
     * the property passed to this activity
     */
    private PropertyInformationValues myObject;

    /**
     * Used to store the username and id for the api calls
     */
    private SharedPreferences prefs;
    private String username;
    private String userid;

    /**
     *  api variables
     */
    private AsyncRequest getRequest;
    private String apiURL;

    /**
     * Built on the UI thread in createFullProfile and read by BackgroundTask.doInBackground on a
     * worker thread; a new object is made on each tap.
     */
    private JSONObject objectToPass;
    /**
     * One instance both sends the post and keeps its reply, so functionToExecute reads the result
     * of the last postAPI call made through this field.
     */
    private APIPost createFullProfile;
    /**
     * toolbar
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The list is never filled, so this starts the count at 0 until asyncResponse replaces it
        // with the menu length.
        componentsCount = fullProfileComponents.size();

        Bundle b = getIntent().getExtras();
        // The property must come in the launching intent under "myObj"; every later step reads its
        // fields.
        myObject = b.getParcelable("myObj");

        createFullProfile = new APIPost();

        // Must run before the two reads below, since getUserName and getUserID read from prefs,
        // which is null until this sets it.
        setUpPreferences();

        username = getUserName();
        userid = getUserID();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_property_profile);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarName = findViewById(R.id.toolbarName);
        toolbarName.setText("Full Property Profile");

        TextView detailsAddress = findViewById(R.id.detailsAddress);
        TextView detailsCity = findViewById(R.id.detailsCity);
        TextView detailsAPN = findViewById(R.id.detailAPN);
        TextView detailsOwner = findViewById(R.id.detailOwner);

        detailsAddress.setText(myObject.getAddress1() + " " + myObject.getAddress2());
        detailsCity.setText(myObject.getCity() + ", " + myObject.getState() + " " + myObject.getZip());
        detailsAPN.setText(myObject.getApn());
        detailsOwner.setText(myObject.getOwner());

        TableHeader = findViewById(R.id.TableHeader);
        scrolViewRows = new ScrollView(FullPropertyProfile.this);

        componentsTable = findViewById(R.id.componentsTable);

        componentsTable.setMinimumWidth(TableLayout.LayoutParams.MATCH_PARENT);

        headerRow = new TableRow(this);
        header = new TextView(this);

        try
        {
            // A missing user name or id is joined into the text as the word "null", so the request
            // still goes out; the state code selects which components the service offers.
            apiURL = "https://www.propertyreports.example/mobilegetfullprofilemenu.asp?u="+username+"&id="+userid+"&ps="+myObject.getState()+"&us=";

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // The reply is handled in asyncResponse, which this activity implements for AsyncRequest
        // and which builds the component table.
        getRequest = new AsyncRequest(FullPropertyProfile.this, "GET", "getProperties");
        getRequest.execute(apiURL);
    }

    // setting up the preferences to be able to store and retrieve the username and id
    private void setUpPreferences()
    {
        // Private preferences file named after the package; the "Username" and "MemberID" keys
        // read below come from this file.
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }

    @Override
    public void asyncResponse(String output)
    {
        try
        {
            JSONObject menuItems;
            menuItems = new JSONObject(output);
            Log.d("output: ", menuItems.toString());

            JSONArray items = menuItems.getJSONArray("menuitems");
            // The count restarts at the number of offered items because every box is added already
            // checked.
            componentsCount = items.length();

            // With seven menu items the header reads "7 Included Components".
            header.setText(componentsCount + " Included Components");
            header.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            header.setPadding(15, 15,15,15);
            header.setTextSize(15);

            headerRow.addView(header);
            headerRow.setMinimumWidth(TableLayout.LayoutParams.MATCH_PARENT);
            headerRow.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.octgray));
            headerRow.setPadding(5,5,5,5);

            // The header row is added first, so it is child 0 of the table; its only cell is a
            // plain TextView, which is how createFullProfile tells it apart from the component
            // rows.
            componentsTable.addView(headerRow);

            for (int j = 0; j < items.length(); j++)
            {
                TableRow componentRow = new TableRow(FullPropertyProfile.this);
                CheckBox componentBox = new CheckBox(FullPropertyProfile.this);
                // A missing "label" throws JSONException and ends the loop; rows added before that
                // item stay in the table.
                componentBox.setText(items.getJSONObject(j).getString("label"));
                componentBox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                componentBox.setChecked(true);
                componentBox.setTextSize(15);
                componentBox.setMinimumWidth(TableLayout.LayoutParams.MATCH_PARENT);
                // keeps the header count in step with the checked components
                componentBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked ==  false)
                        {
                            // Each uncheck lowers the count by one and each recheck raises it:
                            // from 7, unchecking two boxes gives 5 and checking one again gives 6.
                            componentsCount = componentsCount - 1;
                            header.setText(componentsCount + " Included Components");
                        }
                        if (isChecked ==  true)
                        {
                            componentsCount = componentsCount + 1;
                            header.setText(componentsCount + " Included Components");
                        }
                    }
                });

                // setting padding to row
                componentRow.setPadding(5,15,5,15);
                componentRow.setMinimumWidth(TableLayout.LayoutParams.MATCH_PARENT);

                componentRow.addView(componentBox);
                componentsTable.addView(componentRow);
            }

        }
        catch (JSONException e)
        {
            // A reply that is not JSON or has no "menuitems" array leaves the table empty, and the
            // count stays at its old value.
            e.printStackTrace();
        }

    }

    /**
     * Gets the username from shared preferences
     *
     * @return
     *          String, returns null if there is no username
     */
    private String getUserName()
    {
        return prefs.getString("Username", null);
    }

    /**
     * Get the user id from shared preferences
     *
     * @return
     *          String, returns null if there is no userID
     */
    private String getUserID()
    {
        return prefs.getString("MemberID", null);
    }

    /**
     * This button creates a full profile.
     */
    public void createFullProfile(View view)
    {
        objectToPass = new JSONObject();

        try
        {
            objectToPass.put("propaddress", myObject.getAddress1());
            objectToPass.put("propaddress2", myObject.getAddress2());
            objectToPass.put("propcity", myObject.getCity());
            objectToPass.put("propstate", myObject.getState());
            objectToPass.put("propzip", myObject.getZip());
            objectToPass.put("propcounty", myObject.getCounty());
            objectToPass.put("propapn", myObject.getApn());
            objectToPass.put("propfips", myObject.getFips());
            objectToPass.put("propID", myObject.getPropID());
            objectToPass.put("username", getUserName());
            objectToPass.put("memberID", getUserID());
            objectToPass.put("quickprofile", "no");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // gets all of the components and determines if each is checked: if it is unchecked put it to off, if it is checked put it to on.
        for (int i = 0; i < componentsTable.getChildCount(); i++)
        {
            View child = componentsTable.getChildAt(i);

            // Only rows whose first cell is a CheckBox are read, so the header row, whose first
            // cell is a plain TextView, is skipped.
            if (child instanceof TableRow)
            {
                TableRow row = (TableRow) child;
                View firstCell = row.getChildAt(0);

                if (firstCell instanceof CheckBox)
                {
                    CheckBox checkBox = (CheckBox) firstCell;

                    try
                    {
                        // Labels are compared exactly against seven fixed names, each mapped to
                        // its own request key; a box whose label matches none of them adds no key,
                        // and a component the menu did not offer is left out of the request
                        // entirely.
                        if (checkBox.getText().equals("Property Profile"))
                        {
                            if(checkBox.isChecked())
                                objectToPass.put("profile", "on");
                            else
                                objectToPass.put("profile", "off");
                        }
                        else if (checkBox.getText().equals("Cover Page"))
                        {
                            if(checkBox.isChecked())
                                objectToPass.put("item_coverpage", "on");
                            else
                                objectToPass.put("item_coverpage", "off");
                        }
                        else if (checkBox.getText().equals("Sales Comps"))
                        {
                            if(checkBox.isChecked())
                                objectToPass.put("item_comps", "on");
                            else
                                objectToPass.put("item_comps", "off");
                        }
                        else if (checkBox.getText().equals("Nearby Homeowners"))
                        {
                            if(checkBox.isChecked())
                                objectToPass.put("item_homeowners", "on");
                            else
                                objectToPass.put("item_homeowners", "off");
                        }
                        else if (checkBox.getText().equals("Plat Map"))
                        {
                            if(checkBox.isChecked())
                                objectToPass.put("item_platmap", "on");
                            else
                                objectToPass.put("item_platmap", "off");
                        }
                        else if (checkBox.getText().equals("Aerial Map"))
                        {
                            if(checkBox.isChecked())
                                objectToPass.put("item_aerialmap", "on");
                            else
                                objectToPass.put("item_aerialmap", "off");
                        }
                        else if (checkBox.getText().equals("Property History"))
                        {
                            if(checkBox.isChecked())
                                objectToPass.put("item_prophist", "on");
                            else
                                objectToPass.put("item_prophist", "off");

                            Log.d("objectToPass: ", objectToPass.toString());
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure on one box is caught here, so the loop goes on with the
                        // remaining rows.
                        e.printStackTrace();
                    }
                }
            }
        }

        // execute the api call
        new BackgroundTask(FullPropertyProfile.this).execute();
    }

    /**
     * Posts objectToPass to the report-build address on a worker thread while a progress dialog
     * blocks the screen, then hands the outcome to functionToExecute on the UI thread.
     */
    private class BackgroundTask extends AsyncTask <Void, Void, Void>
    {
        private String tempAddress;
        private ProgressDialog dialog;

        /**
         * The dialog takes the activity as its context because a dialog needs a window to show in.
         */
        public BackgroundTask(FullPropertyProfile activity)
        {
            //pass the activity to the dialog and match the context
            dialog = new ProgressDialog(activity);
            tempAddress = "https://www.propertyreports.example/mobilereportbuild1.asp";
        }

        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Loading...");
            // Touches outside the dialog do not close it, so the screen stays blocked until the
            // post has finished.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Void success)
        {
            // The dialog is only dismissed while it is showing, which avoids dismissing a dialog
            // that has already closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Runs only after doInBackground has returned, so the reply that postAPI stored is
            // already there when getJSON reads it.
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... strings)
        {
            try
            {
                // Any exception from the post is printed and swallowed; onPostExecute still runs,
                // and functionToExecute then reports whatever reply, if any, the APIPost holds.
                createFullProfile.postAPI(objectToPass, tempAddress);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * After the api has been ran, this function is called to check the results.
     */
    private void functionToExecute()
    {
        // A "Status" of "Success", compared ignoring case, stores the returned ids and offers to
        // open the report. Any other status is shown as a toast. A null reply or a missing key
        // ends in the catch block, which says that the profile was not created.
        JSONObject results;
        results = createFullProfile.getJSON();

        try
        {
            Log.d("Results: ", results.toString());

            if (results.getString("Status").equalsIgnoreCase("Success"))
            {
                // The cache key, product code and property id from the reply are stored on
                // myObject because the View Profile button builds the report address from them.
                myObject.setPropCache(results.getString("profilecache"));
                myObject.setProdCode(results.getString("prodcode"));
                myObject.setPropID(results.getString("propID"));

                AlertDialog alertDialog = new AlertDialog.Builder(FullPropertyProfile.this)
                        .setTitle("Property Profile Created")
                        .setMessage("Your property profile has been created.")
                        .setPositiveButton("View Profile", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String url;
                                // Combines the three stored ids with the member id and user name
                                // from preferences; a missing preference value appears as "null"
                                // in the address.
                                url = "https://www.propertyreports.example/mobiledocsauth.asp?pc=" + myObject.getPropCache() +
                                        "&prcode=" + myObject.getProdCode() + "&key1=nma&id=" + getUserID() +
                                        "&pid=" + myObject.getPropID() + "&u=" + getUserName();
                                Log.d("URL: ", url);

                                // The report address is handed to ViewPropertyProfile under the
                                // "URL" extra for it to load.
                                Intent i = new Intent(getApplicationContext(), ViewPropertyProfile.class);
                                i.putExtra("URL", url);
                                i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                startActivity(i);
                            }

                        })
                        .setNegativeButton("My Properties", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent i = new Intent(getApplicationContext(), MyProperties.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                startActivity(i);
                            }
                        })
                        .show();

            }
            else
            {
                // Any status other than "Success" is shown to the user as the server sent it.
                Toast.makeText(FullPropertyProfile.this ,results.getString("Status"), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Toast.makeText(FullPropertyProfile.this, "The profile could not be created. Please try again.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Brings the user back to the home activity
     *
     * @param v
     *        the home button on the toolbar
     */
    public void goHome(View v)
    {
        Intent in = new Intent(this, HomeMenu.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task and starts
        // HomeMenu as its new root, so back does not return to this screen.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }
}
