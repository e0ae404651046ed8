/*
 * Runs the login screen. On start it checks for a network: with none, it clears the stored
 * username, member ID, password and DefaultPropTax; otherwise it tries an automatic login from
 * those stored values. A login copies the username and password into fields and builds a JSON body
 * in postObject. It then starts BackgroundTask, which posts the body through the shared APIPost
 * instance off the main thread. When the task ends, functionToExecute reads the reply from that
 * same instance. On a "Success" status it saves the credentials and profile access flags and opens
 * HomeMenu; otherwise it shows a toast.
 */
package com.ralberex.ryann.equitytitle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.MapView;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    private EditText mUserName;
    private EditText mPassword;

    private String userName = null;
    private String userID = null;
    private String password = null;

    /**
     * One instance is shared by the background post and by functionToExecute, which reads the
     * reply from it only after the task has finished.
     */
    private APIPost getLogin;
    /**
     * The request body is reused across logins; each put overwrites the same four keys, so a
     * repeat login replaces the previous values.
     */
    private JSONObject postObject = new JSONObject();
    /**
     * Set in login() just before the task starts, and read by doInBackground.
     */
    private String tempAddress;

    /**
     * The reply field whose value is compared with "Success" in functionToExecute.
     */
    private static final String TAG_STATUS = "Status";
    private static final String TAG_MEMBERID = "memberID";
    /**
     * Opened once in onCreate. tryAutoLogin and functionToExecute both depend on this having
     * happened first.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.getLogin = new APIPost();
        this.mUserName = (EditText)findViewById(R.id.txtUserName);
        this.mPassword = (EditText)findViewById(R.id.txtPassword);

        //Shared Preferences
        this.prefs = this.getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        // The editor is kept for the activity's lifetime and reused by the offline reset and by
        // functionToExecute. MapSearch opens the same preference file name to read the username
        // and member ID.
        this.editor = this.prefs.edit();
        this.editor.apply();

        //First needs to check if there is an internet connection
        Boolean hasNetwork = isAvailable();
        // The dialog's button does nothing, so the user stays on the form. Because Username is
        // cleared below, a later start with a network skips the automatic login.
        if(!hasNetwork)
        {
            new AlertDialog.Builder(this)
                    .setTitle("No Internet Connection Detected")
                    .setMessage("Our mobile app requires a network connection to get the most accurate property data and sync with our desktop/web version. Please check your cellular or wifi network and try again.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            this.editor.putString("Username", "");
            this.editor.putString("MemberID", "");
            this.editor.putString("Password", "");
            this.editor.putString("DefaultPropTax", "");
            this.editor.apply();
        }
        else {
            // Only reached when a network is present, so the automatic login never starts offline.
            tryAutoLogin();
        }

        //Background thread that creates and destroys a MapView so the maps library gets initialised
        Thread t = new Thread(new Runnable()
        {
            // The map view is created and destroyed at once without being shown. Any exception is
            // swallowed, so this thread never affects start-up.
            public void run()
            {
                try
                {
                    MapView mMapView = new MapView(getApplicationContext());
                    mMapView.onCreate(null);
                    mMapView.onPause();
                    mMapView.onDestroy();
                }catch (Exception e){}
            }
        });
        t.start();
    }

    private void tryAutoLogin()
    {
        try
        {
            // The automatic login runs only for a non-empty stored Username. If the key was never
            // written, getString returns null and equals throws; the catch only logs it, so a
            // first launch just shows the form.
            if(!prefs.getString("Username", null).equals(""))
            {
                this.userName = prefs.getString("Username", null);
                this.userID = prefs.getString("MemberID", null);
                this.password = prefs.getString("Password", null);
                // login() uses the fields loaded just above. On success, the member ID read here
                // is replaced by the one in the server reply.
                login();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Click handler for the login button. The text fields are copied into userName and password
     * before any check, so login() sends exactly what was typed.
     */
    public void continueLogin(View view)
    {
        userName = mUserName.getText().toString();
        Log.d("User Name: ", userName);
        password = mPassword.getText().toString();

        //Needs to check if it's an empty entry before calling any the post
        Boolean hasNetwork = isAvailable();
        if(!hasNetwork)
        {
            new AlertDialog.Builder(this)
                    .setTitle("No Internet Connection Detected")
                    .setMessage("Our mobile app requires a network connection to get the most accurate property data and sync with our desktop/web version. Please check your cellular or wifi network and try again.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else if(!userName.equals("") && !password.equals(""))
        {
            // This dialog is dismissed as soon as login() returns, because login() only starts the
            // task; BackgroundTask shows its own dialog while the post runs.
            ProgressDialog progress = ProgressDialog.show(this, "", "Loading. Please wait...", true);
            login();
            progress.dismiss();
        }
        else
        {
            // Reached when either field is empty; no request is sent.
            Toast.makeText(this, "Invalid Credentials", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the request body and endpoint, then starts the background post. A version name of
     * "2.1", release "12" and model "M1" give Device "Android OCT 2.112~~M1", because the version
     * name and the release are joined with no separator.
     */
    private void login()
    {
        //Function to hit API and attempt login

        Context context = getApplicationContext();
        try
        {
            postObject.put("username",userName);
            // Each backslash in the password is replaced by the word "backslash", so "a\b" is sent
            // as "abackslashb".
            postObject.put("password",password.replace("\\","backslash"));
            postObject.put("Device","Android OCT " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + Build.VERSION.RELEASE + "~~" + Build.MODEL);
            postObject.put("os", Build.DEVICE + "~~" + Build.MODEL + "~~" + Build.PRODUCT);
        }catch (Exception e){e.printStackTrace();}

        try
        {
            tempAddress = "https://www.property-portal.example/mobilelogin_encode.asp";
        }catch (Exception e){e.printStackTrace();}

        Log.d("Post Address: ", tempAddress);
        // login() returns before any reply arrives; the outcome is handled later in
        // functionToExecute, called from onPostExecute.
        new BackgroundTask(this).execute();
    }

    public void forgotLoginActivity(View view)
    {
        //Triggers forgot login section for a user
        Intent myIntent = new Intent(this, ForgotLoginActivity.class);
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a new one.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
    }

    /**
     * Click handler; it opens the sign-up screen only when a network is available.
     */
    public void newUserActivity(View view)
    {
        //Triggers new user section if the user does not currently have an account within our app
        Boolean hasNetwork = isAvailable();
        if(!hasNetwork)
        {
            new AlertDialog.Builder(this)
                    .setTitle("No Internet Connection Detected")
                    .setMessage("Our mobile app requires a network connection to get the most accurate property data and sync with our desktop/web version. Please check your cellular or wifi network and try again.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else
            {
            Intent myIntent = new Intent(this, NewUserActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivity(myIntent);
        }
    }

    public void helpActivity(View view)
    {
        //Triggers help activity
        Intent myIntent = new Intent(this, HelpActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(myIntent);
    }

    //Async Task
    private class BackgroundTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Built in the constructor with the activity as its context, shown in onPreExecute and
         * dismissed in onPostExecute, both on the main thread.
         */
        private ProgressDialog dialog;

        public BackgroundTask(MainActivity MainActivity)
        {
            dialog = new ProgressDialog(MainActivity);
        }

        protected void onPreExecute()
        {
            dialog.setMessage("Loading...");
            // Not cancelable, so the user cannot dismiss it while the post is running.
            dialog.setCancelable(false);
            dialog.show();
        }

        protected void onPostExecute(final Void unused)
        {
            // The reply is processed here on the main thread, where functionToExecute is allowed
            // to show toasts and start activities.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            // Then handle the response
            functionToExecute();
        }

        protected Void doInBackground(final Void... args)
        {
            try{
                // Failures are only logged; the task still completes, and functionToExecute then
                // reads whatever the APIPost instance holds.
                getLogin.postAPI(postObject, tempAddress);
            }catch (Exception e){e.printStackTrace();}

            return null;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. No network, or
     * any exception, gives false.
     */
    private boolean isAvailable()
    {
        //This boolean checks to see if there is an active internet connection
        try
        {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected())
            {
                return true;
            }

        }catch (Exception e){e.printStackTrace();}
        return false;
    }

    private void functionToExecute()
    {
        JSONObject jsonObject = this.getLogin.getJSON();

        String status = null;

        try
        {
            // Status is read first. If it is missing, status stays null and the invalid-login
            // toast follows. If only memberID is missing, userID keeps its previous value.
            status = jsonObject.getString(TAG_STATUS);
            userID = jsonObject.getString(TAG_MEMBERID);
        }catch (Exception e){e.printStackTrace();}

        if(status != null && status.equals("Success"))
        {
            // The member ID saved here is the one from the reply, and tryAutoLogin reads all three
            // values on the next start.
            editor.putString("Username", this.userName);
            editor.putString("MemberID", this.userID);
            editor.putString("Password", this.password);

            //User Profile
            try
            {
                // If any of these keys is missing, getString throws. The keys after it are
                // skipped, while the keys before it and the credentials are still saved.
                editor.putString("AgentName", jsonObject.getString("agName"));
                editor.putString("octOffice", jsonObject.getString("octOffice"));
                editor.putString("netAdvAccess", jsonObject.getString("netAdvAccess"));
                editor.putString("propTaxReportAccess", jsonObject.getString("propTaxReportAccess"));
                editor.putString("openTitleOrderAccess", jsonObject.getString("openTitleOrderAccess"));
                editor.putString("profileAccess", jsonObject.getString("profileAccess"));
                editor.putString("salescompAccess", jsonObject.getString("salescompAccess"));
            }catch (Exception e){e.printStackTrace();}


            // A single apply writes the credentials and the profile keys together.
            editor.apply();

            Intent myIntent = new Intent(this, HomeMenu.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The login screen finishes before HomeMenu starts, so pressing Back from HomeMenu
            // does not return to it.
            this.finish();
            this.startActivity(myIntent);
        }
        else
        {
            Toast.makeText(this, R.string.invalidLogin, Toast.LENGTH_SHORT).show();
        }
    }
}
