/*
 * Works out what a drawn farm area would cost and then creates it. The strokes passed in the
 * intent become a Polygons XML string and a latitude/longitude bounding box. These are merged into
 * one request object with the user's ids from shared preferences and any filter JSON. onCreate
 * posts that object in BackgroundTask, and once it finishes, functionToExecute reads the shared
 * apiPost's answer to fill in the matches, credits and rates, hiding the create button when
 * creation should not go ahead. createFarm adds a farm name to the same object and
 * CreateFarmFromSwipe posts it on, while turnoverHist sends the XML separately and gets its reply
 * in asyncResponse.
 */
package com.ralberex.ryann.equitytitle;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class CreateFarm extends AppCompatActivity implements AsyncRequest.OnAsyncRequestComplete {

    /**
     * Each inner list holds the points of one drawn shape, in drawing order; generateXML walks it
     * and onBackPressed hands it back unchanged.
     */
    private ArrayList<ArrayList<LatLng>> listOfStrokes;
    private String farmtype, filterResults;
    /**
     * Bounding box of every drawn point, where x is longitude and y is latitude; generateXML fills
     * these in as a side effect.
     */
    private double lowx, lowy, highx, highy;
    /**
     * Built once in onCreate and reused by turnoverHist, so both requests describe the same
     * shapes.
     */
    private String xml;
    private boolean converted;
    private Toolbar toolbar;
    /**
     * json is the body shared by the count post and the create post, and gains farmname only in
     * createFarm; jPostObj is rebuilt on each turnover request.
     */
    private JSONObject jPostObj, json;
    private APIPost apiPost;
    private AsyncRequest getTurnoverHist;
    private String apiURL, propState, userState;
    private Button createNewFarm, btn_turnoverHist;
    private TextView matchingProperties, creditsRequired, monthlyCreditsRemaining, turnoverRate, ownerOccupied, turnoverHistory, ETACreditMessage;
    private SharedPreferences prefs;
    /**
     * JSON keys read from the count reply in functionToExecute, and from the create reply for
     * Status.
     */
    private static final String TAG_STATUS = "Status", TAG_MATCH = "matchcount", TAG_LIMIT = "prolim", TAG_CURRENT = "procur";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        json = new JSONObject();
        apiPost = new APIPost();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_farm);

        toolbar = (Toolbar) findViewById(R.id.toolBar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolBarName = (TextView) findViewById(R.id.toolbarName);
        toolBarName.setText("New Walking Farm");

        // These are placeholders only; generateXML replaces all four with the first point of the
        // first stroke.
        lowx = Double.MAX_VALUE;
        lowy = Double.MAX_VALUE;
        highx = Double.MIN_VALUE;
        highy = Double.MIN_VALUE;

        // The extras bundle must be present, since getExtras() is dereferenced directly; the cast
        // is unchecked, so a wrong type would only fail when a stroke is read.
        listOfStrokes = (ArrayList<ArrayList<LatLng>>) getIntent().getExtras().getSerializable("listOfStrokes");
        farmtype = getIntent().getStringExtra("farmtype");
        filterResults = getIntent().getStringExtra("filterResults");
        converted = getIntent().getBooleanExtra("converted", false);
        propState = getIntent().getStringExtra("propState");
        userState = getIntent().getStringExtra("userState");

        // Must run before the bounds are logged and put into json, because generateXML is what
        // sets lowx, lowy, highx and highy.
        xml = generateXML();

        Log.d("High X: ", Double.toString(highx));
        Log.d("Low X: ", Double.toString(lowx));
        Log.d("High Y: ", Double.toString(highy));
        Log.d("Low Y: ", Double.toString(lowy));

        matchingProperties = (TextView) findViewById(R.id.txt_matchingProperties);
        creditsRequired = (TextView) findViewById(R.id.txt_creditsRequired);
        monthlyCreditsRemaining = (TextView) findViewById(R.id.txt_creditsRemaining);
        createNewFarm = (Button) findViewById(R.id.createNewFarm);
        turnoverRate = (TextView) findViewById(R.id.txt_turnoverRate);
        ownerOccupied = (TextView) findViewById(R.id.txt_ownerOccupied);
        btn_turnoverHist = (Button) findViewById(R.id.btnTurnoverHist);
        turnoverHistory = (TextView) findViewById(R.id.txt_turnOverHist);
        ETACreditMessage = (TextView) findViewById(R.id.ETACreditMessage);

        // prefs must be set before getUserName and getUserID, which read from it without a null
        // check.
        setUpPreferences();

        String name = getUserName();
        String id = getUserID();

        try {
            json.put("memberID", id);
            json.put("lowy", lowy);
            json.put("highy", highy);
            json.put("username", name);
            json.put("highx", highx);
            json.put("lowx", lowx);
            json.put("Polygons", xml);

            // Only the value shape maps to poly; anything else is sent as walk. A null farmtype
            // throws here, so the filter keys below would not be merged.
            if(farmtype.equals("shape"))
                json.put("farmtype", "poly");
            else
                json.put("farmtype", "walk");

            // filterResults is parsed as a JSON object, and each of its keys is copied into json,
            // replacing any key of the same name already put above, such as lowx.
            if(!filterResults.equals("")) {
                JSONObject jObj = new JSONObject(filterResults);

                for(Iterator<String> iter = jObj.keys(); iter.hasNext();) {
                    String key = iter.next();
                    json.put(key, jObj.get(key));
                }
            }

            Log.d("JSON: ", json.toString(4));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Started only after json is complete, because doInBackground posts this same object.
        CreateFarm.BackgroundTask bkgd = new CreateFarm.BackgroundTask(this);
        bkgd.execute();
    }


    /**
     * Called from the layout's button. An empty name field opens a dialog that either takes a name
     * or builds a timestamped default; every path that gets a name puts farmname into json before
     * starting CreateFarmFromSwipe.
     */
    public void createFarm(View v) {
        final EditText editFarmName = (EditText) findViewById(R.id.edit_farmName);
        String farmName = editFarmName.getText().toString();

        editFarmName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    hideSoftKeyboard(CreateFarm.this);
                }
            }
        });


        if(farmName.equals("")) {
            final Dialog farmNameDialog = new Dialog(this);
            farmNameDialog.setContentView(R.layout.farm_dialog);
            farmNameDialog.setTitle("Enter a farm name");

            final Button skipName = (Button) farmNameDialog.findViewById(R.id.btn_skipName);
            final Button setName = (Button) farmNameDialog.findViewById(R.id.btn_farmName);
            final EditText enterName = (EditText) farmNameDialog.findViewById(R.id.edit_promptFarmName);

            enterName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        hideSoftKeyboard(CreateFarm.this);
                    }
                }
            });

            skipName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The hh pattern is a 12-hour clock with no AM/PM marker, so a name such as
                    // Untitled - 03/14/2024 02:05:09 reads the same for morning and afternoon.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
                    String currentDateandTime = sdf.format(new Date());

                    try {
                        json.put("farmname", "Untitled - " + currentDateandTime);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    Context context = getBaseContext();
                    CreateFarmFromSwipe createFarm = new CreateFarmFromSwipe(CreateFarm.this, context);
                    createFarm.execute();

                    farmNameDialog.dismiss();
                }
            });

            setName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty entry keeps the dialog open and only shows a toast; nothing is
                    // posted.
                    if(enterName.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter a name or skip", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        String farmName = enterName.getText().toString();

                        try {
                            json.put("farmname", farmName);

                            Context context = getBaseContext();
                            CreateFarmFromSwipe createFarm = new CreateFarmFromSwipe(CreateFarm.this, context);
                            createFarm.execute();

                            farmNameDialog.dismiss();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The dialog is shown 100 ms later through a Handler on the calling thread's looper,
            // not at once.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    farmNameDialog.show();
                }
            }, 100 );
        }
        else {
            try {
                json.put("farmname", farmName);

                Context context = getBaseContext();
                CreateFarmFromSwipe createFarm = new CreateFarmFromSwipe(CreateFarm.this, context);
                createFarm.execute();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void myFarms(View v) {
        Intent i = new Intent(this, MyFarms.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }


    private void setUpPreferences() {
        prefs = this.getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }


    private String getUserName() {
        return prefs.getString("Username", null);
    }

    private String getUserID() {
        return prefs.getString("MemberID", null);
    }


    /**
     * Appends one Shape element per stroke and one Point per LatLng. For example, points (lat 1.5,
     * lng 2.5) and (3.0, 0.5) give lowy 1.5, highy 3.0, lowx 0.5 and highx 2.5. With no strokes it
     * returns an empty string and leaves the bounds untouched.
     */
    private String generateXML() {
        String xml = "";

        for(int i=0; i<listOfStrokes.size(); i++) {
            xml += "<Shape>" + "<Points>";

            for (int p = 0; p < listOfStrokes.get(i).size(); p++) {
                xml += "<Point>" + "<Latitude>" + listOfStrokes.get(i).get(p).latitude + "</Latitude>";
                xml += "<Longitude>" + listOfStrokes.get(i).get(p).longitude + "</Longitude>" + "</Point>";

                // Only the very first point of stroke 0 seeds all four bounds; the comparisons
                // below then widen them.
                if (i==0 && p==0) {
                    highx = listOfStrokes.get(i).get(p).longitude;
                    lowx = listOfStrokes.get(i).get(p).longitude;
                    highy = listOfStrokes.get(i).get(p).latitude;
                    lowy = listOfStrokes.get(i).get(p).latitude;
                }

                if (listOfStrokes.get(i).get(p).longitude > highx) {
                    highx = listOfStrokes.get(i).get(p).longitude;
                }

                if (listOfStrokes.get(i).get(p).longitude < lowx) {
                    lowx = listOfStrokes.get(i).get(p).longitude;
                }

                if (listOfStrokes.get(i).get(p).latitude > highy) {
                    highy = listOfStrokes.get(i).get(p).latitude;
                }

                if (listOfStrokes.get(i).get(p).latitude < lowy) {
                    lowy = listOfStrokes.get(i).get(p).latitude;
                }
            }

            xml += "</Points>" + "</Shape>";
        }

        return xml;
    }


    /**
     * Sends the same Polygons XML with the user's ids. AsyncRequest is given this activity as its
     * callback, so the reply lands in asyncResponse.
     */
    public void turnoverHist(View v) {
        jPostObj = new JSONObject();

        try{
            jPostObj.put("Polygons", xml);
            jPostObj.put("username", getUserName());
            jPostObj.put("memberID", getUserID());
        }
        catch (Exception e) {

        }

        try{
            apiURL = "https://www.farmservice.example/mobilefarmturnoverstats.asp";
        }
        catch (Exception e){
            e.printStackTrace();
        }

        getTurnoverHist = new AsyncRequest(this, "POST", jPostObj, "createFarm");
        getTurnoverHist.execute(apiURL);

        // The button shows Loading in gray until asyncResponse hides it after a successful parse.
        btn_turnoverHist.setText("Loading...");
        btn_turnoverHist.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Expects the four turnoverrate keys; a missing key or a reply that is not JSON only prints
     * the stack trace, leaving the button visible with its Loading text.
     */
    @Override
    public void asyncResponse(String response) {
        try {
            JSONObject turnoverHist = new JSONObject(response);

            Log.d("String: ", turnoverHist.toString());
            StringBuilder builder = new StringBuilder();
            builder.append("Turnover Rate Average:");
            builder.append("\n");
            builder.append("\n");
            builder.append("15 years: " +  turnoverHist.get("turnoverrate15year") + "%");
            builder.append("\n");
            builder.append("10 years: " +  turnoverHist.get("turnoverrate10year") + "%");
            builder.append("\n");
            builder.append("5 years: " +  turnoverHist.get("turnoverrate5year") + "%");
            builder.append("\n");
            builder.append("12 months: " +  turnoverHist.get("turnoverrate1year") + "%");

            // Appends rather than replaces, so the layout's existing text in turnoverHistory stays
            // in front.
            turnoverHistory.append(builder);
            btn_turnoverHist.setVisibility(View.INVISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the count post off the UI thread behind a progress dialog that a touch outside cannot
     * dismiss, then calls functionToExecute on the UI thread.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public BackgroundTask(CreateFarm createFarm) {
            dialog = new ProgressDialog(createFarm);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Void success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The reply is not returned here; functionToExecute later reads it from the same
                // apiPost through getJSON.
                apiPost.postAPI(json, "https://www.farmservice.example/mobilefarmgetcount.asp");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * Posts the finished json, now including farmname, to the create endpoint. Only a Success
     * answer goes on to My Farms; otherwise the reason is shown and the screen stays.
     */
    private class CreateFarmFromSwipe extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private Context context;
        private JSONObject result;

        public CreateFarmFromSwipe(CreateFarm createFarm, Context context) {
            dialog = new ProgressDialog(createFarm);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Creating farm...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Void success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A failed call leaves result null; a refusal names its reason in Status.
            if (result == null || !result.optString(TAG_STATUS).equalsIgnoreCase("Success")) {
                Toast.makeText(getApplicationContext(), result == null ? "The farm could not be created. Please try again."
                        : result.optString(TAG_STATUS), Toast.LENGTH_LONG).show();
                return;
            }

            // context is the base context passed in by createFarm, and only its application
            // context is used for the intent.
            Intent i = new Intent(context.getApplicationContext(), MyFarms.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);

            // With REORDER_TO_FRONT this activity stays in the back stack, so its controls are
            // hidden and it shows a created message if the user comes back.
            createNewFarm.setVisibility(View.INVISIBLE);
            matchingProperties.setVisibility(View.INVISIBLE);
            creditsRequired.setVisibility(View.INVISIBLE);
            monthlyCreditsRemaining.setText("Farm has been created. Click on My Farms to view it.");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A new APIPost, so a failure gives null and not the count's answer.
                result = new APIPost().postAPI(json, "https://farmservice.example/mobilefarmgetfarm.asp");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * A Status other than Success is shown in place of the match count and hides the create
     * button. Any parse failure, including a non-numeric count, lands in the outer catch and shows
     * ERROR with whatever status was read.
     */
    private void functionToExecute() {
        JSONObject jResults = apiPost.getJSON();

        String status = "";

        try {
            Log.d("jResults: ", jResults.toString(4));

            status = jResults.getString(TAG_STATUS);

            if (!status.equalsIgnoreCase("Success")) {
                matchingProperties.setText(status);
                monthlyCreditsRemaining.setText("");
                creditsRequired.setText("");
                ownerOccupied.setText("");
                turnoverRate.setText("");
                createNewFarm.setVisibility(View.INVISIBLE);
                return;
            }

            int matching = Integer.parseInt(jResults.getString(TAG_MATCH));
            int currentCreditsInt = Integer.parseInt(jResults.getString(TAG_CURRENT));
            int limitCreditsInt = Integer.parseInt(jResults.getString(TAG_LIMIT));

            // matching / 100 is integer division, so ceil adds nothing. For example, 250 gives 2 +
            // 1 = 3 credits and 99 gives 0 + 1 = 1.
            double creditsRequiredDbl = (Math.ceil(matching / 100)) + 1;

            // A count of exactly 1000 is charged 10 credits instead of the 11 the formula gives.
            if (matching == 1000) {
                creditsRequiredDbl = 10;
            }

            if (creditsRequiredDbl == 0)
                creditsRequiredDbl = 1;

            // For example, prolim 50 and procur 48 leave 2 credits; with 3 required, 2 - 3 < 0 and
            // the screen is blocked below.
            int monthlyCreditsRemain = (limitCreditsInt - currentCreditsInt);
            prefs.getString("octOffice", null);

            // U+26A0 is the warning sign
            int unicodeEmoji = Integer.parseInt("26A0", 16);
            ETACreditMessage.setText(getEmojiByUnicode(unicodeEmoji) + " Please Note: Farm cost is $2.25 per our CS Dept.");
            ETACreditMessage.setVisibility(View.VISIBLE);
            ETACreditMessage.setTypeface(null, Typeface.BOLD);

            // The note stays visible only when userState is WA, compared without regard to case; a
            // null state hides it.
            if(userState == null || !userState.equalsIgnoreCase("WA")) {
                ETACreditMessage.setVisibility(View.GONE);
            }

            matchingProperties.setText("Matching properties: " + matching);
            monthlyCreditsRemaining.setText("Monthly Credits Remaining: " + Integer.toString(monthlyCreditsRemain));
            creditsRequired.setText("Credits Required: " + (int)creditsRequiredDbl);

            // Blocking hides the create button and both rate views, so the user cannot create a
            // farm the remaining credits cannot cover.
            if(monthlyCreditsRemain - (int)creditsRequiredDbl < 0) {
                TextView notEnoughCredits = (TextView) findViewById(R.id.txt_notEnoughCredits);
                notEnoughCredits.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                notEnoughCredits.setText("\nNot enough credits are currently available for this number of records. Please revise your search or contact us for more information");
                createNewFarm.setVisibility(View.INVISIBLE);
                turnoverRate.setVisibility(View.INVISIBLE);
                ownerOccupied.setVisibility(View.INVISIBLE);
            }

            try {
                // A turnover rate of the string 0 hides the rate view; a missing turnoverrate or
                // owneroccupancy key clears both texts in the catch.
                if (!jResults.getString("turnoverrate").equals("0")) {
                    turnoverRate.setText("\nTurnover Rate: " + jResults.getString("turnoverrate") + "%");
                }
                else {
                    turnoverRate.setVisibility(View.INVISIBLE);
                }

                ownerOccupied.setText("Owner Occupancy: " + jResults.getString("owneroccupancy") + "%");

            }
            catch (Exception e) {
                ownerOccupied.setText("");
                turnoverRate.setText("");
            }
        }
        catch (Exception e) {
            matchingProperties.setText("ERROR: " + status);
            monthlyCreditsRemaining.setText("");
            creditsRequired.setText("");
            ownerOccupied.setText("");
            turnoverRate.setText("");
            e.printStackTrace();
        }
    }


    /**
     * Character.toChars also handles code points above U+FFFF by returning a surrogate pair.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }


    /**
     * getCurrentFocus can be null when no view has focus; the resulting NullPointerException is
     * caught and printed.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, leaving HomeMenu as
     * the only one.
     */
    public void goHome(View v) {
        Intent i = new Intent(this, HomeMenu.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Returns the strokes, farmtype and converted flag to the starting activity as RESULT_OK
     * instead of a plain back press, then finishes.
     */
    @Override
    public void onBackPressed() {
        Intent returnMapScreen = new Intent();
        Bundle returnBundle = new Bundle();

        returnBundle.putSerializable("listOfStrokes", listOfStrokes);
        returnMapScreen.putExtras(returnBundle);
        returnMapScreen.putExtra("farmtype", farmtype);
        returnMapScreen.putExtra("converted", converted);

        setResult(RESULT_OK, returnMapScreen);
        finish();
    }
}
