/*
 * Loads and saves four user defaults: property tax rate, days to close, and buyer and seller agent
 * commission. onCreate builds an "m=get" URL from the stored Username and MemberID and runs
 * PreTask. saveDefault builds an "m=set" URL carrying the field text and runs the same task.
 * PreTask calls apiPost.postAPI off the UI thread behind a dialog, then fills the fields from the
 * response on "Success". It finishes the activity whenever the request it just ran was a set.
 * postAddress is shared between the code that writes a request URL and the task that reads it.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

public class DefaultTaxRate extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * One instance serves both the get and the set requests; getJSON is read after each task
     * completes.
     */
    private APIPost apiPost = new APIPost();
    /**
     * Overwritten by each request, and also checked afterwards to tell a save from a load.
     */
    private String postAddress;

    private EditText rateValue;
    private EditText escrowDays;
    private EditText buyerComm;
    private EditText sellerComm;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_tax_rate);
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.toolbarName);
        title.setText("Net Advantage Defaults");

        rateValue = findViewById(R.id.edit_defaultRateValue);
        escrowDays = findViewById(R.id.edit_escrowLength);
        buyerComm = findViewById(R.id.edit_buyerComm);
        sellerComm= findViewById(R.id.edit_sellerComm);

        //Initialize prefs
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);
        prefs.edit().apply();

        // userID holds the stored Username and userMem the MemberID; a missing value is
        // concatenated into the URL as the text "null".
        String userID = prefs.getString("Username",null);
        String userMem = prefs.getString("MemberID",null);

        // Example: user "jo" and member "7" give "...?u=jo&id=7&m=get".
        postAddress = "https://www.titleportal.example/mobileproptaxrate_1019.asp?u="+userID+"&id="+userMem+"&m=get";
        Log.d("postAddress", postAddress);
        new PreTask(this).execute();



    }
    public void goHome(View v){
        //Send user back to home menu
        Intent i = new Intent(this, HomeMenu.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    public void cancelDefault(View view){
        // Closes without posting, so nothing typed is saved.
        finish();
    }

    public void saveDefault(View view){
        //Get values from the text fields
        String userID = prefs.getString("Username",null);
        String userMem = prefs.getString("MemberID",null);
        String rateForm = rateValue.getText().toString();
        String escrowForm = escrowDays.getText().toString();
        String buyerForm = buyerComm.getText().toString();
        String sellerForm = sellerComm.getText().toString();

        // Field text is inserted as typed: "1.25", "30", "2.5" and "3" give
        // "...&m=set&ptr=1.25&dcd=30&bac=2.5&sac=3".
        postAddress = "https://www.titleportal.example/mobileproptaxrate_1019.asp?u="+userID+"&id="+userMem+"&m=set&ptr="+rateForm+"&dcd="+escrowForm+"&bac="+buyerForm+"&sac="+sellerForm;
        Log.d("postAddress", postAddress);
        // Each request gets a new task because an AsyncTask instance can be executed only once.
        new PreTask(this).execute();
    }

    private class PreTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public PreTask(DefaultTaxRate activity){
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute(){
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Void success){
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void...params){
            try {
                // Exceptions are swallowed so onPostExecute still runs and dismisses the dialog.
                apiPost.postAPI(postAddress);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        private void functionToExecute(){
            JSONObject json = apiPost.getJSON();
            try {
                String status = json.getString("Status");
                // After a successful save, the fields are refilled from the response just before
                // the activity closes.
                if (status.equalsIgnoreCase("Success")){
                    rateValue.setText(json.getString("propTaxRate"));
                    escrowDays.setText(json.getString("defaultClosingDays"));
                    buyerComm.setText(json.getString("buyerAgentComm"));
                    sellerComm.setText(json.getString("sellerAgentComm"));
                } else {
                    Toast.makeText(getApplicationContext(), "Error fetching default", Toast.LENGTH_SHORT).show();
                }
                //If we were just updating the settings, close this activity.
                if(postAddress.contains("&m=set")){
                    finish();
                }

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
