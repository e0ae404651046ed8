/*
 * Collects either a quick buyer or a quick refinance input set, keeps the loan estimate in step
 * with the sales price and down payment as they are typed, and turns the form into a report on a
 * remote service. continueQuickBuy copies the form into netAdvObj and a fresh propInfoObj, builds
 * an encoded query URL in the shared tempAddress field and posts it through
 * BackgroundNetAdvObjCall. prepareForNextView reads that reply from createReport, stores the
 * returned IDs and starts LoadObject, whose reply in apiPost fills netAdvObj before
 * loadObjectFunctionToExectue saves it and opens the tab screen. loadQuickSheet starts a second
 * chain, BackgroundTask then functionToExecute then LoadObject, that fetches title and escrow fees
 * first. Every step runs on the UI thread except the posts themselves, and each step starts the
 * next from onPostExecute, so the calls happen strictly in that order.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance carries a single report through the posts: netAdvObj and propInfoObj hold its
 * values, and createReport, apiPost and getAutoCosts each hold the reply that the matching
 * UI-thread method reads after its post.
 */
public class QuickBuyerActivity extends AppCompatActivity{

    /**
     * quickType comes from the launching intent. toggleButton matches it exactly against "Buyer"
     * and "Refi", while continueQuickBuy compares it ignoring case and treats any other value as a
     * refinance.
     */
    private String memberID, quickType;
    private SharedPreferences prefs;

    private NetAdvantageObject netAdvObj;
    private SimpleDateFormat timeStampFormat;
    private Date today;
    /**
     * Built by continueQuickBuy and read, then rewritten, by BackgroundNetAdvObjCall. LoadObject
     * and BackgroundTask declare their own tempAddress, which hides this one inside them.
     */
    private String tempAddress;
    /**
     * createReport holds the create reply that prepareForNextView reads. apiPost is replaced by
     * each new LoadObject, so loadObjectFunctionToExectue always reads the reply of the latest
     * load.
     */
    private APIPost createReport, apiPost;

    private Boolean isCreated;
    private EditText reportName, salesPrice, downPayment, loanEstimate, interestRate, ref_LA_et,
            ref_LIR_et, ref_MB_et, ref_MIR_et, zipCode;
    private TextView txtPrice, loanEstimate_txt, txloanType, ref_LA_tx, ref_LIR_tx,
            ref_MB_tx, ref_MIR_tx, errmess;
    private SwitchCompat swDownPaymentType;
    private Spinner spinner_loanType;
    private ProgressDialog dialog;
    private PropertyInformationValues propInfoObj;

    /**
     * Assigned in the BackgroundTask constructor and read by functionToExecute once that task's
     * post has finished.
     */
    protected APIPost getAutoCosts;
    /**
     * Read only by loadObjectFunctionToExectue: when it is null, only propTaxDue comes from the
     * reply and none of its values are copied in.
     */
    private NetAdvantageObject netObj;
    private NetAdvTabLayoutActivity tabLayoutObj;
    private int day, month, year;
    /**
     * Filled with three entries in onCreate and backs the loan type spinner, so its order sets the
     * spinner positions.
     */
    private List<String> loanType = new ArrayList<>();

    private Toolbar toolbar;
    private TextView toolbarName;

    /**
     * prefs must be set before getUserName or getUserID is called; onCreate calls this before it
     * copies the user name and member ID into netAdvObj.
     */
    private void setUpPreferences(){
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
        memberID = prefs.getString("MemberID", null);
    }

    /**
     * Returns null when no user name is stored. A null added to a URL by concatenation becomes the
     * text null, which BackgroundNetAdvObjCall removes before the create post.
     */
    private String getUserName(){
        return  prefs.getString("Username", null);
    }

