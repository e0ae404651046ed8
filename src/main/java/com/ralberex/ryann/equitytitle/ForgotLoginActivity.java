/*
 * Takes an e-mail address, URL-encodes it into the request, and runs the request on a background
 * task behind a progress dialog that cannot be dismissed. functionToExecute then reads the
 * "Status" field of the answer. "Success" shows a dialog whose OK button closes the screen, any
 * other status is shown as a toast, and a missing status gives a generic message.
 */
package com.ralberex.ryann.equitytitle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the back end to send the login of the account with the e-mail address entered.
 */
public class ForgotLoginActivity extends AppCompatActivity {

    private EditText mEmailAddress;
    private Toolbar toolbar;
    private APIPost forgotLogin;
    private String tempAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_login);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView screenTitle = (TextView) findViewById(R.id.toolbarName);
        screenTitle.setText("Forgot Login");
        // Nobody is logged in yet, so there is no home to go to.
        ImageView homeImage = (ImageView) findViewById(R.id.homeImage);
        // INVISIBLE keeps the icon's space in the toolbar, so the layout does not shift.
        homeImage.setVisibility(View.INVISIBLE);

        mEmailAddress = (EditText) findViewById(R.id.edit_email);
    }

    public void send(View view){
        // Trimmed, so an entry made only of spaces counts as empty.
        String emailFromForm = mEmailAddress.getText().toString().trim();
        Log.d("Email Address: ", emailFromForm);
        if(emailFromForm.equals("")){
            Toast.makeText(this, "Please enter your email address", Toast.LENGTH_SHORT).show();
        }
        else {
            // A new APIPost each time, so a failed call does not return the previous answer.
            forgotLogin = new APIPost();
            tempAddress = "https://www.portal.example/mobileforgotlogin.asp?email=" + encodeParam(emailFromForm);
            new BackgroundTask(this).execute();
        }
    }

    public void cancel(View view){
        finish();
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not reached in practice.
            return value;
        }
    }

    private void functionToExecute(){
        // result is null when the call failed; getString then throws, the catch swallows it, and
        // status stays null.
        JSONObject result = forgotLogin.getJSON();
        String status = null;
        try{
            status = result.getString("Status");
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Compared ignoring case, so "SUCCESS" also counts.
        if(status != null && status.equalsIgnoreCase("Success")){
            new AlertDialog.Builder(this)
                    .setTitle("Login Sent")
                    .setMessage("Your login information has been sent to your email address.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
        else if(status != null){
            // The server's status text is shown as it is.
            Toast.makeText(this, status, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, "Unable to send login information", Toast.LENGTH_LONG).show();
        }
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        public BackgroundTask(ForgotLoginActivity activity) {
            dialog = new ProgressDialog(activity);
        }
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            // Not cancelable, so the user cannot dismiss it and start a second request while one
            // runs.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Runs on the main thread after doInBackground, so the UI can be updated here.
            functionToExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                forgotLogin.postAPI(tempAddress);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
