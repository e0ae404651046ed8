/*
 * Runs the new-account form. onCreate starts a task that loads the sales rep list. When it
 * finishes, functionToExecute fills two parallel lists of rep names and ids, binds the form fields
 * and fills the rep spinner, so the form is usable only after that task. Submitting checks the
 * required fields and the chosen rep, packs the values into a JSON body and posts it in a second
 * task. The Status in that reply decides between a success dialog that closes the screen and an
 * error dialog that keeps the form.
 */
package com.ralberex.ryann.equitytitle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserActivity extends AppCompatActivity {

    private EditText mUsername;
    private EditText mPassword;
    private EditText mEmailAddress;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mPhone;
    private EditText mOfficeName;
    private EditText mAddress;
    private EditText mCity;
    private EditText mState;
    private EditText mZip;
    private Spinner mSalesRep;
    private Toolbar toolbar;
    private APIPost getSalesAgents, createAccount;
    private String agentAPIAddress, tempAddress;
    /**
     * Parallel lists: index i in agentNames, agentID and the spinner all refer to the same rep.
     */
    private List<String> agentNames = new ArrayList<String>();
    private List<Integer> agentID = new ArrayList<Integer>();
    /**
     * Stays null when the rep list could not be read, which leaves both lists and the spinner
     * empty.
     */
    private JSONArray agentObject;
    /**
     * Built on the UI thread before ContinueTask starts, then read by its doInBackground.
     */
    private JSONObject newUserObject;
    private static final String TAG_REPNAME = "repname";
    private static final String TAG_REPID = "repID";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView screenTitle = (TextView) findViewById(R.id.toolbarName);
        String name = "New Account Form";
        screenTitle.setText(name);
        ImageView homeImage = (ImageView) findViewById(R.id.homeImage);
        // The home shortcut is hidden on this screen.
        homeImage.setVisibility(View.INVISIBLE);

        getSalesAgents = new APIPost();
        agentAPIAddress = "https://www.portal.example/mobilegetsalesreps.asp";
        agentObject = null;

        getSalesAgents.postAPI(agentAPIAddress);
        new BackgroundTask(this).execute();
    }

    public void captureNewUserValues(){
        String userFromForm = mUsername.getText().toString();
        Log.d("User Name: ", userFromForm);
        String passwordFromForm = mPassword.getText().toString();
        String emailFromForm = mEmailAddress.getText().toString();
        Log.d("Email Address: ", emailFromForm);
        String fnameFromForm = mFirstName.getText().toString();
        Log.d("First Name: ", fnameFromForm);
        String lnameFromForm = mLastName.getText().toString();
        Log.d("Last Name: ", lnameFromForm);
        String phoneFromForm = mPhone.getText().toString();
        Log.d("Phone: ", phoneFromForm);
        String ofcnameFromForm = mOfficeName.getText().toString();
        Log.d("Office Name: ", ofcnameFromForm);
        String addressFromForm = mAddress.getText().toString();
        Log.d("Address: ", addressFromForm);
        String cityFromForm = mCity.getText().toString();
        Log.d("City: ", cityFromForm);
        String stateFromForm = mState.getText().toString();
        Log.d("State: ", stateFromForm);
        String zipFromForm = mZip.getText().toString();
        Log.d("Zip: ", zipFromForm);
        // -1 means no rep was matched, which fails the required-field check below.
        int repIDFromArray = -1;

        // The spinner's text is looked up by name to find its index and then the id at that index:
        // with names [A, B] and ids [7, 12], choosing B gives 12. The first equal name wins.
        for(int i = 0; agentObject != null && i < agentObject.length(); i++){
            if(agentNames.get(i).equals(mSalesRep.getSelectedItem().toString())) {
                repIDFromArray = agentID.get(i);
                Log.d("Sales Rep ID: ", "" + repIDFromArray);
                break;
            }
        }


        // Email, phone and zip may be empty; every other field and a matched rep are required.
        if(userFromForm.equals("") || passwordFromForm.equals("") || fnameFromForm.equals("") || lnameFromForm.equals("") || ofcnameFromForm.equals("") || addressFromForm.equals("") || cityFromForm.equals("") || stateFromForm.equals("") || repIDFromArray == -1){
            AlertDialog.Builder newAccountBuilder = new AlertDialog.Builder(NewUserActivity.this);
            newAccountBuilder.setTitle("ERROR")
                    .setMessage("Error creating profile: Please fill out all required fields")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // The empty listener only dismisses the dialog, so the entered values stay
                        // for correction.
                        public void onClick(DialogInterface dialog, int id) {
                        }

                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        else {
            postNewUserAPI(userFromForm, passwordFromForm, emailFromForm, fnameFromForm, lnameFromForm, phoneFromForm, ofcnameFromForm, addressFromForm, cityFromForm, stateFromForm, zipFromForm, repIDFromArray);
        }
    }

    private void postNewUserAPI(String userFromForm, String passwordFromForm, String emailFromForm, String fnameFromForm, String lnameFromForm, String phoneFromForm, String ofcnameFromForm, String addressFromForm, String cityFromForm, String stateFromForm, String zipFromForm, int repIDFromArray){
        createAccount = new APIPost();
        // The form goes in the request body, so the password and personal details stay out of the URL.
        newUserObject = new JSONObject();
        try {
            // Each text value passes through encodeParam; the rep id goes in as a number.
            newUserObject.put("u", encodeParam(userFromForm)).put("p", encodeParam(passwordFromForm)).put("email", encodeParam(emailFromForm)).put("fname", encodeParam(fnameFromForm)).put("lname", encodeParam(lnameFromForm)).put("phone", encodeParam(phoneFromForm)).put("agoffice", encodeParam(ofcnameFromForm)).put("agaddress", encodeParam(addressFromForm)).put("agcity", encodeParam(cityFromForm)).put("agstate", encodeParam(stateFromForm)).put("agzip", encodeParam(zipFromForm)).put("repid", repIDFromArray);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // tempAddress is set before the task starts because ContinueTask reads it in the
        // background.
        tempAddress = "https://www.portal.example/mobilenewacct.asp";
        new ContinueTask(this).execute();
    }

    private static String encodeParam(String value) {
        return value.replace("@", "atsign");
    }

    public void cancel(View view){
        finish();
    }

    public void submit(View view){
        // Nothing is sent unless every required value passes the check in captureNewUserValues.
        captureNewUserValues();
    }

    private void createSuccessDialog(){
        new AlertDialog.Builder(this)
                .setTitle("Account Created")
                .setMessage("Congratulations on creating your account. Check your email for a link to complete your submission. Meanwhile, you may log in with the account created!")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the success dialog finishes the form and returns to the previous
                        // screen.
                        finish();
                    }
                })
                .show();
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        public BackgroundTask(NewUserActivity activity) {
            dialog = new ProgressDialog(activity);
        }
        @Override
        protected void onPreExecute() { // Before the background task executes
            // set the dialog up and display it to the user

            dialog.setMessage("Loading...");
            // Outside taps do not close the loading dialog while the rep list loads.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) { // After the background task is executed
            // close the dialog and fill in the form
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // functionToExecute touches views, so it runs here on the UI thread rather than in
            // doInBackground.
            functionToExecute();
        }
        @Override
        protected Void doInBackground(Void... params) { // Call heavy lifting
            try {
                // Exceptions are only logged, so onPostExecute still runs and builds the form,
                // possibly with an empty rep list.
                getSalesAgents.postAPI(agentAPIAddress);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
    
    private void functionToExecute(){
        // If the response is null or lacks "reps", the exception is caught and agentObject stays
        // null, so the loop below is skipped and the spinner is empty.
        JSONObject getAgentList = getSalesAgents.getJSON();
        try {
            agentObject = getAgentList.getJSONArray("reps");
        } catch (Exception e){
            e.printStackTrace();
        }
        for(int i = 0; agentObject != null && i < agentObject.length(); i++){
            // A bad entry is logged and the loop moves on to the next one.
            try{
                JSONObject singleAgentObject = agentObject.getJSONObject(i);
                agentNames.add(singleAgentObject.getString(TAG_REPNAME));
                agentID.add(singleAgentObject.getInt(TAG_REPID));
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // The fields are bound only here, after the rep list has loaded; until then these
        // references are null.
        mUsername = (EditText) findViewById(R.id.edit_userName);
        mPassword = (EditText) findViewById(R.id.edit_password);
        mEmailAddress = (EditText) findViewById(R.id.edit_email);
        mFirstName = (EditText) findViewById(R.id.edit_firstName);
        mLastName = (EditText) findViewById(R.id.edit_lastName);
        mPhone = (EditText) findViewById(R.id.edit_phone);
        mOfficeName = (EditText) findViewById(R.id.edit_officeName);
        mAddress = (EditText) findViewById(R.id.edit_address);
        mCity = (EditText) findViewById(R.id.edit_city);
        mState = (EditText) findViewById(R.id.edit_State);
        mZip = (EditText) findViewById(R.id.edit_zip);
        mSalesRep = (Spinner) findViewById(R.id.spnr_salesRep);

        // The adapter wraps agentNames directly, so spinner positions match the list indexes.
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, R.layout.spinner_item, agentNames);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSalesRep.setAdapter(adp);

        // String.valueOf keeps the log call working when the list is empty and no item is
        // selected.
        Log.d("Selected Agent: ", String.valueOf(mSalesRep.getSelectedItem()));

    }

    private void continueExecute(){
        // Read after ContinueTask's post finishes, from the APIPost created for this submission.
        JSONObject continueObject = createAccount.getJSON();
        try{
            // Status is compared without case; any other value is shown to the user in the error
            // message. A null response or a missing Status only logs the exception, and no dialog
            // appears.
            if(continueObject.getString("Status").equalsIgnoreCase("Success")){
                createSuccessDialog();
            }
            else {
                AlertDialog.Builder newAccountBuilder = new AlertDialog.Builder(NewUserActivity.this);
                newAccountBuilder.setTitle("ERROR")
                        .setMessage("Error creating profile: " + continueObject.getString("Status"))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private class ContinueTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        public ContinueTask (NewUserActivity activity) {
            dialog = new ProgressDialog(activity);
        }
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            // Unlike the rep list dialog, this one cannot be cancelled at all, so the user waits
            // for the account post to finish.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // continueExecute shows dialogs, so it runs on the UI thread once the post returns.
            continueExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Spaces in the address are escaped as %20 before the post; the address set in
                // postNewUserAPI has none, so it goes through unchanged.
                tempAddress = tempAddress.replace(" ", "%20");
                createAccount.postAPI(newUserObject, tempAddress);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

}