    /**
     * Reads the same "MemberID" key that setUpPreferences cached in memberID, so both give the
     * same value unless prefs change in between.
     */
    private String getUserID(){
        return  prefs.getString("MemberID", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_buyer);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras() returns null when the intent carries no extras, and getString would then
        // throw a NullPointerException, so every caller must pass a QuickType extra.
        quickType = extras.getString("QuickType");
        isCreated = false;
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarName = findViewById(R.id.toolbarName);
        setUpPreferences();
        zipCode = findViewById(R.id.edit_zipCode);
        Log.d("zip ", zipCode.getText().toString());
        // This object gathers every value of the report through the whole flow and is finally
        // passed to NetAdvTabLayoutActivity.
        netAdvObj = new NetAdvantageObject();
        createReport = new APIPost();
        netAdvObj.setUsername(getUserName());
        netAdvObj.setMemberID(memberID);
        errmess = findViewById(R.id.errmess);
        reportName = findViewById(R.id.edit_description);
        salesPrice = findViewById(R.id.edit_buyerSalesPrice);
        // Recomputes the loan estimate on each price edit. With price 400000 and down payment 20
        // in percent mode, the down payment is 400000*20/100 = 80000 and the estimate shows
        // 320000.0; in flat mode it would show 380000.0 for a 20000 down payment.
        salesPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try { //This TextWatcher will help with the Sales Price input updating the Loan Amount Estimate
                    Double priceIN = 0.0, loanAmount,downPaymentPercent;
                    // An empty field still reaches Double.valueOf, which throws
                    // NumberFormatException. The catch below absorbs it, so clearing the price
                    // leaves the previous estimate on screen.
                    if (salesPrice.getText().toString() != null && salesPrice.getText().toString() != "") {
                        priceIN = Double.valueOf(salesPrice.getText().toString());
                    }

                    // An empty down payment counts as 0, so a price of 250000 gives an estimate of
                    // 250000.0 in either mode.
                    Double downIN = (downPayment.getText().toString()).equals("")? 0 : Double.valueOf(downPayment.getText().toString());

                    // A checked switch means the down payment is a dollar amount; unchecked means
                    // it is a percentage of the price.
                    if (swDownPaymentType.isChecked()){
                        netAdvObj.setDownPaymentType("flat");
                        loanAmount = priceIN - downIN;
                        loanEstimate.setText(String.valueOf(loanAmount));
                        // The down payment slot briefly holds the estimate text. createNetAdvObj
                        // overwrites it with the down payment field before any URL is built.
                        netAdvObj.setDownPayment(loanEstimate.getText().toString());
                    } else {
                        netAdvObj.setDownPaymentType("percent");
                        downPaymentPercent = ((priceIN * downIN) / 100);
                        loanAmount = priceIN - downPaymentPercent;
                        loanEstimate.setText(String.valueOf(loanAmount));
                        netAdvObj.setDownPayment(loanEstimate.getText().toString());
                    }
                } catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtPrice = findViewById(R.id.salePrice);

        /**Refi textboxes**/

        ref_LA_et = findViewById(R.id.edit_ref_LA);
        ref_LA_tx = findViewById(R.id.ref_LA);
        ref_LIR_et = findViewById(R.id.edit_ref_LIR);
        ref_LIR_tx = findViewById(R.id.ref_LIR);
        ref_MB_et = findViewById(R.id.edit_ref_MB);
        ref_MB_tx = findViewById(R.id.ref_MB);
        ref_MIR_et = findViewById(R.id.edit_ref_MIR);
        ref_MIR_tx = findViewById(R.id.ref_MIR);


        /**Buyer textboxes**/

        loanEstimate = findViewById(R.id.edit_loanEstimate);
        loanEstimate_txt = findViewById(R.id.loanAmount);
        txloanType = findViewById(R.id.loanType);
        spinner_loanType = findViewById(R.id.spinner_loanType);
        downPayment = findViewById(R.id.edit_buyerDownPayment);
        // Recomputes the estimate on each down payment edit. The same computation runs in
        // onTextChanged and again in afterTextChanged, and the last run decides the value.
        downPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Only an edit that adds text clears the 0, so the setText below, which adds none,
                // does not come back here.
                if(downPayment.getText().toString().equals("0") && after > 0)
                    downPayment.setText("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try { //This TextWatcher will help with the DownPayment input updating the Loan Amount Estimate
                    Double priceIN = 0.0, loanAmount,downPaymentPercent;
                    if (salesPrice.getText().toString() != null && salesPrice.getText().toString() != "") {
                        priceIN = Double.valueOf(salesPrice.getText().toString());
                    }

                    Double downIN = (downPayment.getText().toString()).equals("")? 0 : Double.valueOf(downPayment.getText().toString());

                    // A value above 100 cannot be a percentage, so the switch flips to flat.
                    // setChecked fires the switch listener, which recomputes too. For example,
                    // typing 5000 with price 300000 yields an estimate of 295000.0.
                    if(downIN > 100.0 && !swDownPaymentType.isChecked()){
                        swDownPaymentType.setChecked(true);
                    }
                    if (swDownPaymentType.isChecked()){
                        netAdvObj.setDownPaymentType("flat");
                        loanAmount = priceIN - downIN;
                        loanEstimate.setText(String.valueOf(loanAmount));
                        netAdvObj.setDownPayment(loanEstimate.getText().toString());
                    } else {
                        netAdvObj.setDownPaymentType("percent");
                        downPaymentPercent = ((priceIN * downIN) / 100);
                        loanAmount = priceIN - downPaymentPercent;
                        loanEstimate.setText(String.valueOf(loanAmount));
                        netAdvObj.setDownPayment(loanEstimate.getText().toString());
                    }
                } catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This check uses equals, so an empty price counts as 0.0 instead of throwing. An
                // empty price with a 10 percent down payment then shows 0.0.
                try { //This TextWatcher will help with the DownPayment input updating the Loan Amount Estimate
                    Double priceIN = 0.0, loanAmount,downPaymentPercent;
                    if (salesPrice.getText().toString() != null && !salesPrice.getText().toString().equals("")) {
                        priceIN = Double.valueOf(salesPrice.getText().toString());
                    }

                    Double downIN = (downPayment.getText().toString()).equals("")? 0 : Double.valueOf(downPayment.getText().toString());

                    if (swDownPaymentType.isChecked()){
                        netAdvObj.setDownPaymentType("flat");
                        loanAmount = priceIN - downIN;
                        loanEstimate.setText(String.valueOf(loanAmount));
                        netAdvObj.setDownPayment(loanEstimate.getText().toString());
                    } else {
                        netAdvObj.setDownPaymentType("percent");
                        downPaymentPercent = ((priceIN * downIN) / 100);
                        loanAmount = priceIN - downPaymentPercent;
                        loanEstimate.setText(String.valueOf(loanAmount));
                        netAdvObj.setDownPayment(loanEstimate.getText().toString());
                    }
                } catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
        });

        // Found after the watchers above are registered. Those watchers only read it on later
        // edits, when it is already set.
        swDownPaymentType = findViewById(R.id.sw_downpayment);
        if(swDownPaymentType != null){
            swDownPaymentType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Recomputes only when both fields hold text, and uses Float, so the estimate
                    // is written with float precision. For example, 300000 at 10 percent shows
                    // 270000.0.
                    if(!salesPrice.getText().toString().equals("") && !downPayment.getText().toString().equals("")) {
                        Float priceIN = Float.valueOf(salesPrice.getText().toString());
                        Float downIN = Float.valueOf(downPayment.getText().toString());
                        Float loanAmount, downPaymentPercent;
                        if (isChecked) {
                            netAdvObj.setDownPaymentType("flat");
                            loanAmount = priceIN - downIN;
                            loanEstimate.setText(String.valueOf(loanAmount));
                            netAdvObj.setDownPayment(loanEstimate.getText().toString());
                        } else {
                            netAdvObj.setDownPaymentType("percent");
                            downPaymentPercent = (priceIN * downIN) / 100;
                            loanAmount = priceIN - downPaymentPercent;
                            loanEstimate.setText(String.valueOf(loanAmount));
                            netAdvObj.setDownPayment(loanEstimate.getText().toString());
                        }
                    }
                }
            });
        }

        loanType.add("Conv");
        loanType.add("VA");
        loanType.add("FHA");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.net_advantage_spinner, loanType);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Tints the spinner background black over its drawable.
        spinner_loanType.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        spinner_loanType.setAdapter(arrayAdapter);
        // Android also calls onItemSelected for the first selection once the spinner is laid out,
        // so the FHA check runs without the user touching it.
        spinner_loanType.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only FHA with an empty down payment prefills 3.5 percent. setText triggers the
                // down payment watcher. If the switch was checked, that first gives a flat
                // estimate of 199996.5 on a 200000 price; setChecked(false) then recomputes it in
                // percent mode as 193000.0.
                if(spinner_loanType.getSelectedItem().toString().equals("FHA") && downPayment.getText().toString().equals("")){
                    downPayment.setText("3.5");
                    netAdvObj.setDownPayment("3.5");
                    netAdvObj.setDownPaymentType("percent");
                    swDownPaymentType.setChecked(false);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        interestRate = findViewById(R.id.edit_interestRate);

        // Must run last, because it uses the views found above and sets the rep type that later
        // steps branch on.
        toggleButton(quickType);
    }

    /**
     * Shows one field set and hides the other with INVISIBLE, which keeps their layout space, then
     * sets the title and the rep type "Buyer" or "Borrower". The match is case-sensitive. A null
     * type throws a NullPointerException in the switch, and any other text changes nothing.
     */
    public void toggleButton(String type){
        switch(type){
            case "Buyer":
                salesPrice.setVisibility(View.VISIBLE);
                txtPrice.setVisibility(View.VISIBLE);
                ref_LA_et.setVisibility(View.INVISIBLE);
                ref_LA_tx.setVisibility(View.INVISIBLE);
                ref_LIR_et.setVisibility(View.INVISIBLE);
                ref_LIR_tx.setVisibility(View.INVISIBLE);
                ref_MB_et.setVisibility(View.INVISIBLE);
                ref_MB_tx.setVisibility(View.INVISIBLE);
                ref_MIR_et.setVisibility(View.INVISIBLE);
                ref_MIR_tx.setVisibility(View.INVISIBLE);
                txloanType.setVisibility(View.VISIBLE);
                spinner_loanType.setVisibility(View.VISIBLE);
                loanEstimate_txt.setVisibility(View.VISIBLE);
                loanEstimate.setVisibility(View.VISIBLE);
                findViewById(R.id.down_payment).setVisibility(View.VISIBLE);
                downPayment.setVisibility(View.VISIBLE);
                swDownPaymentType.setVisibility(View.VISIBLE);
                findViewById(R.id.interestRate).setVisibility(View.VISIBLE);
                interestRate.setVisibility(View.VISIBLE);
                toolbarName.setText("Quick Buyer Sheet");
                netAdvObj.setRepType("Buyer");
                break;
            case "Refi":
                toolbarName.setText("Quick Refinance Sheet");
                ref_LA_et.setVisibility(View.VISIBLE);
                ref_LA_tx.setVisibility(View.VISIBLE);
                ref_LIR_et.setVisibility(View.VISIBLE);
                ref_LIR_tx.setVisibility(View.VISIBLE);
                ref_MB_et.setVisibility(View.VISIBLE);
                ref_MB_tx.setVisibility(View.VISIBLE);
                ref_MIR_et.setVisibility(View.VISIBLE);
                ref_MIR_tx.setVisibility(View.VISIBLE);
                salesPrice.setVisibility(View.INVISIBLE);
                txtPrice.setVisibility(View.INVISIBLE);
                txloanType.setVisibility(View.INVISIBLE);
                loanEstimate_txt.setVisibility(View.INVISIBLE);
                loanEstimate.setVisibility(View.INVISIBLE);
                spinner_loanType.setVisibility(View.INVISIBLE);
                findViewById(R.id.down_payment).setVisibility(View.INVISIBLE);
                downPayment.setVisibility(View.INVISIBLE);
                swDownPaymentType.setVisibility(View.INVISIBLE);
                findViewById(R.id.interestRate).setVisibility(View.INVISIBLE);
                interestRate.setVisibility(View.INVISIBLE);
                netAdvObj.setRepType("Borrower");
                break;

        }
    }



    /**
     * The flags clear the current task and start HomeMenu as the root of a new one, so back does
     * not return to this form.
     */
    public void goHome(View v){
        Intent goMainMenu = new Intent(this, HomeMenu.class);
        goMainMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goMainMenu);
    }

    /**
     * Finishing on restart means a return to this screen after it was stopped, for example from
     * the report tabs, closes it instead of showing the old form.
     */
    @Override
    protected void onRestart() {
        finish();
        super.onRestart();
    }

    /**
     * Each of the five buyer fields must hold non-blank text after trimming; none is parsed here,
     * and the report name is optional.
     */
    private boolean isBuyerReady(){
        boolean isReady = true;

        if (salesPrice.getText().toString().trim().length() == 0){ //check if the sales price is empty
            isReady = false;
        }

        if (downPayment.getText().toString().trim().length() == 0){
            isReady = false;
        }

        if (loanEstimate.getText().toString().trim().length() == 0){
            isReady = false;
        }

        if (zipCode.getText().toString().trim().length() == 0){
            isReady = false;
        }


        if (interestRate.getText().toString().trim().length() == 0){
            isReady = false;
        }

        return isReady;
    }

    /**
     * Only the loan amount is trimmed; the other four fields compare their raw text with "", so a
     * value of only spaces counts as filled for them.
     */
    private boolean isRefiReady(){
        boolean isReady = true;

        if (ref_LA_et.getText().toString().trim().length() == 0){ //check if the loan amount is empty
            isReady = false;
        }

        if (ref_LIR_et == null || ref_LIR_et.getText().toString().equals("")){
            isReady = false;
        }

        if (ref_MB_et == null || ref_MB_et.getText().toString().equals("")){
            isReady = false;
        }

        if (ref_MIR_et == null || ref_MIR_et.getText().toString().equals("")){
            isReady = false;
        }

        if (zipCode == null || zipCode.getText().toString().equals("")){
            isReady = false;
        }

        return isReady;
    }

    /**
     * Called from the layout's continue button. Nothing is built or posted until the checks for
     * the chosen type pass.
     */
    public void continueQuickBuy(View v){
        boolean isReady = false;
        if(quickType.equalsIgnoreCase("Buyer")){
            isReady = isBuyerReady();
        }else{
            isReady = isRefiReady();
        }

        String theAddress;
        // The toast is built on every press but shown only when a required field is empty.
        Toast toast = Toast.makeText(getApplicationContext(), "Please make sure to fill in all the field!!", Toast.LENGTH_LONG);

        if (isReady == false) {
            toast.show();
        }

        else{
            // A SimpleDateFormat with no pattern uses the locale's default short date and time, so
            // each report address is the current time followed by a type suffix.
            timeStampFormat = new SimpleDateFormat();
            today = new Date();
            theAddress = timeStampFormat.format(today);
            // Branches on the rep type set by toggleButton, not on quickType.
            if(netAdvObj.getRepType().equals("Buyer")){
                theAddress +=  " - Buyer Net";
            }else{
                theAddress += " - Refi Net";
            }//end of if else theAddress


            // createNetAdvObj must run before the URL is built because the URL reads its getters.
            // createPropObj replaces propInfoObj on each press, after which the address is set on
            // the new object.
            createNetAdvObj();
            createPropObj();
            propInfoObj.setAddress1(theAddress);

            // Runs only while no report ID exists. Once prepareForNextView stores one, further
            // presses build the objects but post nothing.
            if (netAdvObj.getNetAdvID() == null ){
                Log.d("user ", getUserID());
                Log.d("name ", getUserName());
                if(netAdvObj.getRepType().equals("Buyer")){
                    // The buyer request sends the price, loan type, down payment and its type,
                    // loan amount, rate, zip and the generated address, each passed through
                    // Uri.encode.
                    tempAddress = "https://www.netsheets.example/quicknetsheet_1219.asp?" +
                            "u=" + Uri.encode(getUserName()) +
                            "&id=" + Uri.encode(getUserID()) +
                            "&rn=" + Uri.encode(reportName.getText().toString()) +
                            "&sp=" + Uri.encode(netAdvObj.getSaleamt()) +
                            "&lnt=" + Uri.encode(netAdvObj.getLoanType()) +
                            "&dp=" + Uri.encode(netAdvObj.getDownPayment()) +
                            "&dpt=" + Uri.encode(netAdvObj.getDownPaymentType()) +
                            "&la=" + Uri.encode(netAdvObj.getLoanAmt()) +
                            "&ir=" + Uri.encode(netAdvObj.getInterestRate()) +
                            "&z=" + Uri.encode(zipCode.getText().toString()) +
                            "&pa=" + Uri.encode(theAddress) +
                            "&rt=" + "Buyer" +
                            "&src=oct";
                } else {
                    // The refinance request takes its loan amount and rate from the refi fields,
                    // and sends the mortgage balance and its rate as mb and mi.
                    tempAddress = "https://www.netsheets.example/quicknetsheet_1219.asp?" +
                            "u=" + Uri.encode(getUserName()) +
                            "&id=" + Uri.encode(getUserID()) +
                            "&rn=" + Uri.encode(reportName.getText().toString()) +
                            "&la=" + Uri.encode(netAdvObj.getLoanAmt()) +
                            "&ir=" + Uri.encode(netAdvObj.getInterestRate()) +
                            "&mb=" + Uri.encode(netAdvObj.getPayoff1Amt()) +
                            "&mi=" + Uri.encode(netAdvObj.getPayoff1InterestRate()) +
                            "&z=" + Uri.encode(zipCode.getText().toString()) +
                            "&pa=" + Uri.encode(theAddress) +
                            "&rt=" + "Borrower" +
                            "&src=oct";
                }// end of if statement
                // The values are URL-encoded above, so an "&", "#" or "=" in the report name stays
                // part of it. The space replacement inside this log call leaves nothing to change.
                Log.d("Quick address: ", tempAddress = tempAddress.replace(" ", "%20"));
                // The post runs off the UI thread. Its reply lands in createReport, and
                // onPostExecute hands it to prepareForNextView.
                new QuickBuyerActivity.BackgroundNetAdvObjCall(QuickBuyerActivity.this).execute();

            }// end of outer if
        }// end of inner if else
    }


    /**
     * The constructor builds its URL from propInfoObj at once, so createPropObj must have run
     * before this is called.
     */
    private void loadQuickSheet(){
        new BackgroundTask(QuickBuyerActivity.this).execute();
    }

    /**
     * A new object on each call, holding the zip, a fixed APN text and a netadvquick flag of
     * "true"; the address is set by the caller.
     */
    private void createPropObj(){
        propInfoObj = new PropertyInformationValues();
        propInfoObj.setZip(zipCode.getText().toString());
        propInfoObj.setApn("0000-0000");
        propInfoObj.setNetadvquick("true");
    }

    private void createNetAdvObj(){
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        int month = Calendar.getInstance().get(Calendar.MONTH) +1;
        netAdvObj.setIsQuick("True");
        // January keeps this default, because neither branch below matches month 1.
        netAdvObj.setPropTaxPaid("firstprev");

        // February to October are "second", November and December "first".
        if(month > 1 && month <= 10)
            netAdvObj.setPropTaxPaid("second");
        else if (month > 10)
            netAdvObj.setPropTaxPaid("first");

        if(netAdvObj.getRepType().equals("Buyer")){
            netAdvObj.setSaleamt(salesPrice.getText().toString());
            netAdvObj.setLoanType(spinner_loanType.getSelectedItem().toString());
            // The loan term is always sent as 0 for a buyer report.
            netAdvObj.setLoanTerm(0);
            netAdvObj.setDownPayment(downPayment.getText().toString());
            // Writes "Flat" with a capital F, while the watchers write "flat". This call runs last
            // before the URL is built, so its value is the one sent as dpt.
            if (swDownPaymentType.isChecked()) {
                netAdvObj.setDownPaymentType("Flat");
            } else {
                netAdvObj.setDownPaymentType("percent");
            }
            netAdvObj.setLoanAmt(loanEstimate.getText().toString());
            netAdvObj.setInterestRate(interestRate.getText().toString());
        }else{
            netAdvObj.setLoanAmt(ref_LA_et.getText().toString());
            netAdvObj.setInterestRate(ref_LIR_et.getText().toString());
            netAdvObj.setPayoff1Amt(ref_MB_et.getText().toString());
            netAdvObj.setPayoff1InterestRate(ref_MIR_et.getText().toString());
        }//end of  else statement

        // A blank name leaves the description as it was, while the rn parameter still sends the
        // blank field.
        if (reportName.getText().toString().trim().length() != 0)
            netAdvObj.setDesc(reportName.getText().toString());
    }

    /**
     * Runs on the UI thread after the create post. On "Success" it keeps both returned IDs and
     * starts loading the report; any other status is shown in errmess. A missing key or absent
     * response shows a toast and leaves the screen as it is.
     */
    private void prepareForNextView(){
        JSONObject jObj = createReport.getJSON();
        try {
            if((jObj.getString("Status")).equals("Success")){
                netAdvObj.setNetAdvID(jObj.getString("netAdvID"));
                propInfoObj.setPropID(jObj.getString("propID"));
                // The next post loads the stored report by the ID just saved; its reply is read by
                // loadObjectFunctionToExectue.
                new LoadObject(this).execute();
            }else{
                errmess.setVisibility(View.VISIBLE);
                errmess.setText(jObj.getString("Status"));
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Error creating report", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The constructor replaces the outer apiPost, so each run gets a fresh reply holder. The URL
     * is built in onPreExecute, after the caller has stored the report ID.
     */
    public class LoadObject extends AsyncTask<Void, Void, Void> {
        private Context context;
        String tempAddress;

        public LoadObject(QuickBuyerActivity activity){
            context = activity;
            apiPost = new APIPost();
        }

        @Override
        protected void onPreExecute() {
            // These values are added without Uri.encode, unlike the create request.
            tempAddress = "https://www.closingcosts.example/mobilenetadvload.asp?u=" + getUserName()
                    + "&id=" + getUserID() + "&netadvID=" + netAdvObj.getNetAdvID();
            Log.d("Net Advantage Post: ", tempAddress);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the post, whether or not it succeeded.
            loadObjectFunctionToExectue();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // A failed post is only logged, and onPostExecute still calls
                // loadObjectFunctionToExectue.
                apiPost.postAPI(tempAddress);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the title and escrow fees for the entered amounts and zip before the report is
     * loaded. Its dialog is created in the constructor and shown in onPreExecute.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private String tempAddress;

        public BackgroundTask(QuickBuyerActivity activity) {
            dialog = new ProgressDialog(activity);

            // The whole URL is fixed in the constructor from the current field values, so later
            // edits do not change what this task posts.
            tempAddress = "https://www.closingcosts.example/mobilenetadvantagegetrate.asp?" +
                    "u=" + netAdvObj.getUsername() +
                    "&id=" + netAdvObj.getMemberID() +
                    "&insamt=" + salesPrice.getText().toString() +
                    "&concamt=" + loanEstimate.getText().toString() +
                    "&zip=" + propInfoObj.getZip() +
                    "&sk=" + netAdvObj.getSecKey() +
                    "&refi=";

            // refi is "no" for the Buyer rep type in any case and "yes" for every other type.
            if (netAdvObj.getRepType().equalsIgnoreCase("Buyer")){
                tempAddress = tempAddress + "no";
            } else{
                tempAddress = tempAddress + "yes";
            }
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
        protected void onPostExecute(Void aVoid) {

            // Runs on the UI thread once the fee post has returned.
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                getAutoCosts.postAPI(tempAddress);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Copies the fee reply into the report, removing "$" and "," so "$1,234.00" is stored as
     * "1234.00". The county value is stored as the city. On any status other than success the
     * values stay as they were, but LoadObject still runs.
     */
    private void functionToExecute(){
        JSONObject jObj = getAutoCosts.getJSON();
        try{
            if(jObj.getString("Status").equalsIgnoreCase("Success")){
                netAdvObj.setTitleFee(jObj.getString("titlefee").replace("$", "").replace(",",""));
                netAdvObj.setEscrowFee(jObj.getString("escrowfee").replace("$","").replace(",",""));
                propInfoObj.setState(jObj.getString("propstate").replace("$","").replace(",",""));
                propInfoObj.setCity(jObj.getString("propcounty").replace("$","").replace(",",""));
                // A lender title fee of "n/a" in any case leaves the previous value in place.
                if(!jObj.getString("titlefeeconc").equalsIgnoreCase("n/a")){
                    netAdvObj.setTitleFeeLender(jObj.getString("titlefeeconc").replace("$","").replace(",",""));
                }//end of if statement

            }//end of if statement

            // Sits inside the try, so a missing key above throws first and the report is never
            // loaded.
            new LoadObject(QuickBuyerActivity.this).execute();

        }catch(Exception e){
            e.printStackTrace();
        }
        // String.valueOf prints "null" when no reply was parsed.
        Log.v("TakeAttendance", String.valueOf(jObj));
    }

    /**
     * Every key read below is required, since a missing one throws JSONException and skips both
     * saveReport and the navigation; so does no reply at all, and a toast then tells the user. On
     * a status other than "Success", the report is still saved and opened with the values it
     * already has.
     */
    private void loadObjectFunctionToExectue(){
        JSONObject jObj = apiPost.getJSON();
        try{
            if(jObj.getString("Status").equalsIgnoreCase("Success")){

                // The closing date and transfer tax copied here are overwritten from the reply
                // just below, so only the other copied values keep the netObj version.
                if(netObj != null){
                    netAdvObj.setSecKey(netObj.getSecKey());
                    netAdvObj.setPropID(netObj.getPropID());
                    netAdvObj.setTransferTax(netObj.getTransferTax());
                    netAdvObj.setPropTaxDue(netObj.getPropTaxDue());
                    netAdvObj.setBuyAgComm(netObj.getBuyAgComm());
                    netAdvObj.setSellAgComm(netObj.getSellAgComm());
                    netAdvObj.setBuyAgType(netObj.getBuyAgType());
                    netAdvObj.setSellAgType(netObj.getSellAgType());
                    // the closing date may carry a time part; keep only the date portion
                    String[] dateArr = netObj.getClosingDate().split(" ");
                    netAdvObj.setClosingDate(dateArr[0]);
                }else{
                    netAdvObj.setPropTaxDue(jObj.getString("propTaxDue"));
                }//end of else

                netAdvObj.setClosingDate(jObj.getString("closingDate"));
                netAdvObj.setPropTaxType(jObj.getString("propTaxType"));
                netAdvObj.setHOADue(jObj.getString("HOADue"));
                netAdvObj.setTitleFee(jObj.getString("titleFee"));
                netAdvObj.setTitleFeeLender(jObj.getString("titleFeeLender"));
                netAdvObj.setEscrowFee(jObj.getString("escrowFee"));
                netAdvObj.setLoanFee(jObj.getString("loanFee"));
                netAdvObj.setLoanFeeType(jObj.getString("loanFeeType"));
                netAdvObj.setTransferTax(jObj.getString("transferTax"));
                netAdvObj.setTransferTaxCity(jObj.getString("transferTaxCity"));
                netAdvObj.setLoanBalance(jObj.getString("loanBalance"));
                netAdvObj.setSecKey(jObj.getString("secKey"));
                netAdvObj.setPayoff2Amt(jObj.getString("payoff2Amt"));
                netAdvObj.setPayoff2InterestRate(jObj.getString("payoff2InterestRate"));
                netAdvObj.setEscrowDiv(jObj.getString("escrowDiv"));
                netAdvObj.setTitleDiv(jObj.getString("titleDiv"));
                netAdvObj.setTitleDivLender(jObj.getString("titleDivLender"));
                netAdvObj.setTtaxDiv(jObj.getString("ttaxDiv"));
                netAdvObj.setTtaxDivCity(jObj.getString("ttaxDivCity"));
                netAdvObj.setDocPages(jObj.getString("docPages"));
                netAdvObj.setCreditBack(jObj.getString("creditBack"));
            }//end of if statement
            Log.d("NetAdvId", netAdvObj.getNetAdvID());
            Log.d("RepType", netAdvObj.getRepType());
            // The report is saved before the next screen opens, with the reply's values when the
            // status was success and the existing ones otherwise.
            netAdvObj.saveReport();

            // The report and property objects go along as extras, and the string flags tell the
            // tab screen that both already exist.
            Intent intent = new Intent(this, NetAdvTabLayoutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("netAdvObj", netAdvObj);
            intent.putExtra("netAdvId", netAdvObj.getNetAdvID());
            intent.putExtra("newReport", "false");
            intent.putExtra("newProp", "false");
            intent.putExtra("myObj", propInfoObj);
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Error loading report", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the create request that continueQuickBuy built in the outer tempAddress field, then
     * closes its dialog before calling prepareForNextView.
     */
    private class BackgroundNetAdvObjCall extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        public BackgroundNetAdvObjCall(QuickBuyerActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            prepareForNextView();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                Log.d("BackgroundTask: ", tempAddress);
                // Every "null" substring is removed, and the field itself is rewritten with the
                // result. So a parameter whose value was concatenated from null, such as
                // "&mb=null", is sent empty as "&mb=".
                tempAddress = tempAddress.replace("null", "");
                createReport.postAPI(tempAddress);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
