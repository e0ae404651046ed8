/*
 * Lets the user name a report on a property, pick buyer, seller or refinance, and continue into
 * the report's tab screen. onCreate either starts a fresh NetAdvantageObject or fills one from
 * intent extras, and continueNetAdvantage copies the form into it. With no report ID,
 * BackgroundTask posts a build request and functionToExecute reads its reply and chains a
 * LoadObject; with an ID, LoadObject runs directly. loadObjectFunctionToExectue merges the load
 * reply into the object, saves it and opens NetAdvTabLayoutActivity. The tasks hand data to each
 * other through shared fields: tempAddress, createReport, apiPost, netObj and newReport.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

public class NetAdvantageReportType extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText reportName;
    private EditText createdBy;
    private EditText createdFor;
    private RadioGroup reportType;
    private Button btnContinueReport;
    /**
     * Set by setUpPreferences in onCreate; getUserName and getUserID fall back to it, so it must
     * be set before either runs.
     */
    private SharedPreferences prefs;

    /**
     * Reply holder for the load request; each LoadObject replaces it with a new APIPost, and
     * loadObjectFunctionToExectue reads its JSON.
     */
    private APIPost apiPost;
    private Context context;
    /**
     * Reply holder for the build request, posted by BackgroundTask and read by functionToExecute.
     */
    private APIPost createReport;

    /**
     * Build URL, written by continueNetAdvantage before BackgroundTask starts and then read and
     * edited on the background thread.
     */
    private String tempAddress;
    /**
     * Passed to the tab screen as a string: "false" from onCreate, and "true" once
     * functionToExecute has parsed a build reply.
     */
    private String newReport;
    private String newProp;

    //Objects
    private NetAdvantageObject netAdvantageObj;
    /**
     * Stays null unless a build reply was parsed here, which tells loadObjectFunctionToExectue
     * whether to take the build values or the load reply's own.
     */
    private NetAdvantageObject netObj; //Net Advantage object returned from the build request
    /**
     * The property the report is for; its fields feed the build URL and the address shown at the
     * top.
     */
    private PropertyInformationValues myObj;

    public NetAdvantageReportType(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created up front so that BackgroundTask and functionToExecute share one instance.
        createReport = new APIPost();
        SharedPreferences settings =
                this.getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        settings.edit().apply();
        String memID = settings.getString("MemberID", null);

        // Must run before any getUserName or getUserID call, because both may fall back to prefs.
        setUpPreferences();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_advantage_report_type);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView name = (TextView) findViewById(R.id.toolbarName);
        name.setText("Report Type");

        reportName = findViewById(R.id.edit_reportName);
        createdBy = findViewById(R.id.edit_createdBy);
        createdFor = findViewById(R.id.edit_createdFor);
        reportType = findViewById(R.id.radio_reportType);
        btnContinueReport = findViewById(R.id.btn_continueReport);

        // A missing netAdvObj extra leaves the field null, which selects the new-report branch
        // below.
        myObj = getIntent().getExtras().getParcelable("myObj");
        netAdvantageObj = getIntent().getExtras().getParcelable("netAdvObj");

        // Stays "false" unless functionToExecute parses a build reply.
        newReport = "false";
        newProp = getIntent().getStringExtra("newProp");

        createdBy.setText(settings.getString("AgentName", null));

        TextView address = findViewById(R.id.netAdvantageAddress);
        address.setText(myObj.getAddress1());

        // A new report gets the property and member IDs, with buyer preselected. getUserName needs
        // the object to exist and falls back to prefs if it holds no username.
        if (netAdvantageObj == null) {
            netAdvantageObj = new NetAdvantageObject(myObj.getPropID(), memID);
            netAdvantageObj.setUsername(getUserName());
            reportType.check(R.id.radioBtn_buyer);
        }
        else {
            // When the caller asks to continue straight away, the form is submitted with the
            // extras as given and onCreate returns, skipping the setIsQuick call at the end.
            if (getIntent().getExtras().getString("methodToCall").equals("continueNetAdvantage")){
                continueNetAdvantage(btnContinueReport);
                return;
            }

            else {
                netAdvantageObj.setMemberID(memID);
                netAdvantageObj.setPropID(myObj.getPropID());
                netAdvantageObj.setUsername(getUserName());
                netAdvantageObj.setNetAdvID(getIntent().getExtras().getString("netAdvId"));

                // This replaces the property ID set from myObj above with the one passed in the
                // extras.
                netAdvantageObj.setPropID(getIntent().getExtras().getString("propID"));
                netAdvantageObj.setDateAdded(getIntent().getExtras().getString("dateadded"));
                netAdvantageObj.setSecKey(getIntent().getExtras().getString("seckey"));
                netAdvantageObj.setRepType(getIntent().getExtras().getString("reptype"));
                netAdvantageObj.setDesc(getIntent().getExtras().getString("netAdvDescription"));

                reportName.setText(netAdvantageObj.getDesc());


                // The rep type may arrive as a word or as the radio index used in the build URL.
                // For example, "1" and "seller" both check the seller button, and any other value
                // leaves no button checked.
                if (netAdvantageObj.getRepType().equalsIgnoreCase("Buyer") || netAdvantageObj.getRepType().equalsIgnoreCase("0")) {
                    reportType.check(R.id.radioBtn_buyer);
                } else if (netAdvantageObj.getRepType().equalsIgnoreCase("Seller")|| netAdvantageObj.getRepType().equalsIgnoreCase("1")) {
                    reportType.check(R.id.radioBtn_seller);
                } else if (netAdvantageObj.getRepType().equalsIgnoreCase("Borrower") || netAdvantageObj.getRepType().equalsIgnoreCase("2")) {
                    reportType.check(R.id.radioBtn_refinance);
                }
            }
        }

        // On a successful load this is replaced by the reply's isQuick value.
        netAdvantageObj.setIsQuick("0");
    }

    @Override
    public void onResume() {
        super.onResume();

        netAdvantageObj.getNetAdvID();
    }

    /**
     * Because the activity finishes on restart, coming back to it after it was stopped, such as by
     * backing out of the tab screen, closes it instead of showing the form again.
     */
    @Override
    protected void onRestart(){
        this.finish();
        super.onRestart();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * The combined flags clear the current task, so HomeMenu starts as the root of a fresh one.
     */
    public void goHome(View view) {
        Intent intent = new Intent(this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Copies the form into netAdvantageObj, then either builds a new report or loads the existing
     * one, depending on whether netAdvantageObj has a report ID. onCreate also calls it directly,
     * passing the button.
     */
    public void continueNetAdvantage(View view) {
        String reportNameString = new String();
        String createdForString = new String();
        int index = 0;

        context = this;

        if (!myObj.getNetadvquick().equalsIgnoreCase("true") || !myObj.getNetadvquick().equalsIgnoreCase("1") || myObj.getNetadvquick() != null) {
            // The index is the checked button's position in the group, not its ID: 0 for buyer, 1
            // for seller, 2 for borrower. With nothing checked the ID is -1, the lookup gives null
            // and the index is -1, so no case matches and the rep type stays as it was.
            int selectedId = reportType.getCheckedRadioButtonId();
            RadioButton radioButton = reportType.findViewById(selectedId);
            index = reportType.indexOfChild(radioButton);
            reportNameString = reportName.getText().toString();
            createdForString = createdFor.getText().toString();

            Log.d("Index ", String.valueOf(index));

            switch (index) {
                case 0://0 = buyer
                    Log.d("Index inside switch: ", String.valueOf(index));
                    netAdvantageObj.setRepType("Buyer");
                    Log.d("did report change to: ", netAdvantageObj.getRepType());
                    break;
                case 1://1 = seller
                    Log.d("Index inside switch: ", String.valueOf(index));
                    netAdvantageObj.setRepType("Seller");
                    Log.d("did report change to: ", netAdvantageObj.getRepType());
                    break;
                case 2://2 = borrower
                    Log.d("Index inside switch: ", String.valueOf(index));
                    netAdvantageObj.setRepType("Borrower");
                    Log.d("did report change to: ", netAdvantageObj.getRepType());
                    break;
            }

            netAdvantageObj.setDesc(reportName.getText().toString());
        }

        // Both requests run against the current property, overriding any property ID taken from
        // the extras.
        netAdvantageObj.setPropID(myObj.getPropID());

        // A null ID means the server has no report for this yet. The radio index itself is sent as
        // rt, so the server gets 0, 1 or 2 rather than the word.
        if (netAdvantageObj.getNetAdvID() == null){
            tempAddress = "https://www.reportportal.example/mobilenetadvbuild.asp?u=" + Uri.encode(getUserName()) + "&id=" + Uri.encode(getUserID()) + "&pid=" + Uri.encode(myObj.getPropID()) + "&papn=" +
                    Uri.encode(myObj.getApn()) + "&pa=" + Uri.encode(myObj.getAddress1()) + "&pc=" + Uri.encode(myObj.getCity()) + "&ps=" + Uri.encode(myObj.getState()) + "&pz=" + Uri.encode(myObj.getZip()) + "&pco=" +
                    Uri.encode(myObj.getCounty()) + "&po=" + Uri.encode(myObj.getOwner()) + "&cb=" + Uri.encode(createdBy.getText().toString()) + "&cf=" + Uri.encode(createdForString) + "&rt=" + index +
                    "&rn=" + Uri.encode(reportNameString) + "&fips=" + Uri.encode(myObj.getFips()) + "&q=0";
            // Every value is URL-encoded, so "12 Main St" becomes "12%20Main%20St" and an "&", "="
            // or "#" typed in a field stays part of that field's value.
            tempAddress = tempAddress.replace(" ", "%20");
            Log.d("Build address: ", tempAddress);

            // Once the task finishes, functionToExecute handles the build reply and then loads the
            // new report.
            new BackgroundTask(NetAdvantageReportType.this).execute();

        }
        else{
            new LoadObject(this).execute();
        }
    }

    /**
     * Posts the build URL off the UI thread behind a modal progress dialog, then hands the reply
     * to functionToExecute on the UI thread.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        public BackgroundTask(NetAdvantageReportType activity) {{
            dialog = new ProgressDialog(activity);
        }}

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            // Touches outside the dialog do not dismiss it, so the form stays blocked until the
            // post finishes.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (dialog.isShowing()){
                dialog.dismiss();
            }

            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.d("Post: ", tempAddress);
                //Drop values that were concatenated as "null"
                tempAddress = tempAddress.replace("null", "");
                // Exceptions from the post are only logged, and functionToExecute still runs
                // afterwards.
                createReport.postAPI(tempAddress);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Posts the load URL for netAdvantageObj's report ID, then calls loadObjectFunctionToExectue
     * on the UI thread; unlike the build task, it shows no dialog.
     */
    public class LoadObject extends AsyncTask<Void, Void, Void> {
        private Context context;
        String loadAddress;

        public LoadObject(NetAdvantageReportType context){
            this.context = context;
            // Because this replaces the shared apiPost, loadObjectFunctionToExectue reads the
            // reply of the most recently created LoadObject.
            apiPost = new APIPost();
        }

        @Override
        protected void onPreExecute() {
            // Built on the UI thread in onPreExecute, which for a new report runs after
            // functionToExecute has set the report ID.
            loadAddress = "https://www.reportportal.example/mobilenetadvload.asp?u=" + getUserName() + "&id=" + getUserID() + "&netadvID=" + netAdvantageObj.getNetAdvID();
            Log.d("Net Advantage Post: ", loadAddress);

        }

        @Override
        protected void onPostExecute(final Void result) {
            loadObjectFunctionToExectue();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Failures are only logged; loadObjectFunctionToExectue still runs and falls into
                // its own catch if the JSON cannot be read.
                apiPost.postAPI(loadAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * A status other than Success skips the field copy, but the report is still saved and the tab
     * screen still opens. A missing key or no reply throws, which is caught: nothing is saved, no
     * screen opens, and a toast tells the user.
     */
    private void loadObjectFunctionToExectue() {
        JSONObject object = apiPost.getJSON();
        try
        {
            if (object.getString("Status").equalsIgnoreCase("Success"))
            {
                // netObj is non-null only after a build in this activity, so a new report takes
                // its key, tax and agent values from the build reply rather than from the load
                // reply.
                if (netObj != null) {
                    netAdvantageObj.setSecKey(netObj.getSecKey());
                    netAdvantageObj.setPropID(netObj.getPropID());
                    netAdvantageObj.setTransferTax(netObj.getTransferTax());
                    netAdvantageObj.setPropTaxDue(netObj.getPropTaxDue());
                    netAdvantageObj.setBuyAgComm(netObj.getBuyAgComm());
                    netAdvantageObj.setSellAgComm(netObj.getSellAgComm());
                    netAdvantageObj.setBuyAgType(netObj.getBuyAgType());
                    netAdvantageObj.setSellAgType(netObj.getSellAgType());
                }

                else{
                    //Existing report
                    netAdvantageObj.setPropTaxDue(object.getString("propTaxDue"));
                    netAdvantageObj.setSecKey(object.getString("secKey"));
                    netAdvantageObj.setTransferTax(object.getString("transferTax"));
                }

                // The name typed on this screen wins, as the type below does.
                if (netAdvantageObj.getDesc() == null || netAdvantageObj.getDesc().equals(""))
                {netAdvantageObj.setDesc(object.getString("description"));}
                // Within the success branch, these fields always come from the load reply and
                // overwrite anything set earlier.
                netAdvantageObj.setSaleamt(object.getString("saleamt"));
                netAdvantageObj.setLoanAmt(object.getString("loanamt"));
                netAdvantageObj.setDownPayment(object.getString("downpayment"));
                netAdvantageObj.setClosingDate(object.getString("closingDate"));
                netAdvantageObj.setInterestRate(object.getString("interestRate"));
                netAdvantageObj.setPropTaxType(object.getString("propTaxType"));
                netAdvantageObj.setPropTaxPaid(object.getString("propTaxPaid"));
                netAdvantageObj.setHOADue(object.getString("HOADue"));
                netAdvantageObj.setTitleFee(object.getString("titleFee"));
                netAdvantageObj.setTitleFeeLender(object.getString("titleFeeLender"));
                netAdvantageObj.setEscrowFee(object.getString("escrowFee"));
                netAdvantageObj.setLoanFee(object.getString("loanFee"));
                netAdvantageObj.setLoanFeeType(object.getString("loanFeeType"));
                netAdvantageObj.setTransferTaxCity(object.getString("transferTaxCity"));
                netAdvantageObj.setLoanBalance(object.getString("loanBalance"));

                if (netAdvantageObj.getRepType() == null || netAdvantageObj.getRepType().equals(""))
                {netAdvantageObj.setRepType(object.getString("repType"));};

                netAdvantageObj.setCreatedBy(object.getString("createdBy"));
                netAdvantageObj.setCreatedFor(object.getString("createdFor"));
                netAdvantageObj.setPayoff1Amt(object.getString("payoff1Amt"));
                netAdvantageObj.setPayoff1InterestRate(object.getString("payoff1InterestRate"));
                netAdvantageObj.setPayoff2Amt(object.getString("payoff2Amt"));
                netAdvantageObj.setPayoff2InterestRate(object.getString("payoff2InterestRate"));
                netAdvantageObj.setEscrowDiv(object.getString("escrowDiv"));
                netAdvantageObj.setTitleDiv(object.getString("titleDiv"));
                netAdvantageObj.setTitleDivLender(object.getString("titleDivLender"));
                netAdvantageObj.setTtaxDiv(object.getString("ttaxDiv"));
                netAdvantageObj.setTtaxDivCity(object.getString("ttaxDivCity"));
                netAdvantageObj.setDocPages(object.getString("docPages"));
                netAdvantageObj.setCreditBack(object.getString("creditBack"));
                netAdvantageObj.setIsQuick(object.getString("isQuick"));
                netAdvantageObj.setLoanType(object.getString("loanType"));
                // loanTerm is read as an int, so a value the JSON library cannot convert throws
                // and lands in the catch.
                netAdvantageObj.setLoanTerm(object.getInt("loanTerm"));
            }

            Log.d("NetAdvId", netAdvantageObj.getNetAdvID());
            Log.d("RepType", netAdvantageObj.getRepType());

            //Save report
            netAdvantageObj.saveReport();
            // The tab screen gets the merged report, its ID, whether it was just built, the
            // newProp flag and the property.
            Intent intent = new Intent(NetAdvantageReportType.this, NetAdvTabLayoutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("netAdvObj", netAdvantageObj);
            intent.putExtra("netAdvId", netAdvantageObj.getNetAdvID());
            intent.putExtra("newReport", newReport);
            intent.putExtra("newProp", newProp);
            intent.putExtra("myObj", myObj);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error loading report", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes nothing; it only opens the shared preferences file used for the username and member
     * ID fallbacks.
     */
    private void setUpPreferences(){
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);
        prefs.edit().apply();
    }

    /**
     * Prefers the report's own username, so one passed in with the report beats the stored one,
     * and returns null if neither has a value. netAdvantageObj must already be non-null.
     */
    private String getUserName(){

        if (netAdvantageObj.getUsername() != null)
            return netAdvantageObj.getUsername();

        else
            return prefs.getString("Username", null);
    }

    /**
     * Uses the same order as getUserName: the report's member ID first, else the stored MemberID.
     */
    private String getUserID(){
        if (netAdvantageObj.getMemberID() != null)
            return netAdvantageObj.getMemberID();

        else
            return prefs.getString("MemberID", null);
    }


    /**
     * Parses the build reply. The new report ID goes straight onto netAdvantageObj, while the
     * default values go into a separate netObj that loadObjectFunctionToExectue later copies from.
     * The ID has to be set first because the LoadObject started below puts it in its URL.
     */
    private void functionToExecute()
    {
        JSONObject object = createReport.getJSON();
        try
        {
            netObj = new NetAdvantageObject();
            netAdvantageObj.setNetAdvID(object.getString("netadvID"));
            netObj.setSecKey(object.getString("seckey"));
            netObj.setPropID(object.getString("propID"));
            netObj.setTransferTax(object.getString("transtax"));
            netObj.setPropTaxDue(object.getString("proptaxrate"));
            netObj.setBuyAgComm(object.getString("buyerAgentComm"));
            netObj.setSellAgComm(object.getString("sellerAgentComm"));
            netObj.setBuyAgType(object.getString("buyerAgentType"));
            netObj.setSellAgType(object.getString("sellerAgentType"));
            netObj.setTitleDiv(object.getString("titlediv"));

            // Marks the report as new for the tab screen.
            newReport = "true";

            // A missing key throws before this point, so no load runs and only the toast below
            // appears.
            new LoadObject(NetAdvantageReportType.this).execute();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating report", Toast.LENGTH_SHORT).show();
        }
    }
}
