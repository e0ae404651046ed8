/*
 * Shows the app version, Android release and device model, and can post them to a remote debug
 * endpoint. onCreate fills three TextViews. sendInfoButtonTapped reads them back, builds a JSON
 * payload in appInfoObject and starts BackgroundTask, which sends it with APIPost on a worker
 * thread while a progress dialog shows. goHome returns to the home menu in a fresh task.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

public class AboutApp extends AppCompatActivity {

    private APIPost postObject;
    private Toolbar toolbar;
    /**
     * Filled on the main thread before the task starts and read in doInBackground; each tap
     * replaces it.
     */
    private JSONObject appInfoObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        //USE CONFIGURED TOOLBAR
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        //hide the default app title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //show customized title text in the toolbar
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        String screenTitle = "About Equity Mobile";
        toolbarName.setText(screenTitle);

        //get app version info
        TextView textview_appVersion = (TextView) findViewById(R.id.text_appVersion);
        TextView textview_androidVersion = (TextView) findViewById(R.id.text_androidVersion);
        TextView textview_device = (TextView) findViewById(R.id.text_device);
        try {
            // If the package lookup throws, all three labels show "ERROR" instead.
            String appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String androidVersionName = Build.VERSION.RELEASE;
            String deviceName = Build.MODEL;

            textview_appVersion.setText("App Version " + appVersionName);
            textview_androidVersion.setText("Android Version: " + androidVersionName);
            textview_device.setText("Device: " + deviceName);
        } catch (Exception e) {
            textview_appVersion.setText("ERROR");
            textview_androidVersion.setText("ERROR");
            textview_device.setText("ERROR");
            e.printStackTrace();
        }
    }

    public void goHome(View view) {
        Intent goHomeIntent = new Intent(this, HomeMenu.class);
        // NEW_TASK with CLEAR_TASK empties the current task before HomeMenu starts, so it becomes
        // the root and back does not return here.
        goHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goHomeIntent);
    }

    public void sendInfoButtonTapped(View view) {
        Log.d("jdb", "Going to send app info");
        String toastText = "Sending App Info";
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        //collect the displayed info to send
        TextView textview_appVersion = (TextView) findViewById(R.id.text_appVersion);
        TextView textview_androidVersion = (TextView) findViewById(R.id.text_androidVersion);
        TextView textview_device = (TextView) findViewById(R.id.text_device);
        // The labels are read back as shown, prefixes included, so the payload lines read "App
        // Version:App Version …" and "Android Version: Android Version: …". After a failure in
        // onCreate each value is "ERROR".
        String appVersionName = textview_appVersion.getText().toString();
        String androidVersionName = textview_androidVersion.getText().toString();
        String deviceName = textview_device.getText().toString();
        String debugText = "App info sent from Equity Mobile\n\n";
        debugText += "App Version:" + appVersionName + "\n";
        debugText += "Android Version: " + androidVersionName + "\n";
        debugText += "Device: " + deviceName + "\n";
        Log.d("jdb", "Debug Text:\n" + debugText);
        //Get and load data into json object
        appInfoObject = new JSONObject();
        try {
            // Fixed placeholder values, not taken from any login.
            appInfoObject.put("username", "sampleuser01");
            appInfoObject.put("memberID", "000000");
            appInfoObject.put("logdata", debugText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Run process to export data
        BackgroundTask task = new BackgroundTask(this);
        task.execute();
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void>{

        private ProgressDialog dialog;

        public BackgroundTask(AboutApp activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            // Touches outside do not dismiss the dialog, but back still can, since cancelable is
            // left at its default.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips dismissing a dialog that was already closed, e.g. by back.
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            // The postAPI result is discarded and its errors are swallowed, so this toast shows
            // after every run, whether or not the server got the data.
            Context context = getApplicationContext();
            String message = "App Info Has Been Sent";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, message, duration);
            toast.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on the worker thread, which keeps the network call off the main thread.
                postObject = new APIPost();
                String apiString = "https://www.remote-host.example/mobileremotedebug.asp";
                postObject.postAPI(appInfoObject, apiString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
