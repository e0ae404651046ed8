/*
 * Shows the export choices for one farm, identified by the FarmID and FarmName extras from the
 * launching screen. Each button handler builds a portal address from that farm id and the member
 * id kept in shared preferences. The CSV export shares the address as plain text through an app
 * chooser, while the other exports open their address in a browser with ACTION_VIEW. onCreate must
 * run first, because it loads the preferences and extras the handlers read.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.net.URL;

public class ExportFarm extends AppCompatActivity {


    private int FarmID;
    private String FarmName;
    private SharedPreferences prefs;
    private Toolbar toolbar;
    private Button CEbutton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_farm);
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = findViewById(R.id.toolbarName);
        mTitle.setText("Export Farm");
        setUpPreferences();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras: getExtras() returns null otherwise and this line
        // throws; a missing "FarmID" key just yields 0.
        FarmID = extras.getInt("FarmID");
        FarmName = extras.getString("FarmName");
        CEbutton = findViewById(R.id.button30);
    }

    public void goHome(View v){

        Intent intent = new Intent(this, HomeMenu.class);
        // NEW_TASK together with CLEAR_TASK empties the current task so HomeMenu becomes its root,
        // and Back will not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void setUpPreferences(){
        // Same preference file name as FarmDashboard uses, so both screens read the same stored
        // member values.
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }

    private String getUserName(){
        return prefs.getString("Username", null);
    }

    private String getUserID(){
        // Returns null when no MemberID is stored; string concatenation then writes the text
        // "null" into the export addresses.
        return prefs.getString("MemberID", null);
    }

    //export normal CSV file
    public void csvExport(View view) {

        //Build URL to send in shareIntent
        URL urlToSend = null;
        try {
            // If the URL constructor throws, urlToSend stays null and the else branch below sends
            // the same address as a plain string, so the shared text is identical either way; for
            // example FarmID 42 gives fid=42.
            urlToSend = new URL("https://www.farmportal.example/mobilefarmexportcd.asp?fid=" + String.valueOf(FarmID) + "&mid=" + getUserID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if (urlToSend != null) {
            // The shared text is three lines: a fixed header, the farm name, then the export
            // address.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Sent from OCT Mobile\n" + FarmName + "\n" + urlToSend);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Sent from OCT Mobile\n" + FarmName + "\n" + "https://www.farmportal.example/mobilefarmexportcd.asp?fid=" + String.valueOf(FarmID) + "&mid=" + getUserID());
        }
        shareIntent.setType("text/plain");
        // Wrapping in a chooser makes the user pick the receiving app each time, even if a default
        // is set.
        startActivity(Intent.createChooser(shareIntent, "Share using?"));
    }

    //opens Creative Edge export in the browser
    public void toCreativeEdge(View view) {
        String url = "https://www.farmportal.example/nd1b/netadvantage_CreativeEdgeExport.asp?fid=" + FarmID + "&mid=" + getUserID();
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    //export sticker labels
    public void getLabels(View view) {
        // This endpoint takes the member as uid and the farm as farmID, the reverse naming of the
        // CSV export's fid and mid.
        String url = "https://www.farmportal.example/mobilefarmexportstickerlabels.asp?uid=" + getUserID() + "&farmID=" + FarmID;
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    //export 5 liner
    public void farmFiveLine(View view) {
        String url = "https://www.farmportal.example/mobilefarmexportfiveliner.asp?uid=" + getUserID() + "&farmID=" + FarmID;
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void returnToMyFarms(View v){

        Intent intent = new Intent(this, MyFarms.class);
        startActivity(intent);
    }
}
