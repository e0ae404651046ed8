/*
 * Shows a dashboard for one saved farm focus. onCreate reads the focus object and the parent
 * farm's name, record count and ID from the launching intent, fills the labels, and packs those
 * values into a JSON object. Each onStart sends a GET request built from the stored user name,
 * user ID and that JSON. asyncResponse turns the returned property counts into two percentage
 * dials with animated arcs. The same JSON is forwarded to the view and export screens, and the
 * parent ID to export and share.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class FarmFocusDashboardActivity extends AppCompatActivity implements AsyncRequest.OnAsyncRequestComplete{
    private Toolbar toolbar, toolbarBottom;
    private FarmFocusObj farmFocusObj;
    private TextView parentName,
    childName;
    /**
     * Parent farm values from the intent, kept as text; farmID is parsed to an int only when
     * export or share is launched.
     */
    private String name, recods, farmID;
    private Circle circleOwnerOccu, circleTurnOver;
    private CircleAngleAnimation animationOwnwerOccu, animationTurnOver;
    /**
     * Holds farm name, record count, farm ID, focus ID (ssid) and focus name, built once in
     * onCreate and read by callAPI and the launch methods.
     */
    private JSONObject infoObj;
    private SharedPreferences prefs;
    private String apiURL;
    private AsyncRequest getRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_focus_dashboard);
        setUpPreferences();
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView pageTitle = (TextView) findViewById(R.id.toolbarName);
        pageTitle.setText("Farm Focus Dashboard");
        toolbarBottom = (Toolbar) findViewById(R.id.toolbar_bottom);
        Drawable d = toolbarBottom.getBackground();
        // Alpha 180 out of 255 makes the bottom bar's background partly see-through.
        d.setAlpha(180);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a FarmFocusObj under focusedFarm, since its ID and name
        // are read below without a null check.
        farmFocusObj = (FarmFocusObj) extras.get("focusedFarm");


        name = getIntent().getStringExtra("parentFarmName");
        recods = getIntent().getStringExtra("parentRecs");
        farmID = getIntent().getStringExtra("parentFarmID");

        parentName = (TextView) findViewById(R.id.parentName);
        childName = (TextView) findViewById(R.id.childName);

        parentName.setText(name + ": (" + recods + " Recs)");
        // Placeholder until asyncResponse replaces it with the focus name and record count.
        childName.setText("Loading.....");

        circleOwnerOccu = (Circle) findViewById(R.id.circleOwnerOccu);
        circleTurnOver = (Circle) findViewById(R.id.circleTurnOver);

        // If any put throws, the exception is only printed, and infoObj keeps just the keys added
        // before it.
        try {
            infoObj = new JSONObject();
            infoObj.put("farmName", name);
            infoObj.put("farmRec", recods);
            infoObj.put("farmID", farmID);
            infoObj.put("ssid", farmFocusObj.getFarmFocusID());
            infoObj.put("ssname", farmFocusObj.getSelectionName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    private void setUpPreferences() {
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle",
                Context.MODE_PRIVATE);
        // Commits an edit with no changes, so nothing stored is altered.
        prefs.edit().apply();
    }

    private String getUserName() {
        // Null when the key was never stored; string concatenation in callAPI then turns it into
        // the text null.
        return prefs.getString("Username", null);
    }

    private String getUserID() {
        return prefs.getString("MemberID", null);
    }


    public void ViewFarmFocuse(View view) {
        Intent intent = new Intent(FarmFocusDashboardActivity.this, FarmViewActivity.class);
        intent.putExtra("sender", "FocusFarm");
        intent.putExtra("info", infoObj.toString());
        intent.putExtra("username", getUserName());
        intent.putExtra("userid", getUserID());
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    public void exportFarm(View view) {
        Intent exportFarmIntent = new Intent(FarmFocusDashboardActivity.this, ExportFarm.class);
        // parseInt throws NumberFormatException if parentFarmID was absent or not a whole number.
        exportFarmIntent.putExtra("FarmID", Integer.parseInt(farmID));
        exportFarmIntent.putExtra("FarmName", name);
        exportFarmIntent.putExtra("info", infoObj.toString());
        exportFarmIntent.putExtra("sender", "FocusFarm");
        startActivity(exportFarmIntent);
    }

    public void shareFarm(View view) {
        Intent shareFarmIntent = new Intent(FarmFocusDashboardActivity.this, FarmShareActivity.class);
        // Like exportFarm, passes the parent farm's ID (an int) under FarmID, as FarmDashboard does.
        shareFarmIntent.putExtra("FarmID", Integer.parseInt(farmID));
        shareFarmIntent.putExtra("FarmName", name);
        startActivity(shareFarmIntent);
    }

    private void callAPI(){
        try{
            // getString returns the integer ssid as text. If building the URL throws, apiURL keeps
            // its previous value, which is null on the first call.
            apiURL = "https://www.mobilefarms.example/mobileapi/mobilefarmgetsavedselectiondetails.asp?id="+ getUserID() + "&u="+getUserName() + "&ssid=" + infoObj.getString("ssid")+"&fid="+infoObj.getString("farmID");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        getRequest = new AsyncRequest(FarmFocusDashboardActivity.this,"GET","FarmFocusDashboard");
        getRequest.execute(apiURL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from a launched screen, so the data and dial
        // animations refresh each time.
        callAPI();
    }

    @Override
    public void asyncResponse(String response) {
        // The child label comes from the focus object, whatever the response holds.
        childName.setText(farmFocusObj.getSelectionName() + ": (" + farmFocusObj.getRecCountParent() + " Recs)");
        Log.d("response: ", response);
        double percent = 0.0;
        double turnover = 0.0;
        try{
            JSONObject obj = new JSONObject(response);
            // Counts are held in floats so the divisions below are not integer divisions; a zero
            // total gives NaN or Infinity rather than an exception.
            float totalproperties = obj.getInt("TotalProperties");
            float ownerOccupied = obj.getInt("OwnerOccupancy");
            float turnOvercount = obj.getInt("SoldInLastYear");
            percent = (ownerOccupied/totalproperties)*100;
            turnover = (turnOvercount/totalproperties)*100;
        }catch (Exception e){
            e.printStackTrace();
        }

        DecimalFormat df = new DecimalFormat("#.##");
        // The cast applies to 360.0*percent before integer division by 100: 150 of 200
        // owner-occupied gives 75.0, then 27000/100 = 270 degrees.
        int angle = (int)(360.0*percent)/100;
        int turnOverangle = (int)(360.0*turnover)/100;

        // The owner rate is shown rounded to a whole number, while turnover keeps up to two
        // decimals: 13 sold of 200 shows 6.5.
        circleOwnerOccu.setText(String.valueOf((int)Math.round(percent)));
        circleOwnerOccu.setName("Owner Occupancy");
        circleOwnerOccu.setRate("Rate");
        animationOwnwerOccu = new CircleAngleAnimation(circleOwnerOccu,angle);
        animationOwnwerOccu.setDuration(1000);
        circleOwnerOccu.startAnimation(animationOwnwerOccu);

        circleTurnOver.setText(df.format(turnover));
        circleTurnOver.setName("Turnover");
        circleTurnOver.setRate("Rate");
        animationTurnOver = new CircleAngleAnimation(circleTurnOver,turnOverangle);
        animationTurnOver.setDuration(1000);
        circleTurnOver.startAnimation(animationTurnOver);
    }
}
