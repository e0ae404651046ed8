/*
 * Builds a quick seller net sheet from a sale price, zip, optional mortgage balance, rate and
 * report name, and creates it on a server through chained background calls. continueQuickSeller
 * validates the form, fills netAdvObj and propInfoObj and builds a creation URL.
 * BackgroundNetAdvObjCall posts that URL, and prepareForNextView then takes netAdvID and propID
 * from the reply. LoadObject next fetches the report by that ID, and loadObjectFunctionToExectue
 * copies the reply into netAdvObj, saves it and opens NetAdvTabLayoutActivity. The mortgage
 * calculator runs for request code 1 and writes its balance and rate back into the form;
 * cameFromMortCalc decides whether onRestart keeps this screen or finishes it.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class QuickSellerActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Button mortCalc;
    private TextView errmess;
    private EditText reportName;
    private EditText salesPrice;
    private EditText mortBalance;
    private EditText mortInterestRate;
    private EditText zipCode;
    private String memberID;
    private String tempAddress;
    /**
     * Set true just before opening the calculator and again when it returns OK, and reset to false
     * in continueQuickSeller. onRestart finishes the activity whenever it is false.
     */
    private boolean cameFromMortCalc;

    private NetAdvantageObject netObj;
    /**
     * Report state built up across onCreate, createNetAdvObj, prepareForNextView and the load
     * step, then passed as an extra to the next screen.
     */
    private NetAdvantageObject netAdvObj;
    private PropertyInformationValues propInfoObj;
    private SimpleDateFormat timeStampFormat;
    private Date today;
    private LoadObject loadReport;
    /**
     * Replaced by each LoadObject constructor and read in loadObjectFunctionToExectue, so the
     * reply read there is always from the most recently constructed load.
     */
    private APIPost apiPost;
    /**
     * Created once in onCreate. BackgroundNetAdvObjCall posts through it, and prepareForNextView
     * reads its reply.
     */
    private APIPost createReport;
    protected APIPost getAutoCosts;
    private BackgroundTask autoCostsTask;
    private SharedPreferences prefs;
    private int month;
    private int day;
    private int year;

    /**
     * memberID is read once here. getUserName and getUserID read the preferences again on every
     * call.
     */
    private void setUpPreferences(){
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();

        memberID = prefs.getString("MemberID", null);
    }

    private String getUserName(){
        return prefs.getString("Username", null);
    }

    private String getUserID(){
        return prefs.getString("MemberID", null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_seller);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Quick Seller Net Sheet");

        // Must run before the netAdvObj setters below, because getUserName reads prefs, which is
        // assigned here.
        setUpPreferences();

        errmess = (TextView) findViewById(R.id.errmess);
        reportName = (EditText) findViewById(R.id.edit_description);
        salesPrice = (EditText) findViewById(R.id.edit_buyerSalesPrice);
        mortBalance = (EditText) findViewById(R.id.edit_loanEstimate);
        mortInterestRate = (EditText) findViewById(R.id.edit_interestRate);
        zipCode = (EditText) findViewById(R.id.edit_zipCode);

        netAdvObj = new NetAdvantageObject();
        propInfoObj = new PropertyInformationValues();
        createReport = new APIPost();

        netAdvObj.setUsername(getUserName());
        netAdvObj.setMemberID(memberID);
        netAdvObj.setRepType("Seller");

        mortCalc = (Button) findViewById(R.id.mortCal);
        cameFromMortCalc = false;
        mortCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MortgageBalanceCalcActivity.class);
                cameFromMortCalc = true;
                // Request code 1 is the only one onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        });
    }

    public void goHome(View view) {
        Intent intent = new Intent(this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    /**
     * Only sale price and zip are required, and whitespace-only input counts as empty. Mortgage
     * balance, rate and report name may be left blank.
     */
    private boolean isSellerReady(){
        boolean isReady = true;
        //check the sales price
        if(salesPrice.getText().toString().trim().length() == 0){
            isReady = false;
        }
        //check the zipcode
        if(zipCode.getText().toString().trim().length() == 0){
            isReady = false;
        }
        return isReady;
    }

    public void continueQuickSeller(View view) {


        // Cleared so that coming back here from the report screen makes onRestart finish this
        // activity.
        cameFromMortCalc = false;
        boolean isReady = isSellerReady();
        Toast toast = Toast.makeText(getApplicationContext(),"Please make sure to fill in all the field with *!!", Toast.LENGTH_LONG);

        if(isReady){
            timeStampFormat = new SimpleDateFormat();
            today = new Date();
            // SimpleDateFormat with no pattern uses the default locale's short date and time
            // format. The resulting text becomes both the property's first address line and the
            // "pa" query value.
            String theAddress = timeStampFormat.format(today) + " - Seller Net";

            // createNetAdvObj must run before the URL is built, because the URL reads sale amount,
            // payoff and rate back from netAdvObj. createPropObj replaces propInfoObj, so the
            // address is set only afterwards.
            createNetAdvObj();
            createPropObj();
            propInfoObj.setAddress1(theAddress);

            // Once a creation succeeds, prepareForNextView stores the ID. A second tap in the same
            // activity instance then rebuilds the objects but sends no request.
            if(netAdvObj.getNetAdvID() == null) {
                Log.d("user ", getUserID());
                Log.d("name ", getUserName());
                String tempString = "https://www.quicksheet.example/quicknetsheet_1219.asp?" +
                        "u=" + Uri.encode(getUserName()) +
                        "&id=" + Uri.encode(getUserID()) +
                        "&rn=" + Uri.encode(reportName.getText().toString()) +
                        "&sp=" + Uri.encode(netAdvObj.getSaleamt()) +
                        "&mb=" + Uri.encode(netAdvObj.getPayoff1Amt()) +
                        "&io=" + Uri.encode(netAdvObj.getPayoff1InterestRate()) +
                        "&z=" + Uri.encode(zipCode.getText().toString()) +
                        "&pa=" + Uri.encode(theAddress) +
                        "&rt=" + "Seller" +
                        "&src=oct";

                // Every value is URL-encoded, so an "&", "#" or "=" typed in a field stays part of
                // that field's value.
                tempString = tempString.replace(" ", "%20");
                // Stored in the activity field because BackgroundNetAdvObjCall reads it from
                // there. LoadObject and BackgroundTask each declare their own tempAddress that
                // hides this one.
                tempAddress = tempString;
                Log.d("Quick address: ", tempAddress);
                BackgroundNetAdvObjCall backgroundNetAdvObjCall = new BackgroundNetAdvObjCall(this);
                backgroundNetAdvObjCall.execute();
            }

        }else{
            toast.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                // Set again on return so that the onRestart after this result keeps the form open
                // with the new values.
                cameFromMortCalc = true;
                String bal = data.getStringExtra("balance");
                mortBalance.setText(bal);
                String rate = data.getStringExtra("interestRate").toString();
                mortInterestRate.setText(rate);
            }
        }
    }

    public void mortgageBalanceCalc(View view) {
        Intent intent = new Intent(this, MortgageBalanceCalcActivity.class);
        cameFromMortCalc = true;
        startActivityForResult(intent, 1);
    }




    /**
     * Chains BackgroundTask into functionToExecute, which in turn starts LoadObject.
     */
    private void loadQuickSheet(){
        autoCostsTask = new BackgroundTask(this);
        autoCostsTask.execute();
    }

    private void createPropObj(){
        // A new object each time, so earlier state is dropped. The fixed APN and "true" quick flag
        // set this property apart from search results, which use "false".
        propInfoObj = new PropertyInformationValues();
        propInfoObj.setZip(zipCode.getText().toString());
        propInfoObj.setApn("0000-0000");
        propInfoObj.setNetadvquick("true");
    }

    private void createNetAdvObj() {

        // Month starts with 0 so we need to add 1
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        netAdvObj.setPropTaxPaid("firstprev");
        // January keeps "firstprev", February to October switch to "second", and November and
        // December to "first".
        if (currentMonth > 1 && currentMonth <= 10)
        {
            netAdvObj.setPropTaxPaid("second");
        }
        else if (currentMonth > 10)
        {
            netAdvObj.setPropTaxPaid("first");
        }
        netAdvObj.setIsQuick("True");
        netAdvObj.setSaleamt(salesPrice.getText().toString());
        netAdvObj.setPayoff1Amt(mortBalance.getText().toString());
        netAdvObj.setPayoff1InterestRate(mortInterestRate.getText().toString());
        // A blank name leaves the description unchanged instead of storing empty text.
        if(reportName.getText().toString().trim().length() != 0){
            netAdvObj.setDesc(reportName.getText().toString());
        }


    }

    /**
     * Runs on the UI thread after the creation post. A reply with no JSON or no "Status" throws
     * here and shows the "Error creating report" toast.
     */
    private void prepareForNextView() {
        JSONObject json = createReport.getJSON();
        try {
            if(json.getString("Status").equals("Success")) {
                netAdvObj.setNetAdvID(json.getString("netAdvID"));
                propInfoObj.setPropID(json.getString("propID"));
                // LoadObject builds its URL from netAdvID in onPreExecute, so it can only start
                // after the ID is stored above.
                loadReport = new LoadObject(this);
                loadReport.execute();
            }else{
                // The server's Status text itself is shown as the error message.
                errmess.setVisibility(View.VISIBLE);
                errmess.setText(json.getString("Status"));

            }

        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Error creating report", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onRestart() {
        // finish runs before super.onRestart. Returning from any screen other than the calculator,
        // such as the report screen, closes this form.
        if(!cameFromMortCalc) {
            finish();
        }
        super.onRestart();
    }

    /**
     * The constructor swaps in a fresh APIPost, onPreExecute builds the load URL, the post runs
     * off the UI thread, and onPostExecute continues on the UI thread. User name and id go into
     * this URL without encoding.
     */
    public class LoadObject extends AsyncTask<Void,Void,Void> {

        private Context context;
        String tempAddress;

        public LoadObject(QuickSellerActivity qsActivity){
            context = qsActivity;
            apiPost = new APIPost();
        }

        @Override
        protected void onPreExecute() {
            tempAddress = "https://www.netapi.example/mobilenetadvload.asp?" +
                    "u=" +  getUserName() +
                    "&id=" + getUserID() +
                    "&netadvID=" + netAdvObj.getNetAdvID();
            Log.d("Net Advantage Post: ", tempAddress);
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try{
                apiPost.postAPI(tempAddress);
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loadObjectFunctionToExectue();
        }
    }

    /**
     * When netObj is set, most values copied from it are overwritten by the reply below. Only
     * propID and propTaxDue survive from it; otherwise propTaxDue comes from the reply.
     */
    private void loadObjectFunctionToExectue(){
        JSONObject json = apiPost.getJSON();



        try {
            if(json.getString("Status").equalsIgnoreCase("Success")){

                if(netObj != null) {
                    netAdvObj.setSecKey(netObj.getSecKey());
                    netAdvObj.setPropID(netObj.getPropID());
                    netAdvObj.setTransferTax(netObj.getTransferTax());
                    netAdvObj.setPropTaxDue(netObj.getPropTaxDue());
                    netAdvObj.setBuyAgComm(netObj.getBuyAgComm());
                    netAdvObj.setSellAgComm(netObj.getSellAgComm());
                    netAdvObj.setBuyAgType(netObj.getBuyAgType());
                    netAdvObj.setSellAgType(netObj.getSellAgType());

                    // Keeps the text before the first space. For example, "a b" becomes "a", but
                    // the closingDate set below replaces it anyway.
                    netAdvObj.setClosingDate(netObj.getClosingDate().split(" ")[0]);
                } else{
                    netAdvObj.setPropTaxDue(json.getString("propTaxDue"));
                }

                netAdvObj.setClosingDate(json.getString("closingDate"));
                netAdvObj.setPropTaxType(json.getString("propTaxType"));
                netAdvObj.setHOADue(json.getString("HOADue"));
                netAdvObj.setTitleFee(json.getString("titleFee"));
                netAdvObj.setTitleFeeLender(json.getString("titleFeeLender"));
                netAdvObj.setLoanFee(json.getString("loanFee"));
                netAdvObj.setLoanFeeType(json.getString("loanFeeType"));
                netAdvObj.setTransferTax(json.getString("transferTax"));
                netAdvObj.setTransferTaxCity(json.getString("transferTaxCity"));
                netAdvObj.setLoanBalance(json.getString("loanBalance"));
                netAdvObj.setSecKey(json.getString("secKey"));
                netAdvObj.setPayoff2Amt(json.getString("payoff2Amt"));
                netAdvObj.setPayoff2InterestRate(json.getString("payoff2InterestRate"));
                netAdvObj.setEscrowDiv(json.getString("escrowDiv"));
                netAdvObj.setTitleDiv(json.getString("titleDiv"));
                netAdvObj.setTitleDivLender(json.getString("titleDivLender"));
                netAdvObj.setTtaxDiv(json.getString("ttaxDiv"));
                netAdvObj.setTtaxDivCity(json.getString("ttaxDivCity"));
                netAdvObj.setDocPages(json.getString("docPages"));
                netAdvObj.setBuyAgComm(json.getString("buyAgComm"));
                netAdvObj.setSellAgComm(json.getString("sellAgComm"));
                netAdvObj.setBuyAgType(json.getString("buyAgType"));
                netAdvObj.setSellAgType(json.getString("sellAgType"));
                netAdvObj.setCreditBack(json.getString("creditBack"));
            }

            // This also runs when Status is not Success, so the report is saved and the next
            // screen opens with whatever netAdvObj already holds. Any missing json key, or no
            // reply, throws first and skips all of it; the catch then tells the user.
            Log.d("NetAdvId", netAdvObj.getNetAdvID());
            Log.d("RepType", netAdvObj.getRepType());
            netAdvObj.saveReport();
            // The report screen receives the filled object, its ID and propInfoObj, with newReport
            // and newProp both "false".
            Intent intent = new Intent(this, NetAdvTabLayoutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("netAdvObj", netAdvObj);
            intent.putExtra("netAdvId", netAdvObj.getNetAdvID());
            intent.putExtra("newReport", "false");
            intent.putExtra("newProp", "false");
            intent.putExtra("myObj", propInfoObj);
            startActivity(intent);

        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Error loading report", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * On Success, "$" and "," are stripped from each value, so "$1,250.00" becomes "1250.00". The
     * county value is stored as the city, and a lender fee of "n/a" is skipped. LoadObject starts
     * whatever the Status was; only an exception prevents it.
     */
    private void functionToExecute(){
        JSONObject json = getAutoCosts.getJSON();

        try{
            if(json.getString("Status").equalsIgnoreCase("Success")){
                netAdvObj.setTitleFee(json.getString("titlefee").replace("$","").replace(",",""));
                netAdvObj.setEscrowFee(json.getString("escrowfee").replace("$","").replace(",",""));
                propInfoObj.setState(json.getString("propstate").replace("$","").replace(",",""));
                propInfoObj.setCity(json.getString("propcounty").replace("$","").replace(",",""));
                if(!json.getString("titlefeeconc").equalsIgnoreCase("n/a")){
                    netAdvObj.setTitleFeeLender(json.getString("titlefeeconc").replace("$","").replace(",",""));
                }
            }
            loadReport = new LoadObject(this);
            loadReport.execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The query URL is built in the constructor, so it reflects the field values at construction
     * time, and "concamt" is always sent empty. The dialog is shown here, but neither this task
     * nor functionToExecute dismisses it.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        private String tempAddress;

        public BackgroundTask(QuickSellerActivity qsActivity){
            dialog = new ProgressDialog(qsActivity);
            tempAddress = "https://www.netapi.example/mobilenetadvantagegetrate.asp?" +
                    "u=" + netAdvObj.getUsername() +
                    "&id=" + netAdvObj.getMemberID() +
                    "&insamt=" + salesPrice.getText().toString() +
                    "&concamt=" +
                    "&zip=" + propInfoObj.getZip() +
                    "&sk=" + netAdvObj.getSecKey() +
                    "&refi=no";
            Log.d("Post Address: ", tempAddress);
            getAutoCosts = new APIPost();
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Getting Escrow and title info...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //allow API to get auto costs
            try{
                getAutoCosts.postAPI(tempAddress);
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            functionToExecute();
        }
    }

    /**
     * Uses no URL of its own and posts the activity's tempAddress, so continueQuickSeller must set
     * that field before calling execute.
     */
    private class BackgroundNetAdvObjCall extends AsyncTask<Void, Void, Void>{
        private ProgressDialog dialog;

        public BackgroundNetAdvObjCall(QuickSellerActivity qsActivity){
            dialog = new ProgressDialog(qsActivity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is closed before prepareForNextView, so an error message or the next load
            // is not hidden behind it.
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            prepareForNextView();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                Log.d("BackgroundTask: ", tempAddress);
                // drop unset values that were concatenated as "null"
                tempAddress = tempAddress.replace("null", "");
                createReport.postAPI(tempAddress);
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
