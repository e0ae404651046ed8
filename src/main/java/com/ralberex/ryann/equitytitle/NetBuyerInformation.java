/*
 * Runs one page of a paged form that edits the buyer side of a closing-cost report held in a
 * NetAdvantageObject. onCreateView binds the widgets and starts LoadObject, which posts to a load
 * service on a worker thread, copies the JSON reply into the report on the UI thread, and then
 * calls setValues to fill the form, build the spinner lists and attach listeners. Editing the
 * sales price or loan estimate recomputes the down payment and starts a BackgroundTask, and
 * functionToExecute writes the fees it returns into three fee fields. saveValues copies the form
 * back into the report when the continue button is pressed or the page stops being visible.
 */
package com.ralberex.ryann.equitytitle;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class NetBuyerInformation extends Fragment {
    private CreateNetAdvantage outerClass;
    private NetAdvantageObject netAdvObj;
    private PropertyInformationValues myObj;
    private String newReport;
    private ViewPager mPager;
    private Switch swLoanFees,swTaxRate;
    private EditText closingDate,loanEstimate,loanInterestRate,loanOrigFees,miscCreditBack,propertyTaxRate,HOAMonthly,countyTax,escrowFee,titleInsuranceFee,lenderPolicyFee,estRecordedDocpages,loanTerm,downPayment,salesPrice;
    private Spinner spin_buyerPaidThrough,spin_loanType,spinnerCountyTax,spinnerCityTax,spinnerEscrowPaid,spinnerOwnersTitle,spinnerLendersTitle;
    /**
     * The load task started by each onCreateView; a new view means a new fetch.
     */
    private LoadObject load;
    /**
     * Today's date as read in setValues; it builds the paid-through labels and is the date the
     * picker opens on.
     */
    private int year,month,day;
    /**
     * APIPost of the most recently created BackgroundTask. Each new task replaces it, and
     * functionToExecute reads whichever one is current when a task finishes.
     */
    protected APIPost getAutoCosts;

    /**
     * Four paid-through labels whose positions saveValues turns into propTaxPaid codes.
     */
    List<String> spinnerArray =  new ArrayList<String>();
    List<String> loanTypeArray =  new ArrayList<String>();
    /**
     * Payer choices shared by one adapter across five spinners; the chosen label itself is what
     * the report stores.
     */
    List<String> paidBy =  new ArrayList<String>();

    /**
     * Fragment needs a public no-argument constructor for recreation. An instance made this way
     * has no report or pager until onCreateView reads the arguments the other constructor set.
     */
    public NetBuyerInformation(){
    }

    /**
     * Keeps direct references for the instance the host builds itself.
     */
    public NetBuyerInformation(CreateNetAdvantage outerClass,NetAdvantageObject netAdvObj, PropertyInformationValues myObj, String newReport, ViewPager mPager){
        this.outerClass = outerClass;
        this.netAdvObj = netAdvObj;
        this.myObj = myObj;
        this.newReport = newReport;
        this.mPager = mPager;
        // Kept in the arguments too, so a page the framework re-creates with the no-argument
        // constructor finds them again in onCreateView.
        Bundle args = new Bundle(2);
        args.putParcelable("NetAdvObj", netAdvObj);
        args.putParcelable("PropertyInfo", myObj);
        setArguments(args);
    }

    /**
     * The pager calls this when its page changes; isVisible() is true only while the view is
     * attached and shown, so the pair of checks picks out the moment of leaving.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && !isVisibleToUser) // this only fires if you've set it to be visible before and NOT visible now 
        { // save when the user switches away from this tab
            Log.d("Buyer Information","Not visible anymore.");
            saveValues();
            netAdvObj.saveReport();
        }
    }


    /**
     * Runs on the UI thread from BackgroundTask.onPostExecute. Dollar signs and commas are
     * stripped so the fields hold plain numbers, e.g. "$1,234.50" becomes "1234.50". A
     * "titlefeeconc" of "n/a" leaves the lender policy fee as it was. A missing key throws
     * JSONException, which is caught, so fields set before that key keep their new text and later
     * ones are skipped. No watcher listens to these three fields, so writing them starts no
     * further request.
     */
    private void functionToExecute() {
        JSONObject json = getAutoCosts.getJSON();
        try {
            if(json.getString("Status").equalsIgnoreCase("Success")) {
                titleInsuranceFee.setText(json.getString("titlefee").replace("$","").replace(",",""));
                escrowFee.setText(json.getString("escrowfee").replace("$","").replace(",",""));
                if(!json.getString("titlefeeconc").equalsIgnoreCase("n/a")) {
                    lenderPolicyFee.setText(json.getString("titlefeeconc").replace("$", "").replace(",", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TakeAttendance", String.valueOf(json));
    }

    /**
     * The widgets must be found before the load task is started, because setValues, reached from
     * its onPostExecute, writes into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Re-created by the framework: the report and property come back from the arguments and
        // the pager from the host activity.
        if(netAdvObj == null){
            netAdvObj = getArguments().getParcelable("NetAdvObj");
            myObj = getArguments().getParcelable("PropertyInfo");
            mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.buyer_information_new,container, false);

        ///Find all the Items
        closingDate = rootView.findViewById(R.id.edit_buyerClosingDate);
        loanEstimate = rootView.findViewById(R.id.edit_loanEstimate);
        loanInterestRate = rootView.findViewById(R.id.edit_interestRate);
        loanOrigFees = rootView.findViewById(R.id.edit_origFees);
        miscCreditBack = rootView.findViewById(R.id.edit_creditBack);
        propertyTaxRate = rootView.findViewById(R.id.edit_propertyTaxRate);
        HOAMonthly = rootView.findViewById(R.id.edit_hoaMonthly);
        countyTax = rootView.findViewById(R.id.edit_countyTax);
        escrowFee = rootView.findViewById(R.id.edit_escrowFee);
        salesPrice = rootView.findViewById(R.id.edit_buyerSalesPrice);
        downPayment = rootView.findViewById(R.id.edit_buyerDownPayment);
        titleInsuranceFee = rootView.findViewById(R.id.edit_insuranceFee);
        lenderPolicyFee = rootView.findViewById(R.id.edit_policyFee);
        estRecordedDocpages = rootView.findViewById(R.id.edit_numRecordedDocs);
        swLoanFees = rootView.findViewById(R.id.swOrigFee);
        swTaxRate = rootView.findViewById(R.id.switch_prop_tax);
        spinnerCountyTax = rootView.findViewById(R.id.spinner_taxpaidby);
        spinnerCityTax = rootView.findViewById(R.id.spinner_citytaxpaidby);
        spinnerEscrowPaid = rootView.findViewById(R.id.spinner_escrowPaidBy);
        spinnerOwnersTitle = rootView.findViewById(R.id.spinner_Owners);
        spinnerLendersTitle = rootView.findViewById(R.id.spinner_OTPPayidby);
        Button cont = rootView.findViewById(R.id.btn_continue);
        spin_buyerPaidThrough = rootView.findViewById(R.id.spinner_buyerPaidThrough);
        spin_loanType = rootView.findViewById(R.id.spinner_loanType);
        loanTerm = rootView.findViewById(R.id.edit_loanTerm);

        // Started on every view creation, so returning to the page reloads the report from the
        // server and the reply overwrites the report's fields.
        load = new LoadObject(getContext());
        load.execute();

        // Saves before moving on so the next page reads the current values; ViewPager keeps the
        // target index inside its page range.
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveValues();
                netAdvObj.saveReport();
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });

        return rootView;
    }

    /**
     * Copies every field into the report and saves it. Until setValues has given the spinners
     * their adapters the load is still running and the form is empty, so nothing is copied or
     * saved.
     */
    private void saveValues() {
        if(spin_loanType.getAdapter() == null){
            return;
        }
        //Save to object
        if(swLoanFees.isChecked()){
            netAdvObj.setLoanFeeType("Flat");
        } else {
            netAdvObj.setLoanFeeType("Points");
        }
        // Checked means prorate annual, unchecked means percent.
        if(swTaxRate.isChecked()){
            netAdvObj.setPropTaxType("prorateannual");
        } else {
            netAdvObj.setPropTaxType("percent");
        }
        // Each payer spinner holds one of the strings in paidBy, so the stored value is "Buyer",
        // "Seller" or "Split".
        String hold = spinnerCountyTax.getSelectedItem().toString();
        netAdvObj.setTtaxDiv(hold);
        hold = spinnerCityTax.getSelectedItem().toString();
        netAdvObj.setTtaxDivCity(hold);
        hold = spinnerEscrowPaid.getSelectedItem().toString();
        netAdvObj.setEscrowDiv(hold);
        hold = spinnerOwnersTitle.getSelectedItem().toString();
        netAdvObj.setTitleDiv(hold);
        hold = spinnerLendersTitle.getSelectedItem().toString();
        netAdvObj.setTitleDivLender(hold);

        // Text is stored as typed; an empty field stores an empty string.
        netAdvObj.setClosingDate(closingDate.getText().toString());
        netAdvObj.setLoanAmt(loanEstimate.getText().toString());
        netAdvObj.setInterestRate(loanInterestRate.getText().toString());
        netAdvObj.setLoanFee(loanOrigFees.getText().toString());
        netAdvObj.setCreditBack(miscCreditBack.getText().toString());
        netAdvObj.setPropTaxDue(propertyTaxRate.getText().toString());
        netAdvObj.setHOADue(HOAMonthly.getText().toString());
        netAdvObj.setEscrowFee(escrowFee.getText().toString());
        netAdvObj.setTitleFee(titleInsuranceFee.getText().toString());
        netAdvObj.setTitleFeeLender(lenderPolicyFee.getText().toString());
        netAdvObj.setDocPages(estRecordedDocpages.getText().toString());
        netAdvObj.setTransferTax(countyTax.getText().toString());
        netAdvObj.setDownPayment(downPayment.getText().toString());
        netAdvObj.setSaleamt(salesPrice.getText().toString());
        // An empty field leaves the stored loan term as it was.
        if(!loanTerm.getText().toString().equals("")) {
            netAdvObj.setLoanTerm(Integer.valueOf(loanTerm.getText().toString()));
        }
        hold = spin_loanType.getSelectedItem().toString();
        netAdvObj.setLoanType(hold);

        // Positions follow the order in spinnerArray: 0 is next June ("secondnext"), 1 is this
        // December ("first"), 2 is this June ("second"), 3 is last December ("firstprev"). Any
        // other position, such as INVALID_POSITION, leaves propTaxPaid unchanged.
        if(spin_buyerPaidThrough.getSelectedItemPosition() == 0){
            netAdvObj.setPropTaxPaid("secondnext");
        }else if(spin_buyerPaidThrough.getSelectedItemPosition() == 1){
            netAdvObj.setPropTaxPaid("first");
        }else if(spin_buyerPaidThrough.getSelectedItemPosition() == 2){
            netAdvObj.setPropTaxPaid("second");
        }else if(spin_buyerPaidThrough.getSelectedItemPosition() == 3){
            netAdvObj.setPropTaxPaid("firstprev");
        }

        netAdvObj.saveReport();
    }

    /**
     * Called once per load from LoadObject.onPostExecute on the UI thread. A null or empty report
     * value leaves the field's current text, so only values the report has are shown. After the
     * text fields it sets the switches, selects the spinners, and only then adds listeners, so
     * that filling the form fires none of them.
     */
    private void setValues() {
        //Set Values
        if(netAdvObj.getClosingDate() != null && !netAdvObj.getClosingDate().equals("")){
            closingDate.setText(netAdvObj.getClosingDate());
        }
        if(netAdvObj.getLoanFee() != null && !netAdvObj.getLoanFee().equals("")){
            loanOrigFees.setText(netAdvObj.getLoanFee());
        }
        if(netAdvObj.getLoanAmt() != null && !netAdvObj.getLoanAmt().equals("")){
            loanEstimate.setText(netAdvObj.getLoanAmt());
        }
        if(netAdvObj.getInterestRate() != null && !netAdvObj.getInterestRate().equals("")){
            loanInterestRate.setText(netAdvObj.getInterestRate());
        }
        if(netAdvObj.getSaleamt() != null && !netAdvObj.getSaleamt().equals("")){
            salesPrice.setText(netAdvObj.getSaleamt());
        }
        if(netAdvObj.getDownPayment() != null && !netAdvObj.getDownPayment().equals("")){
            downPayment.setText(netAdvObj.getDownPayment());
        }
        // Loan fee text is set a second time here together with the switch, but the switch state
        // is decided again below.
        if(netAdvObj.getLoanFee() != null && !netAdvObj.getLoanFee().equals("")){
            loanOrigFees.setText(netAdvObj.getLoanFee());
            if(netAdvObj.getLoanFeeType().equalsIgnoreCase("points")){
                swLoanFees.setChecked(false);
            } else if(netAdvObj.getLoanFeeType().equalsIgnoreCase("flat")){
                swLoanFees.setChecked(true);
            }
        }
        if(netAdvObj.getCreditBack() != null && !netAdvObj.getCreditBack().equals("")){
            miscCreditBack.setText(netAdvObj.getCreditBack());
        }
        if(netAdvObj.getPropTaxDue() != null && !netAdvObj.getPropTaxDue().equals("")){
            propertyTaxRate.setText(netAdvObj.getPropTaxDue());
            // Any tax type other than "flat", including "percent", checks the switch here; the
            // exact "prorateannual" test further down then sets the final state.
            if(netAdvObj.getPropTaxType() != null){
                if(netAdvObj.getPropTaxType().equalsIgnoreCase("flat")){
                    swTaxRate.setChecked(false);
                } else {
                    swTaxRate.setChecked(true);
                }
            }
        }
        if(netAdvObj.getHOADue() != null && !netAdvObj.getHOADue().equals("")){
            HOAMonthly.setText(netAdvObj.getHOADue());
        }
        if(netAdvObj.getTransferTax() != null && !netAdvObj.getTransferTax().equals("")){
            countyTax.setText(netAdvObj.getTransferTax());
        }
        if(netAdvObj.getEscrowFee() != null && !netAdvObj.getEscrowFee().equals("")){
            escrowFee.setText(netAdvObj.getEscrowFee());
        }
        if(netAdvObj.getTitleFee() != null && !netAdvObj.getTitleFee().equals("")){
            titleInsuranceFee.setText(netAdvObj.getTitleFee());
        }
        if(netAdvObj.getTitleFeeLender() != null && !netAdvObj.getTitleFeeLender().equals("")){
            lenderPolicyFee.setText(netAdvObj.getTitleFeeLender());
        }
        if(netAdvObj.getDocPages() != null && !netAdvObj.getDocPages().equals("")){
            estRecordedDocpages.setText(netAdvObj.getDocPages());
        }
        // Case-sensitive, so only the exact "Flat" checks the switch; this overrides the
        // case-insensitive choice made above.
        if(netAdvObj.getLoanFeeType().equals("Flat")){
            swLoanFees.setChecked(true);
        } else {
            swLoanFees.setChecked(false);
        }
        // Keeps the report in step with the switch between saves.
        swLoanFees.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flat) {
                if(flat){
                    netAdvObj.setLoanFeeType("Flat");
                } else {
                    netAdvObj.setLoanFeeType("Points");
                }
            }
        });
        // Final state of the tax switch: checked only for exactly "prorateannual".
        if(netAdvObj.getPropTaxType().equals("prorateannual")){
            swTaxRate.setChecked(true);
        } else {
            swTaxRate.setChecked(false);
        }
        swTaxRate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean prorateAnnual) {
                if(prorateAnnual){
                    netAdvObj.setPropTaxType("prorateannual");
                } else {
                    netAdvObj.setPropTaxType("percent");
                }
            }
        });
        // Codes are matched case-insensitively; an unknown code leaves the current selection.
        if(netAdvObj.getPropTaxPaid() != null && !netAdvObj.getPropTaxPaid().equals("") && netAdvObj.getPropTaxPaid() != null){
            if(netAdvObj.getPropTaxPaid().equalsIgnoreCase("secondnext")){
                spin_buyerPaidThrough.setSelection(0);
            } else if(netAdvObj.getPropTaxPaid().equalsIgnoreCase("first")){
                spin_buyerPaidThrough.setSelection(1);
            } else if(netAdvObj.getPropTaxPaid().equalsIgnoreCase("second")){
                spin_buyerPaidThrough.setSelection(2);
            }
            if(netAdvObj.getPropTaxPaid().equalsIgnoreCase("firstprev")){
                spin_buyerPaidThrough.setSelection(3);
            }
        }
        //Setup spinner to be dates
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // These four entries are the choices that saveValues maps by position. Their order must
        // stay as it is. The lists are fields, so a re-created view starts them afresh.
        spinnerArray.clear();
        loanTypeArray.clear();
        paidBy.clear();
        // With current year Y the list reads 6/30/(Y+1), 12/31/Y, 6/30/Y, 12/31/(Y-1); positions 0
        // to 3 match the codes in saveValues.
        spinnerArray.add("6/30/"+(year+1));
        spinnerArray.add("12/31/"+year);
        spinnerArray.add("6/30/"+(year));
        spinnerArray.add("12/31/"+(year-1));

        loanTypeArray.add("Conv");
        loanTypeArray.add("VA");
        loanTypeArray.add("FHA");

        //Prop Tax Spinner
        ArrayAdapter<String> paidThroughAdapter = new ArrayAdapter<String>(getContext(), R.layout.net_advantage_spinner, spinnerArray);

        // The closed spinner uses the app's row layout, while the open list uses the platform's
        // dropdown row.
        paidThroughAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // SRC_ATOP tints only the drawn pixels of the spinner background, so its shape stays and
        // its colour turns black.
        spin_buyerPaidThrough.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        // setAdapter goes back to the first entry, so the paid-through choice made above is made
        // again.
        int paidThrough = spin_buyerPaidThrough.getSelectedItemPosition();
        spin_buyerPaidThrough.setAdapter(paidThroughAdapter);
        // Math.max turns INVALID_POSITION (-1) into the first entry.
        spin_buyerPaidThrough.setSelection(Math.max(paidThrough, 0));

        //LoanType Spinner
        ArrayAdapter<String> loanTypeAdapter = new ArrayAdapter<String>(getContext(), R.layout.net_advantage_spinner, loanTypeArray);

        loanTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spin_loanType.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        // Once this adapter is set, saveValues no longer returns early.
        spin_loanType.setAdapter(loanTypeAdapter);

        //Paid By Spinner
        paidBy.add("Buyer");
        paidBy.add("Seller");
        paidBy.add("Split");

        ArrayAdapter<String> paidByAdapter = new ArrayAdapter<String>(getContext(), R.layout.net_advantage_spinner, paidBy);

        paidByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerCountyTax.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spinnerCountyTax.setAdapter(paidByAdapter);

        spinnerCityTax.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        // The same adapter backs all five payer spinners; each spinner keeps its own selection.
        spinnerCityTax.setAdapter(paidByAdapter);

        spinnerEscrowPaid.setAdapter(paidByAdapter);

        spinnerOwnersTitle.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spinnerOwnersTitle.setAdapter(paidByAdapter);

        spinnerLendersTitle.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spinnerLendersTitle.setAdapter(paidByAdapter);

        // The report's payers and loan type are selected; a value not in the list leaves the
        // first entry.
        spinnerCountyTax.setSelection(Math.max(paidBy.indexOf(netAdvObj.getTtaxDiv()), 0));
        spinnerCityTax.setSelection(Math.max(paidBy.indexOf(netAdvObj.getTtaxDivCity()), 0));
        spinnerEscrowPaid.setSelection(Math.max(paidBy.indexOf(netAdvObj.getEscrowDiv()), 0));
        spinnerOwnersTitle.setSelection(Math.max(paidBy.indexOf(netAdvObj.getTitleDiv()), 0));
        spinnerLendersTitle.setSelection(Math.max(paidBy.indexOf(netAdvObj.getTitleDivLender()), 0));
        spin_loanType.setSelection(Math.max(loanTypeArray.indexOf(netAdvObj.getLoanType()), 0));

        //Setup Listeners
        salesPrice.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)  {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Down payment is sales price minus loan estimate, written with Double.toString:
                // 300000 and 240000 give "60000.0". If either field is empty or not a number the
                // parse throws, the exception is caught, and the down payment keeps its text.
                try {
                    downPayment.setText(Double.toString(Double.parseDouble(salesPrice.getText().toString()) - Double.parseDouble(loanEstimate.getText().toString())));
                } catch (Exception e){
                    e.printStackTrace();
                }
                // A new request starts on every edit, so several may be in flight at once; each
                // replaces getAutoCosts.
                new BackgroundTask().execute();
            }
        });
        loanEstimate.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)  {
            }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same computation as for the sales price, so either field changing keeps the
                    // down payment in step.
                    downPayment.setText(Double.toString(Double.parseDouble(salesPrice.getText().toString()) - Double.parseDouble(loanEstimate.getText().toString())));
                } catch (Exception e){
                    e.printStackTrace();
                }
                new BackgroundTask().execute();
            }
        });
        // Opens on today's date, not on the stored closing date.
        final DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // set day of month , month and year value in the edit text
                    closingDate.setText((month+1) + "/" + dayOfMonth + "/"+ year);
                }
            }, year, month, day);
        closingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd.show();
            }
        });
    }

    /**
     * Fetches the stored report and copies it into netAdvObj. onPreExecute builds the request from
     * the username, member ID and report ID, doInBackground posts it, and onPostExecute reads the
     * reply from the same postApi and then fills the form.
     */
    public class LoadObject extends AsyncTask<Void, Void, String> {
        private Context context;
        ProgressDialog dialog;
        String tempAddress;
        public LoadObject (Context context) {
            this.context = context;
            // A null bLoaded marks the first load of this report; only then is a progress dialog
            // built.
            if (netAdvObj.bLoaded == null) {
                dialog = new ProgressDialog(context);
            }
        }
        @Override
        protected void onPreExecute() {
            // Same test as in the constructor, made before the flag is changed, so the dialog
            // exists whenever it is shown here.
            if (netAdvObj.bLoaded == null) {
                this.dialog.setMessage("Loading...");
                this.dialog.setCanceledOnTouchOutside(false);
                this.dialog.show();
                // Once set to false, later loads of this report skip the dialog.
                netAdvObj.bLoaded = false;
            }
            tempAddress ="https://www.closing-costs.example/mobilenetadvload.asp?u=" + netAdvObj.getUsername() + "&id=" + netAdvObj.getMemberID() + "&netadvID=" + netAdvObj.getNetAdvID();
            Log.d("Net Advantage Post: ", tempAddress);
            // The APIPost is made once and kept on the report, so later loads reuse it.
            if (netAdvObj.postApi == null) {
                netAdvObj.postApi = new APIPost();
            }

        }
        @Override
        protected void onPostExecute(String msg) {
            // When Status is not "Success" the report is left as it was, but setValues still runs
            // and shows it.
            JSONObject json = netAdvObj.postApi.getJSON();
            try {
                // getString throws for a missing key, so copying stops there; setters already
                // called keep their new values and the rest keep their old ones.
                if(json.getString("Status").equalsIgnoreCase("Success")) {
                    netAdvObj.setDesc(json.getString("description"));
                    netAdvObj.setSaleamt(json.getString("saleamt"));
                    netAdvObj.setLoanAmt(json.getString("loanamt"));
                    netAdvObj.setDownPayment(json.getString("downpayment"));
                    netAdvObj.setClosingDate(json.getString("closingDate"));
                    netAdvObj.setInterestRate(json.getString("interestRate"));
                    netAdvObj.setPropTaxDue(json.getString("propTaxDue"));
                    netAdvObj.setPropTaxType(json.getString("propTaxType"));
                    netAdvObj.setPropTaxPaid(json.getString("propTaxPaid"));
                    netAdvObj.setHOADue(json.getString("HOADue"));
                    netAdvObj.setTitleFee(json.getString("titleFee"));
                    netAdvObj.setTitleFeeLender(json.getString("titleFeeLender"));
                    netAdvObj.setEscrowFee(json.getString("escrowFee"));
                    netAdvObj.setLoanFee(json.getString("loanFee"));
                    netAdvObj.setLoanFeeType(json.getString("loanFeeType"));
                    netAdvObj.setTransferTax(json.getString("transferTax"));
                    netAdvObj.setTransferTaxCity(json.getString("transferTaxCity"));
                    netAdvObj.setLoanBalance(json.getString("loanBalance"));

                    netAdvObj.setCreatedBy(json.getString("createdBy"));
                    netAdvObj.setCreatedFor(json.getString("createdFor"));
                    netAdvObj.setSecKey(json.getString("secKey"));
                    netAdvObj.setPayoff1Amt(json.getString("payoff1Amt"));
                    netAdvObj.setPayoff1InterestRate(json.getString("payoff1InterestRate"));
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
                    netAdvObj.setPropTaxType(json.getString("propTaxType"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A page the person has left (no longer attached) has no form to fill.
            if(isAdded()){
                setValues();
            }
            // the dialog only exists on the first load
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

        }
        @Override
        protected String doInBackground(Void... params) {
            netAdvObj.postApi.postAPI(tempAddress);
            return "finished";
        }
    }

    /**
     * Asks the rate service for title, escrow and lender policy fees for the current sales price,
     * loan estimate and property ZIP code.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private String tempAddress;

        public BackgroundTask () {
            // Built in the constructor, on the UI thread at the moment of the edit, so the request
            // carries the field text as it stood then.
            tempAddress ="https://www.closing-costs.example/mobilenetadvantagegetrate.asp?u=" + netAdvObj.getUsername() + "&id=" + netAdvObj.getMemberID() + "&insamt=" + salesPrice.getText().toString() + "&concamt=" + loanEstimate.getText().toString() + "&zip=" + myObj.getZip() + "&sk=" + netAdvObj.getSecKey() + "&refi=";
            // The flag is "yes" when the report type is "Buyer" in any case or exactly "0", and
            // "no" otherwise.
            if(netAdvObj.getRepType().equalsIgnoreCase("Buyer") || netAdvObj.getRepType().equals("0")){
                tempAddress += "yes";
            } else {
                tempAddress += "no";
            }
            // Each task gets its own APIPost and stores it in the shared fragment field that
            // functionToExecute reads.
            getAutoCosts = new APIPost();
        }

        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, where the fee fields can be written.
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A failed post is caught, so onPostExecute still runs and functionToExecute reads
            // whatever the APIPost holds.
            try {
                getAutoCosts.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
