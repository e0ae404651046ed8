/*
 * An Android screen that lists a user's loan costs filtered by two radio groups, loan type and
 * buyer/seller, and lets the user open an editor and save the list. On the first onResume,
 * BackgroundTask fetches a JSON list built from the stored username and member ID. fillUpArray
 * keeps the raw array in jDefaultsArray, and fillTable parses it into costs. checkForValues then
 * draws only the costs matching the current selection. Tapping a row or the new-cost button sends
 * the whole array to NewLoanCost, and its result replaces the array. SaveTask posts the array back
 * and closes the screen only when the reply says Success.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanCosts extends AppCompatActivity {
    private RadioGroup buyerOrSeller, loanType;
    private TableLayout table_loanCosts;
    private String tempAddress;
    /**
     * The raw list as last received from the server or from the editor, and the one sent to
     * NewLoanCost and to the save request. It stays null until a load succeeds.
     */
    private JSONArray jDefaultsArray;
    private APIPost getDefaultLoanCosts;
    private static final String TAG_ARRAY = "customCosts", TAG_STATUS = "Status", TAG_REPORTTYPE = "reportType",
            TAG_LOANTYPE = "loanType", TAG_COSTNAME = "costName", TAG_AMOUNT = "amount";
    /**
     * The parsed copy of jDefaultsArray, which checkForValues filters. fillTable rebuilds it, so
     * the table must be redrawn after each fillTable call.
     */
    private ArrayList<CustomCost> costs;
    private Toolbar toolbar;
    private SharedPreferences prefs;
    /**
     * Keeps the initial fetch to one per activity instance. Later resumes, such as returning from
     * NewLoanCost, do not refetch.
     */
    boolean bLoaded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences are loaded first because the request address built at the end of
        // onCreate reads the username and member ID from them.
        setUpPreferences();
        getDefaultLoanCosts = new APIPost();
        costs = new ArrayList<>();
        bLoaded = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loan_costs);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarName);
        toolbarTitle.setText("Loan Costs");
        loanType = (RadioGroup) findViewById(R.id.radio_loanType);
        table_loanCosts = (TableLayout) findViewById(R.id.table_loanCosts);
        buyerOrSeller = (RadioGroup) findViewById(R.id.radio_loanSellerOrBuyer);
        final RadioButton buyer = (RadioButton) findViewById(R.id.radioButton_buyer);
        final RadioButton conv = (RadioButton) findViewById(R.id.radioButton_conv);
        final RadioButton fha = (RadioButton) findViewById(R.id.radioButton_fha);
        final RadioButton va = (RadioButton) findViewById(R.id.radioButton_va);
        // These defaults are set before the listeners below are attached, so they draw nothing.
        // The costs list is still empty at this point anyway.
        conv.setChecked(true);
        buyer.setChecked(true);
        loanType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                table_loanCosts.removeAllViews();
                checkForValues();

            }
        });
        buyerOrSeller.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int select_id = buyerOrSeller.getCheckedRadioButtonId();
                View radioButton = buyerOrSeller.findViewById(select_id);
                int radioIndex = buyerOrSeller.indexOfChild(radioButton);
                // The group's second child is treated as seller. A seller always gets the
                // conventional list, and the loan type buttons are hidden. check() may fire the
                // loan type listener, which redraws once. The redraw below clears the table first,
                // so rows are not duplicated.
                if(radioIndex == 1){
                    //seller
                    loanType.check(R.id.radioButton_conv);
                    conv.setVisibility(View.INVISIBLE);
                    va.setVisibility(View.INVISIBLE);
                    fha.setVisibility(View.INVISIBLE);
                }else{
                    loanType.setVisibility(View.VISIBLE);
                    conv.setVisibility(View.VISIBLE);
                    va.setVisibility(View.VISIBLE);
                    fha.setVisibility(View.VISIBLE);
                    loanType.check(R.id.radioButton_conv);
                }
                table_loanCosts.removeAllViews();
                checkForValues();


            }
        });
        tempAddress = "https://www.costs-service.example/mobilecustomcosts.asp?u=" + getUserName() + "&id=" + getUserID();
        tempAddress = tempAddress.replace("@", "atsign");
        tempAddress = tempAddress.replace(" ", "%20");
        Log.d("Post Address: ", tempAddress);


    }

    /**
     * Rebuilds the table from costs, keeping entries whose loan type and report type equal the
     * checked buttons' labels, ignoring case. Any exception, for instance from a group with
     * nothing checked, is printed, and the rows added so far remain.
     */
    private void checkForValues() {
        try {
            int lType = loanType.getCheckedRadioButtonId();
            RadioButton checkedLoanButton = (RadioButton) findViewById(lType);
            String loan = checkedLoanButton.getText().toString();
            int bType = buyerOrSeller.getCheckedRadioButtonId();
            RadioButton checkedBuyerSellerButton = (RadioButton) findViewById(bType);
            String buyerSeller = checkedBuyerSellerButton.getText().toString();
            // The pattern makes the integer digits optional: 1250.5 shows as "$1250.50", while 0.5
            // shows as "$.50".
            DecimalFormat dollar = new DecimalFormat("$#.00");
            refreshTable();

            // The "refi" button label is matched against report type "Borrower".
            if (buyerSeller.equalsIgnoreCase("refi")) {
                buyerSeller = "Borrower";
            }
            for (int i = 0; i < costs.size(); i++) {
                if (costs.get(i).getLoanType().equalsIgnoreCase(loan) && costs.get(i).getReportType().equalsIgnoreCase(buyerSeller)) {
                    if (i == 0) {
                        table_loanCosts.removeAllViews();
                    }


                    TableRow rowTA = new TableRow(this);
                    TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    rowTA.setLayoutParams(llp);

                    LinearLayout quickLayout = new LinearLayout(this);

                    quickLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowTA.setOrientation(LinearLayout.HORIZONTAL);


                    quickLayout.setPadding(15, 15, 10, 15);
                    quickLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
                    rowTA.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));


                    final TextView costName = new TextView(this);


                    costName.setText(costs.get(i).getCostName());
                    costName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    costName.setTextColor(ContextCompat.getColor(this, R.color.black));
                    costName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    costName.setPadding(10, 0, 0, 0);


                    final TextView costPrice = new TextView(this);

                    // The row's click handler later strips the "$", so "$1250.50" is passed to the
                    // editor as "1250.50".
                    costPrice.setText(dollar.format(costs.get(i).getAmount()));
                    costPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    costPrice.setTextColor(ContextCompat.getColor(this, R.color.black));
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    params.setMargins(0,0,10,0);
                    costPrice.setLayoutParams(params);
                    costPrice.setPadding(15, 0, 15, 0);


                    quickLayout.addView(costName);
                    quickLayout.addView(costPrice);


                    // The name and the amount (without its "$") are read back from the row's
                    // views when it is clicked. The full defaults array is sent along so the
                    // editor can return an updated list.
                    rowTA.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the checked button through its index in the group, which
                            // yields the same button as the checked ID. The labels sent are the
                            // ones checked at click time, not when the row was drawn.
                            int loanTypeInt = loanType.getCheckedRadioButtonId();
                            View loanRadio = loanType.findViewById(loanTypeInt);
                            int loanIndex = loanType.indexOfChild(loanRadio);
                            RadioButton loanButton = (RadioButton) loanType.getChildAt(loanIndex);
                            String loanSelection = (String) loanButton.getText();

                            int buyerSellerInt = buyerOrSeller.getCheckedRadioButtonId();
                            View buyerSellerRadio = buyerOrSeller.findViewById(buyerSellerInt);
                            int buyerSellerIndex = buyerOrSeller.indexOfChild(buyerSellerRadio);
                            RadioButton buyerSellerButton = (RadioButton) buyerOrSeller.getChildAt(buyerSellerIndex);
                            String buyerSellerSelection = (String) buyerSellerButton.getText();


                            Intent intent = new Intent(getApplicationContext(), NewLoanCost.class);
                            intent.putExtra("defaultsArray", jDefaultsArray.toString());
                            intent.putExtra("loanSelection", loanSelection);
                            intent.putExtra("buyerSellerSelection", buyerSellerSelection);
                            intent.putExtra("costName", costName.getText().toString());
                            intent.putExtra("costAmount", costPrice.getText().toString().replace("$", ""));
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            // Request code 1 is shared with newLoanCost, so both editor flows
                            // return through onActivityResult.
                            startActivityForResult(intent, 1);
                        }
                    });
                    rowTA.addView(quickLayout);


                    table_loanCosts.addView(rowTA);


                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Count the number of table rows
        int rowCount = table_loanCosts.getChildCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is cleared and the network fetch starts only once. Rows appear when
        // BackgroundTask finishes.
        if (bLoaded == false) {
        bLoaded = true;

            refreshTable();
            new BackgroundTask(this).execute();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Android delivers this before onResume. A successful edit replaces the whole list with
        // the editor's "fullCosts" string, then reparses and redraws it.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                try {
                    // The field is cleared first, so if the returned string fails to parse it
                    // stays null. After that, newLoanCost shows its error instead of sending a
                    // stale list.
                    jDefaultsArray = null;
                    table_loanCosts = (TableLayout) findViewById(R.id.table_loanCosts);
                    jDefaultsArray = new JSONArray(data.getStringExtra("fullCosts"));
                    fillTable(jDefaultsArray);
                    checkForValues();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }

    }

    /**
     * Removes every row. Callers that want rows back must run checkForValues afterwards.
     */
    private void refreshTable() {
        table_loanCosts.removeAllViews();
        table_loanCosts.invalidate();
        table_loanCosts.refreshDrawableState();
    }

    /**
     * setUpPreferences(); This function sets up the shared preferences.
     */
    private void setUpPreferences() {
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }

    /**
     * getUserName(); Returns the logged in username.
     *
     * @return String value of the currently stored username
     */
    private String getUserName() {
        // Returns null when nothing has been stored under "Username".
        return prefs.getString("Username", null);
    }

    /**
     * getUserID(); returns the stored member ID
     *
     * @return String value of the currently stored member id
     */
    private String getUserID() {
        return prefs.getString("MemberID", null);
    }

    /**
     * Fetches tempAddress off the UI thread behind a modal dialog. It then parses and draws the
     * result on the UI thread, where view changes are allowed.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;//just a loading screen


        public BackgroundTask(LoanCosts activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            fillUpArray();

            checkForValues();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Failures here are only printed. fillUpArray then handles whatever reply
                // getDefaultLoanCosts holds.
                getDefaultLoanCosts.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

    }

    /**
     * Reads the last reply and shows its Status text as a toast unless it is "Success". Any
     * failure while reading it, such as a missing key, is caught and printed, leaving the table
     * empty.
     */
    private void fillUpArray() {
        JSONObject data = getDefaultLoanCosts.getJSON();
        refreshTable();


        try {
            if (!data.getString(TAG_STATUS).equals("Success")) {
                Toast.makeText(this, data.getString(TAG_STATUS), Toast.LENGTH_SHORT).show();
            } else {
                jDefaultsArray = data.getJSONArray(TAG_ARRAY);
                // An empty list triggers one second fetch with id -1; an empty reply to that one
                // is kept as it is. Until that reply arrives, checkForValues finds nothing to show.
                if (jDefaultsArray.length() == 0 && !tempAddress.endsWith("&id=-1")) {
                    tempAddress = "https://www.costs-service.example/mobilecustomcosts.asp?u=" + getUserName() + "&id=-1";
                    new BackgroundTask(this).execute();
                } else {
                    fillTable(jDefaultsArray);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces costs with one CustomCost per array entry, parsing "amount" from text (for example
     * "125.5" becomes 125.5). A bad entry stops the loop, and the entries before it are kept. No
     * views are touched, so checkForValues must follow.
     */
    private void fillTable(JSONArray jArray) {
        costs.clear();
        try {
            for (int i = 0; i < jArray.length(); i++) {
                Log.d("Size: ", Integer.toString(i));
                JSONObject obj = jArray.getJSONObject(i);
                String repType = obj.getString(TAG_REPORTTYPE);
                String loanType = obj.getString(TAG_LOANTYPE);
                String costName = obj.getString(TAG_COSTNAME);
                double amount = Double.parseDouble(obj.getString(TAG_AMOUNT));

                CustomCost cost = new CustomCost(repType, loanType, costName, amount);
                costs.add(cost);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goHome(View v) {
        Intent intent = new Intent(this, HomeMenu.class);
        // NEW_TASK with CLEAR_TASK clears the current task before HomeMenu starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void newLoanCost(View v) {
        // Without a loaded list there is nothing to add the new cost to.
        if (jDefaultsArray == null) {
            Toast.makeText(this, "Error getting costs", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike a row click, no costName or costAmount extras are sent here.
        int loanTypeInt = loanType.getCheckedRadioButtonId();
        View loanRadio = loanType.findViewById(loanTypeInt);
        int loanIndex = loanType.indexOfChild(loanRadio);
        RadioButton loanButton = (RadioButton) loanType.getChildAt(loanIndex);
        String loanSelection = (String) loanButton.getText();

        int buyerSellerInt = buyerOrSeller.getCheckedRadioButtonId();
        View buyerSellerRadio = buyerOrSeller.findViewById(buyerSellerInt);
        int buyerSellerIndex = buyerOrSeller.indexOfChild(buyerSellerRadio);
        RadioButton buyerSellerButton = (RadioButton) buyerOrSeller.getChildAt(buyerSellerIndex);
        String buyerSellerSelection = (String) buyerSellerButton.getText();

        Intent intent = new Intent(this, NewLoanCost.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("defaultsArray", jDefaultsArray.toString());
        intent.putExtra("loanSelection", loanSelection);
        intent.putExtra("buyerSellerSelection", buyerSellerSelection);
        startActivityForResult(intent, 1);
    }

    public void saveCustomCosts(View v) {
        new SaveTask(LoanCosts.this).execute();

    }

    /**
     * Sends the current list with the stored username and member ID to the update endpoint, then
     * closes the screen on success.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;//just a loading screen
        private APIPost apiPost;
        private JSONObject fullCustomCosts;


        public SaveTask(LoanCosts activity) {
            dialog = new ProgressDialog(activity);
            apiPost = new APIPost();
            fullCustomCosts = new JSONObject();
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The body is built on the UI thread before the request. Edits made while the dialog
            // is showing are not included.
            try {
                fullCustomCosts.put("allCosts", jDefaultsArray);
                fullCustomCosts.put("username", getUserName());
                fullCustomCosts.put("memberID", getUserID());


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A failed save keeps the screen, and its edits, open.
            JSONObject reply = apiPost.getJSON();
            if (reply == null || !reply.optString(TAG_STATUS).equals("Success")) {
                Toast.makeText(LoanCosts.this, reply == null ? "Error saving costs" : reply.optString(TAG_STATUS), Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the activity finishes, returning to whatever screen opened it.
            finish();
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Exceptions are only printed. onPostExecute then checks the stored reply for a
                // Success status.
                apiPost.postAPI(fullCustomCosts, "https://www.costs-service.example/mobilecustomcostsupdate.asp");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }


}
