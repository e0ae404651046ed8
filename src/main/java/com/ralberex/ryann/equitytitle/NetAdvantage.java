/*
 * Lists the saved reports of one property. onCreate shows the address and starts BackgroundTask,
 * which posts a summary request through the shared APIPost on a worker thread while a progress
 * dialog is shown. onPostExecute closes the dialog and calls functionToExecute, which reads the
 * JSON held by that same APIPost. On success, it either opens NetAdvantageReportType directly
 * (exactly one report and the property's quick flag is "true") or builds one clickable table row
 * per report. onRestart either finishes the screen or clears the table and loads again.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetAdvantage extends AppCompatActivity {

    private PropertyInformationValues myObj;
    private SharedPreferences prefs;
    private Toolbar toolbar;
    /**
     * One APIPost instance serves every load: doInBackground fills it, and functionToExecute reads
     * getJSON from it on the main thread only after the task finishes.
     */
    private APIPost getReports = new APIPost();

    /**
     * Each report adds two children here, a row and a divider, and onRestart relies on this child
     * count.
     */
    private TableLayout existingReports;
    private TextView numExistingReports;
    /** The latest load's dialog, dismissed in onDestroy if the load is still running. */
    private ProgressDialog loadingDialog;

    /**
     * These are the JSON keys expected on the response and on each report object; "propID" is read
     * as a literal instead.
     */
    private static final String TAG_STATUS = "Status";
    private static final String TAG_REPORTS = "reports";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_NETADVID = "netadvID";
    private static final String TAG_DATEADDED = "dateadded";
    private static final String TAG_REPTYPE = "reptype";
    private static final String TAG_SECKEY = "seckey";
    /**
     * Taken from the launching intent and passed on to NetAdvantageReportType only when a row is
     * clicked.
     */
    private String newProp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_advantage);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Net Advantage");

        TextView address = (TextView) findViewById(R.id.netAdvAddress);
        setUpPreferences();

        Intent i = getIntent();
        myObj = i.getExtras().getParcelable("myObj");
        newProp = i.getExtras().getString("newProp");

        numExistingReports = (TextView) findViewById(R.id.txt_numExistingReports);
        existingReports = (TableLayout) findViewById(R.id.existingReports);

        // myObj must be present in the extras, because it is dereferenced here and again when the
        // table is built.
        String fullAddress = myObj.getAddress1();
        address.setText(fullAddress);
        numExistingReports.setText("");
        // Each load needs a new BackgroundTask, because an AsyncTask instance can be executed only
        // once.
        new BackgroundTask(this).execute();

    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        String tempAddress;

        /**
         * The request address is built on the main thread when the task is created. String
         * concatenation turns a missing user name or ID into the text "null" in the query. The new
         * dialog is also stored in loadingDialog so that onDestroy can close the latest one.
         */
        public BackgroundTask (NetAdvantage activity) {
            dialog = new ProgressDialog(activity);
            loadingDialog = dialog;
            tempAddress = "https://www.reports-host.example/mobilenetadvsummary.asp?u=" + getUserName() + "&id=" + getUserID() + "&pid=" + myObj.getPropID();
            Log.d("Post Address: ", tempAddress);
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Loading...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(final Void success) {
            // The check matters because onDestroy may already have dismissed this dialog.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // This runs whether or not the post succeeded, because doInBackground swallows its
            // exception. If getJSON then yields null or an unexpected body, the resulting
            // exception is caught inside functionToExecute.
            functionToExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The network call runs here, off the main thread.
                getReports.postAPI(tempAddress);

            } catch (Exception e) {
                e.printStackTrace();
            }


            return  null;

        }
    }

    public void goHome(View v) {
        Intent homeIntent = new Intent(this, HomeMenu.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
    }

    private void setUpPreferences() {
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle",MODE_PRIVATE);

        prefs.edit().apply();
    }

    private String getUserName() {
        return prefs.getString("Username", null);
    }

    private String getUserID() {
        return prefs.getString("MemberID", null);
    }

    /**
     * Parses the stored response. A missing key or a null JSON object throws, and the catch at the
     * end absorbs it; rows already added by then stay in the table.
     */
    private void functionToExecute() {

        JSONObject json = getReports.getJSON();
        try {
            if (json.getString(TAG_STATUS).equalsIgnoreCase("success")) {
                JSONArray reports = json.getJSONArray(TAG_REPORTS);
                findViewById(R.id.Layer).setVisibility(View.VISIBLE);

                // Chooses singular or plural text: 1 gives "1 Existing Report", 3 gives "3
                // Existing Reports". A successful empty array shows "0 Existing Reports", not the
                // no-reports text.
                if(reports.length() == 1) {
                    numExistingReports.setText(String.valueOf(reports.length()) + " Existing Report");
                }
                else {
                    numExistingReports.setText(String.valueOf(reports.length()) + " Existing Reports");
                }
                // In quick mode with exactly one report, no rows are built and that report opens
                // directly with methodToCall "continueNetAdvantage". The table stays empty, which
                // onRestart then treats as a signal to finish.
                if (reports.length() == 1 && myObj.getNetadvquick().equalsIgnoreCase("true")) {

                    JSONObject c = reports.getJSONObject(0);
                    String netAdvID = c.getString(TAG_NETADVID);
                    String propID = c.getString("propID");
                    String netAdvDescription = c.getString(TAG_DESCRIPTION);
                    String dateadded = c.getString(TAG_DATEADDED);
                    String reptype = c.getString(TAG_REPTYPE);
                    String seckey = c.getString(TAG_SECKEY);


                    NetAdvantageObject existingNetAdvObj = new NetAdvantageObject();
                    existingNetAdvObj.setPropID(myObj.getPropID());
                    existingNetAdvObj.setNetAdvID(netAdvID);
                    // This second setPropID call, using the value from the response, replaces the
                    // one two lines above. Likewise, the later "propID" extra replaces the earlier
                    // one.
                    existingNetAdvObj.setPropID(propID);
                    existingNetAdvObj.setDateAdded(dateadded);
                    existingNetAdvObj.setSecKey(seckey);
                    existingNetAdvObj.setRepType(reptype);
                    existingNetAdvObj.setDesc(netAdvDescription);
                    existingNetAdvObj.setUsername(getUserName());
                    existingNetAdvObj.setMemberID(getUserID());

                    Intent i = new Intent(getApplicationContext(), NetAdvantageReportType.class);
                    i.putExtra("myObj", myObj);
                    i.putExtra("netAdvObj", existingNetAdvObj);
                    i.putExtra("propID", myObj.getPropID());
                    i.putExtra("netAdvId", netAdvID);
                    i.putExtra("propID", propID);
                    i.putExtra("dateadded", dateadded);
                    i.putExtra("seckey", seckey);
                    i.putExtra("reptype", reptype);
                    i.putExtra("netAdvDescription", netAdvDescription);
                    i.putExtra("methodToCall", "continueNetAdvantage");
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivity(i);
                }
                else {
                    // Builds each row as a vertical layout of description, date and type, followed
                    // by a divider line.
                    for (int i = 0; i < reports.length(); i++) {
                        JSONObject c = reports.getJSONObject(i);
                        TableRow row = new TableRow(this);
                        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                        View line = new View(this);
                        LinearLayout nestedLayout = new LinearLayout(this);
                        nestedLayout.setOrientation(LinearLayout.VERTICAL);
                        row.setOrientation(LinearLayout.VERTICAL);
                        row.setLayoutParams(lp);
                        nestedLayout.setPadding(15, 15, 10, 15);
                        TextView desc = new TextView(this);
                        desc.setText(c.getString(TAG_DESCRIPTION));
                        desc.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        desc.setTextSize(20);
                        TextView display_date = new TextView(this);
                        String safeDate = c.getString(TAG_DATEADDED);
                        // Every backslash is removed from the date text; for example, a\b is shown
                        // as ab.
                        String newDate = "Date Created: " + safeDate.replace("\\", "");
                        display_date.setText(newDate);
                        display_date.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        display_date.setTextSize(16);
                        TextView repType = new TextView(this);

                        // The type may arrive as a code or a name: "0" or "Buyer" (any case) shows
                        // Buyer, "1" shows Seller and "2" shows Borrower. Any other value is shown
                        // as-is, for example "3" gives "Report Type: 3".
                        if ((c.getString(TAG_REPTYPE).equals("0")) || (c.getString(TAG_REPTYPE).equalsIgnoreCase("Buyer"))) {
                            repType.setText("Report Type: Buyer");
                        } else if ((c.getString(TAG_REPTYPE).equals("1")) || (c.getString(TAG_REPTYPE).equalsIgnoreCase("Seller"))) {
                            repType.setText("Report Type: Seller");
                        } else if ((c.getString(TAG_REPTYPE).equals("2")) || (c.getString(TAG_REPTYPE).equalsIgnoreCase("Borrower"))) {
                            repType.setText("Report Type: Borrower");

                        } else repType.setText("Report Type: " + c.getString(TAG_REPTYPE));
                        repType.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        repType.setTextSize(16);
                        // The divider is a full-width black view at least 2 pixels tall.
                        line.setMinimumHeight(2);
                        line.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        nestedLayout.addView(desc);
                        nestedLayout.addView(display_date);
                        nestedLayout.addView(repType);
                        row.addView(nestedLayout);

                        // These values are copied into final locals so that each row's listener
                        // opens its own report, not the last one in the loop.
                        final String netAdvID = c.getString(TAG_NETADVID);
                        final String propID = c.getString("propID");
                        final String netAdvDescription = c.getString(TAG_DESCRIPTION);
                        final String dateadded = c.getString(TAG_DATEADDED);
                        final String reptype = c.getString(TAG_REPTYPE);
                        final String seckey = c.getString(TAG_SECKEY);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NetAdvantageObject existingNetAdvObj = new NetAdvantageObject();
                                existingNetAdvObj.setPropID(myObj.getPropID());
                                existingNetAdvObj.setNetAdvID(netAdvID);
                                existingNetAdvObj.setPropID(propID);
                                existingNetAdvObj.setDateAdded(dateadded);
                                existingNetAdvObj.setSecKey(seckey);
                                existingNetAdvObj.setRepType(reptype);
                                existingNetAdvObj.setDesc(netAdvDescription);

                                Intent i = new Intent(getApplicationContext(), NetAdvantageReportType.class);
                                i.putExtra("myObj", myObj);
                                i.putExtra("netAdvObj", existingNetAdvObj);
                                i.putExtra("propID", myObj.getPropID());
                                i.putExtra("netAdvId", netAdvID);
                                i.putExtra("propID", propID);
                                i.putExtra("dateadded", dateadded);
                                i.putExtra("seckey", seckey);
                                i.putExtra("reptype", reptype);
                                // Unlike the quick path, a click forwards newProp and sends an
                                // empty methodToCall.
                                i.putExtra("newProp", newProp);
                                i.putExtra("netAdvDescription", netAdvDescription);
                                i.putExtra("methodToCall", "");
                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


                                startActivity(i);
                            }
                        });

                        // Adding the row and then its divider gives two children per report; for
                        // example, 3 reports give 6 children.
                        existingReports.addView(row);
                        existingReports.addView(line);
                    }

                }
            }
            else {
                // Any status other than "success" hides the layer and shows the no-reports text.
                numExistingReports.setText("No Existing Reports");
                findViewById(R.id.Layer).setVisibility(View.INVISIBLE);

                return;

            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the report-type screen with only the property and newProp "false", without a report
     * object, so a new report is begun.
     */
    public void newReport(View v) {

        Intent goNetReportType = new Intent(this, NetAdvantageReportType.class);
        goNetReportType.putExtra("myObj", myObj);
        goNetReportType.putExtra("newProp", "false");
        goNetReportType.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(goNetReportType);
    }

    /**
     * On return, an empty table in quick mode finishes this screen instead of reloading. That
     * covers the quick path, a non-success status, zero reports and a parse failure before the
     * first row. Otherwise the table is cleared and reloaded, so the rows do not appear twice.
     */
    @Override
    protected void onRestart() {
        Log.d("row", String.valueOf(existingReports.getChildCount()));
        if((existingReports.getChildCount() == 0) && (myObj.getNetadvquick().equalsIgnoreCase("true"))) {
            this.finish();
        }
        else {
            existingReports.removeAllViews();
            new BackgroundTask (this).execute();
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed while loading (e.g. on rotation) must not leave its dialog's window
        // behind; onPostExecute then finds it closed and does not dismiss it again.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

}
