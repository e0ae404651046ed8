/*
 * Lets the user edit the seller-side sale, mortgage payoff, tax, fee and commission values of a
 * NetAdvantageObject passed in as an argument, with a PropertyInformationValues that supplies the
 * zip code. onCreateView binds the views, restores saved values into text fields, radio groups and
 * the paid-through spinner, and wires the listeners. saveValues writes the screen back into the
 * same object, and saveReport follows it when Next is pressed or the page stops being visible.
 * Editing the sales price starts a BackgroundTask that posts a rate request off the main thread;
 * functionToExecute then copies the returned title, escrow and lender-policy fees into their
 * fields through the shared getAutoCosts field. A mortgage balance calculator started with request
 * code 1 fills the first mortgage fields through onActivityResult, and the host activity must
 * implement OnFragmentInteractionListener.
 */
package com.ralberex.ryann.equitytitle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class SellerInformationFragment extends Fragment {

    /**
     * Report model for this page: onCreateView reads it to fill the views, saveValues writes the
     * edited values back, and its saveReport call persists them.
     */
    private NetAdvantageObject netAdvObj;

    // Objects
    private PropertyInformationValues myObj;

    /**
     * Bound in onCreateView and read by saveValues, so saveValues must not run before the view
     * exists.
     */
    private EditText closingDate, salesPrice, miscCreditBack, firstMortBalance, firstMortInterest, secondMortBalance,
            secondMortInterest, propertyTaxDue, HOAMonthly, countyTax, cityTax, escrowFee, titleInsuranceFee,
            buyerAgentCommission, sellerAgentCommission, estRecordedDocPages, lenderPolicyFee;

    private Button mortCalc;

    /**
     * Each group's checked child index (0, 1, 2 …) is what saveValues stores as the payer or type
     * code, so the order of radio buttons in the layout is part of the saved data.
     */
    private RadioGroup taxRate, sellerCountyTaxPaidBy, sellerCityTaxPaidBy, sellerEscrowPaidBy, sellerOwnersTitlePolicyPaidBy, sellerLendersTitlePolicyPaidBy, sellerBuyerAgentCommission, sellerSellerAgentComission;

    private OnFragmentInteractionListener mListener;

    private ViewPager viewPager;

    /**
     * Shared between BackgroundTask and functionToExecute: each task's constructor replaces it,
     * its background step fills it, and functionToExecute reads the JSON from it afterwards.
     */
    private APIPost getAutoCosts;

    /**
     * Today's date, with month kept one-based (January is 1); the date picker and the default
     * paid-through choice both rely on this.
     */
    private int year, month, day;
    private List<String> spinnerArray;

    private Spinner spin_sellPaidThrough;

    public SellerInformationFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle keys must match the ones onCreateView reads; both objects travel as Parcelables,
     * so the fragment works on the unparcelled instances, not on the caller's references.
     */
    public static final SellerInformationFragment newInstance(PropertyInformationValues propertyInfo, NetAdvantageObject netObj) {
        SellerInformationFragment fragment = new SellerInformationFragment();
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("PropertyInfo", propertyInfo);
        bundle.putParcelable("NetAdvObj", netObj);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Saves on the transition to hidden inside a ViewPager.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is false until the view is attached, so a hint that arrives before
        // onCreateView cannot reach saveValues while the views and netAdvObj are still unset.
        if (this.isVisible()) {
            // only act while the fragment is currently shown
            if (!isVisibleToUser) {
                // Fragment is no longer visible
                Log.d("Seller Information", "Not visible anymore.");
                // Values go into netAdvObj first so that saveReport persists what is on screen.
                this.saveValues();
                netAdvObj.saveReport();
            }
        }
    }

    //==============================================================================================
    // BACKGROUND TASK FOR LOADING THINGS
    //==============================================================================================

    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        /**
         * Full request address, fixed when the task is constructed on the main thread, so the
         * sales price sent is the text at the moment of that edit.
         */
        private String tempAddress;

        /**
         * Runs on the main thread from the text watcher, which is why it reads salesPrice and
         * builds the APIPost here rather than in doInBackground.
         */
        public BackgroundTask() {
            tempAddress = "https://rates.example/mobilegetrate.asp?u=" + netAdvObj.getUsername() + "&" +
                    "id=" + netAdvObj.getMemberID() + "&insamt=" + salesPrice.getText().toString() + "&concamt=" + "&zip=" +
                    myObj.getZip() + "&sk=" + netAdvObj.getSecKey() + "&refi=";

            // The refi parameter is "no" when the rep type is "Seller" (any case) or exactly "1",
            // and "yes" for every other value.
            if (netAdvObj.getRepType().equalsIgnoreCase("Seller") || netAdvObj.getRepType().equals("1") )
            {
                tempAddress += "no";
            }
            else {
                tempAddress += "yes";
            }

            // The security key is masked before logging
            Log.d("Post Address: ", tempAddress.replaceAll("sk=[^&]*", "sk=***"));

            // A fresh APIPost per task, stored in the shared field that functionToExecute later
            // reads.
            getAutoCosts = new APIPost();
        }

        /**
         * AsyncTask calls this on the main thread after doInBackground, so updating the EditTexts
         * here is allowed.
         */
        @Override
        protected void onPostExecute(Void result) {
            functionToExecute();
        }

        /**
         * Runs on a worker thread; only the network post happens here, with no view access.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any exception is printed and swallowed, so onPostExecute still runs and
                // functionToExecute must cope with whatever getJSON then returns.
                getAutoCosts.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }
    }

    //==============================================================================================
    // RUN THIS FUNCTION WHENEVER NEEDED
    //==============================================================================================

    // Apply the costs returned by the background task to the fee fields
    private void functionToExecute() {
        JSONObject tempJSONObj = getAutoCosts.getJSON();


        // Set the textboxes accordingly. (if error, ignore it)
        try {
            // Fields change only when the Status value equals "Success" ignoring case; any other
            // status leaves them as they are.
            if (tempJSONObj.getString("Status").equalsIgnoreCase("Success")) {
                // Currency formatting is stripped before display, e.g. "$1,234.50" becomes
                // "1234.50", so the field holds a plain number.
                titleInsuranceFee.setText(tempJSONObj.getString("titlefee").replace("$","").replace(",",""));
                escrowFee.setText(tempJSONObj.getString("escrowfee").replace("$","").replace(",",""));
                // A titlefeeconc of "n/a" (any case) keeps the lender policy fee the user or
                // restore already put there.
                if (!tempJSONObj.getString("titlefeeconc").equalsIgnoreCase("n/a"))
                {
                    lenderPolicyFee.setText(tempJSONObj.getString("titlefeeconc").replace("$","").replace(",",""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are read again on every view creation, so netAdvObj always refers to the instance
     * unparcelled from this fragment's bundle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get the Objects from the fragment arguments
        myObj = getArguments().getParcelable("PropertyInfo");
        // Requires the host activity's layout to contain a view with id viewPager; the Next button
        // advances it.
        netAdvObj = getArguments().getParcelable("NetAdvObj");

        // Get the viewpager from the host activity
        viewPager = getActivity().findViewById(R.id.viewPager);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_seller_information, container, false);

        // Each finder call assumes the layout defines that id; a missing id gives a null field and
        // a crash when it is first used.
        closingDate = (EditText)view.findViewById(R.id.edit_sellerClosingDate);
        salesPrice = (EditText)view.findViewById(R.id.edit_sellerSalesPrice);
        miscCreditBack = (EditText)view.findViewById(R.id.edit_sellerMiscCreditBack);
        firstMortBalance = (EditText)view.findViewById(R.id.edit_seller1stMortBalance);
        firstMortInterest = (EditText)view.findViewById(R.id.edit_seller1stMortInterest);
        secondMortBalance = (EditText)view.findViewById(R.id.edit_seller2ndMortBalance);
        secondMortInterest = (EditText)view.findViewById(R.id.edit_seller2ndMortInterest);
        propertyTaxDue = (EditText)view.findViewById(R.id.edit_PropTaxRate);
        HOAMonthly = (EditText)view.findViewById(R.id.edit_sellerHOAMonthly);
        countyTax = (EditText)view.findViewById(R.id.edit_sellerCountyTax);
        cityTax = (EditText)view.findViewById(R.id.edit_sellerCityTax);
        escrowFee = (EditText)view.findViewById(R.id.edit_sellerEscrowFee);
        titleInsuranceFee = (EditText)view.findViewById(R.id.edit_sellerTitleInsuranceFee);
        lenderPolicyFee = (EditText)view.findViewById(R.id.edit_sellerLenderPolicyFee);
        buyerAgentCommission = (EditText)view.findViewById(R.id.edit_sellerBuyerAgentCommission);
        sellerAgentCommission = (EditText)view.findViewById(R.id.edit_sellerAgentCommission);
        estRecordedDocPages = (EditText)view.findViewById(R.id.edit_sellerEstRecordedDocPages);

        // Kept local because only its click listener needs it.
        Button nextButton = (Button)view.findViewById(R.id.button21);

        // Radio Groups
        taxRate = (RadioGroup)view.findViewById(R.id.radio_taxRate);
        sellerCountyTaxPaidBy = (RadioGroup)view.findViewById(R.id.radio_sellerCountyTaxPaidBy);
        sellerCityTaxPaidBy = (RadioGroup)view.findViewById(R.id.radio_sellerCityTaxPaidBy);
        sellerEscrowPaidBy = (RadioGroup)view.findViewById(R.id.radio_sellerEscorwPaidBy);
        sellerOwnersTitlePolicyPaidBy = (RadioGroup)view.findViewById(R.id.radio_sellerOwnersTitlePolicyPaidBy);
        sellerLendersTitlePolicyPaidBy = (RadioGroup)view.findViewById(R.id.radio_sellerLendersTitlePolicyPaidBy);
        sellerBuyerAgentCommission = (RadioGroup)view.findViewById(R.id.radio_sellerBuyerAgentCommission);
        sellerSellerAgentComission = (RadioGroup)view.findViewById(R.id.radio_SellerSellerAgentCommission);

        // Spinners
        spin_sellPaidThrough = (Spinner)view.findViewById(R.id.spinner_sellerPaidThrough);

        // Opens the mortgage balance calculator, whose result comes back through onActivityResult.
        mortCalc = (Button)view.findViewById(R.id.mortCal);

        mortCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the mortgage balance calculator activity
                Intent mortBalanceCalc = new Intent(getActivity().getApplicationContext(), MortgageBalanceCalcActivity.class);
                // Request code 1 must match the check in onActivityResult.
                startActivityForResult(mortBalanceCalc,1);
            }
        });

        // Attached before the saved values are restored, so restoring a non-empty sale amount
        // below also starts a fetch, and its result can replace the restored escrow, title and
        // lender fees when it arrives.
        salesPrice.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //======================================================================================================================
                // EXECUTE A BACKGROUND TASK THAT FETCHES THE TITLE AND ESCROW COSTS
                //======================================================================================================================
                BackgroundTask task = new BackgroundTask();
                // Every edit, including each typed character, starts a new task and a new network
                // request.
                task.execute();
                //======================================================================================================================
            }
        });

        //==============================================================================================================================
        //==============================================================================================================================
        // Populate the values
        //==============================================================================================================================

        try {
            // Each restore copies a value only when it is neither null nor empty, leaving the
            // layout default otherwise; all restores share one try, so an exception in one stops
            // every later one.
            if (netAdvObj.getClosingDate() != null)
                if (!netAdvObj.getClosingDate().isEmpty())
            {
                closingDate.setText(netAdvObj.getClosingDate());
            }
            if (netAdvObj.getSaleamt() != null)
                if (!netAdvObj.getSaleamt().equals(""))
            {
                salesPrice.setText(netAdvObj.getSaleamt());
            }
            if (netAdvObj.getCreditBack() != null)
                if (!netAdvObj.getCreditBack().equals(""))
            {
                miscCreditBack.setText(netAdvObj.getCreditBack());
            }
            if (netAdvObj.getPayoff1Amt() != null)
                if (!netAdvObj.getPayoff1Amt().equals(""))
            {
                firstMortBalance.setText(netAdvObj.getPayoff1Amt());
            }
            if (netAdvObj.getPayoff1InterestRate() != null)
                if (!netAdvObj.getPayoff1InterestRate().equals(""))
            {
                firstMortInterest.setText(netAdvObj.getPayoff1InterestRate());
            }
            if (netAdvObj.getPayoff2Amt() != null)
                if (!netAdvObj.getPayoff2Amt().equals(""))
            {
                secondMortBalance.setText(netAdvObj.getPayoff2Amt());
            }
            if (netAdvObj.getPayoff2InterestRate() != null)
                if (!netAdvObj.getPayoff2InterestRate().equals(""))
            {
                secondMortInterest.setText(netAdvObj.getPayoff2InterestRate());
            }
            // Unlike the others this text is restored even when empty, and the type getter is
            // assumed non-null.
            if (netAdvObj.getPropTaxDue() != null){
                propertyTaxDue.setText(netAdvObj.getPropTaxDue());

                // Accepts both the word and the numeric code that saveValues writes: "flat" or "0"
                // checks child 0, and any other value, "percent" and "1" included, checks child 1.
                if (netAdvObj.getPropTaxType().equalsIgnoreCase("flat") || netAdvObj.getPropTaxType().equalsIgnoreCase("0"))
                {
                    ((RadioButton)taxRate.getChildAt(0)).setChecked(true);
                }
                else if (netAdvObj.getPropTaxType().equalsIgnoreCase("percent") || netAdvObj.getPropTaxType().equalsIgnoreCase("1"))
                {
                    ((RadioButton)taxRate.getChildAt(1)).setChecked(true);
                }
                else {
                    ((RadioButton)taxRate.getChildAt(1)).setChecked(true);
                }
            }
            if (netAdvObj.getHOADue() != null)
                if (!netAdvObj.getHOADue().equals(""))
            {
                HOAMonthly.setText(netAdvObj.getHOADue());
            }
            if (netAdvObj.getTransferTax() != null)
                if (!netAdvObj.getTransferTax().equals(""))
            {
                countyTax.setText(netAdvObj.getTransferTax());

                // Payer codes map to child indexes: "Buyer"/"0" → 0, "Seller"/"1" → 1, "Split"/"2"
                // → 2; any other value leaves the group as the layout set it.
                if (netAdvObj.getTtaxDiv().equalsIgnoreCase("Buyer") || netAdvObj.getTtaxDiv().equals("0"))
                {
                    ((RadioButton)sellerCountyTaxPaidBy.getChildAt(0)).setChecked(true);
                }
                else if (netAdvObj.getTtaxDiv().equalsIgnoreCase("Seller") || netAdvObj.getTtaxDiv().equals("1"))
                {
                    ((RadioButton)sellerCountyTaxPaidBy.getChildAt(1)).setChecked(true);
                }
                else if (netAdvObj.getTtaxDiv().equalsIgnoreCase("Split") || netAdvObj.getTtaxDiv().equals("2"))
                {
                    ((RadioButton)sellerCountyTaxPaidBy.getChildAt(2)).setChecked(true);
                }
            }
            if (netAdvObj.getTransferTaxCity() != null)
                if (!netAdvObj.getTransferTaxCity().equals(""))
            {
                cityTax.setText(netAdvObj.getTransferTaxCity());
                // The city payer uses the same codes as the county payer above.
                if (netAdvObj.getTtaxDivCity().equalsIgnoreCase("Buyer") || netAdvObj.getTtaxDivCity().equals("0"))
                {
                    ((RadioButton)sellerCityTaxPaidBy.getChildAt(0)).setChecked(true);
                }
                else if (netAdvObj.getTtaxDivCity().equalsIgnoreCase("Seller") || netAdvObj.getTtaxDivCity().equals("1"))
                {
                    ((RadioButton)sellerCityTaxPaidBy.getChildAt(1)).setChecked(true);
                }
                else if (netAdvObj.getTtaxDivCity().equalsIgnoreCase("Split") || netAdvObj.getTtaxDivCity().equals("2"))
                {
                    ((RadioButton)sellerCityTaxPaidBy.getChildAt(2)).setChecked(true);
                }
            }
            if (netAdvObj.getEscrowFee() != null)
                if (!netAdvObj.getEscrowFee().equals(""))
            {
                escrowFee.setText(netAdvObj.getEscrowFee());
            }
            if (netAdvObj.getTitleFee() != null)
                if (!netAdvObj.getTitleFee().equals(""))
            {
                titleInsuranceFee.setText(netAdvObj.getTitleFee());
            }
            if (netAdvObj.getTitleFeeLender() != null)
                if (!netAdvObj.getTitleFeeLender().equals(""))
            {
                lenderPolicyFee.setText(netAdvObj.getTitleFeeLender());
            }
            if (netAdvObj.getBuyAgComm() != null)
                if (!netAdvObj.getBuyAgComm().equals(""))
            {
                buyerAgentCommission.setText(netAdvObj.getBuyAgComm());
                // Only "percent" (any case) selects child 0; every other value, including "flat",
                // selects child 1, matching how saveValues writes the type back.
                if (netAdvObj.getBuyAgType().equalsIgnoreCase("percent"))
                {
                    ((RadioButton)sellerBuyerAgentCommission.getChildAt(0)).setChecked(true);
                }
                else {
                    ((RadioButton)sellerBuyerAgentCommission.getChildAt(1)).setChecked(true);
                }
            }
            if (netAdvObj.getSellAgComm() != null)
                if (!netAdvObj.getSellAgComm().equals(""))
            {
                sellerAgentCommission.setText(netAdvObj.getSellAgComm());
                if (netAdvObj.getSellAgType().equalsIgnoreCase("percent"))
                {
                    ((RadioButton)sellerSellerAgentComission.getChildAt(0)).setChecked(true);
                }
                else {
                    ((RadioButton)sellerSellerAgentComission.getChildAt(1)).setChecked(true);
                }
            }
            if (netAdvObj.getDocPages() != null)
                if (!netAdvObj.getDocPages().equals(""))
            {
                estRecordedDocPages.setText(netAdvObj.getDocPages());
            }
            // Owner's title policy payer, restored with the same buyer/seller/split to index 0/1/2
            // mapping as the transfer taxes.
            if (netAdvObj.getTitleDiv() != null)
                if (!netAdvObj.getTitleDiv().equals(""))
            {
                if (netAdvObj.getTitleDiv().equalsIgnoreCase("buyer") || netAdvObj.getTitleDiv().equals("0"))
                {
                    ((RadioButton)sellerOwnersTitlePolicyPaidBy.getChildAt(0)).setChecked(true);
                }
                else if (netAdvObj.getTitleDiv().equalsIgnoreCase("seller") || netAdvObj.getTitleDiv().equals("1"))
                {
                    ((RadioButton)sellerOwnersTitlePolicyPaidBy.getChildAt(1)).setChecked(true);
                }
                else if (netAdvObj.getTitleDiv().equalsIgnoreCase("split") || netAdvObj.getTitleDiv().equals("2"))
                {
                    ((RadioButton)sellerOwnersTitlePolicyPaidBy.getChildAt(2)).setChecked(true);
                }
            }
            if (netAdvObj.getTitleDivLender() != null)
                if (!netAdvObj.getTitleDivLender().equals(""))
            {
                if (netAdvObj.getTitleDivLender().equalsIgnoreCase("buyer") || netAdvObj.getTitleDivLender().equals("0"))
                {
                    ((RadioButton)sellerLendersTitlePolicyPaidBy.getChildAt(0)).setChecked(true);
                }
                else if (netAdvObj.getTitleDivLender().equalsIgnoreCase("seller") || netAdvObj.getTitleDivLender().equals("1"))
                {
                    ((RadioButton)sellerLendersTitlePolicyPaidBy.getChildAt(1)).setChecked(true);
                }
                else if (netAdvObj.getTitleDivLender().equalsIgnoreCase("split") || netAdvObj.getTitleDivLender().equals("2"))
                {
                    ((RadioButton)sellerLendersTitlePolicyPaidBy.getChildAt(2)).setChecked(true);
                }
            }
            if (netAdvObj.getEscrowDiv() != null)
                if (!netAdvObj.getEscrowDiv().equals(""))
            {
                if (netAdvObj.getEscrowDiv().equalsIgnoreCase("buyer") || netAdvObj.getEscrowDiv().equals("0"))
                {
                    ((RadioButton)sellerEscrowPaidBy.getChildAt(0)).setChecked(true);
                }
                else if (netAdvObj.getEscrowDiv().equalsIgnoreCase("seller") || netAdvObj.getEscrowDiv().equals("1"))
                {
                    ((RadioButton)sellerEscrowPaidBy.getChildAt(1)).setChecked(true);
                }
                else if (netAdvObj.getEscrowDiv().equalsIgnoreCase("split") || netAdvObj.getEscrowDiv().equals("2"))
                {
                    ((RadioButton)sellerEscrowPaidBy.getChildAt(2)).setChecked(true);
                }
            }

        }
        catch (Exception e){
            // A failure here is only logged; the view is still returned, with fields restored up
            // to the failing one.
            e.printStackTrace();
        }

        //==============================================================================================================================
        //==============================================================================================================================

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added; the date picker gets month - 1 back.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);

        // Spinner Adapter Array
        spinnerArray =  new ArrayList<>();
        // For current year Y the four choices are 12/31/(Y-1), 12/31/Y, 6/30/Y and 6/30/(Y+1), at
        // positions 0 to 3, which the paid-through codes below map onto.
        spinnerArray.add("12/31/" +  (year-1));
        spinnerArray.add("12/31/" + year);
        spinnerArray.add("6/30/"+ year);
        spinnerArray.add("6/30/" + (year + 1));



        //Adapter for Spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.net_advantage_spinner, spinnerArray);
        // The closed spinner uses the app's own layout while the drop-down uses the platform's
        // standard item layout.
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Paid-through spinner
        spin_sellPaidThrough.setAdapter(spinnerArrayAdapter);


        // A saved code that is null or empty falls to the default branch, and is also written back
        // into netAdvObj there.
        if (netAdvObj.getPropTaxPaid() != null && !netAdvObj.getPropTaxPaid().equalsIgnoreCase(""))
        {
            // Codes map to positions: firstprev → 0, first → 1, second → 2, secondnext → 3, the
            // same table saveValues uses; an unknown code changes nothing, so the adapter's first
            // item stays selected.
            switch (netAdvObj.getPropTaxPaid())
            {
                case "firstprev":
                    spin_sellPaidThrough.setSelection(0);
                    break;
                case "first":
                    spin_sellPaidThrough.setSelection(1);
                    break;
                case "second":
                    spin_sellPaidThrough.setSelection(2);
                    break;
                case "secondnext":
                    spin_sellPaidThrough.setSelection(3);
                    break;
            }
        } else
        {
            // Default is firstprev at position 0; with the one-based month, January keeps it and
            // February to December switch to second at position 2.
            netAdvObj.setPropTaxPaid("firstprev");
            spin_sellPaidThrough.setSelection(0);
            if (month > 1)
            {
                netAdvObj.setPropTaxPaid("second");
                spin_sellPaidThrough.setSelection(2);
            }
            else if (month > 10){
                netAdvObj.setPropTaxPaid("first");
                spin_sellPaidThrough.setSelection(1);
            }

        }

        // The dialog expects a zero-based month
        final DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            // The picker's month m is zero-based, so m + 1 is shown; e.g. m = 2, d = 5 displays
            // "3/5/" followed by the year, without zero padding.
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                closingDate.setText((m + 1) + "/" + d + "/" + y);
            }
        }, year, month - 1, day);

        // The dialog is built once with today's date and reused, so it opens on the last date
        // picked in this view, not on the date in the field.
        closingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd.show();
            }
        });

        // Same order as when the page is hidden: copy the views into netAdvObj, persist the
        // report, then move to the next page.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save everything to the NetAdvantage Object
                saveValues();
                netAdvObj.saveReport();
                // Move to the next page
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

            }
        });

        return view;
    }


    /**
     * Reads every view into netAdvObj: text fields as typed, radio groups as the checked child's
     * index written as a string, and the spinner and commission groups as word codes.
     */
    private void saveValues() {

        // Index lookup goes checked id → view → position; with nothing checked the id is -1, no
        // view is found and the index, and so the saved code, becomes -1.
        int radioID = taxRate.getCheckedRadioButtonId();
        View radioTaxButton = taxRate.findViewById(radioID);
        int taxRateID = taxRate.indexOfChild(radioTaxButton);

        radioID = sellerOwnersTitlePolicyPaidBy.getCheckedRadioButtonId();
        View radioTitlePolicySellerPaidButton = sellerOwnersTitlePolicyPaidBy.findViewById(radioID);
        int radioTitlePolicySellerPaidButtonID = sellerOwnersTitlePolicyPaidBy.indexOfChild(radioTitlePolicySellerPaidButton);

        radioID = sellerLendersTitlePolicyPaidBy.getCheckedRadioButtonId();
        View radioTitleLoanPolicySellerPaidButton = sellerLendersTitlePolicyPaidBy.findViewById(radioID);
        int radioTitleLoanPolicySellerPaidButtonID = sellerLendersTitlePolicyPaidBy.indexOfChild(radioTitleLoanPolicySellerPaidButton);

        radioID = sellerCountyTaxPaidBy.getCheckedRadioButtonId();
        View radioCountyTaxPaidText = sellerCountyTaxPaidBy.findViewById(radioID);
        int radioCountyTaxPaidID = sellerCountyTaxPaidBy.indexOfChild(radioCountyTaxPaidText);

        radioID = sellerEscrowPaidBy.getCheckedRadioButtonId();
        View radioEscrowPaidText = sellerEscrowPaidBy.findViewById(radioID);
        int radioEscrowPaidID = sellerEscrowPaidBy.indexOfChild(radioEscrowPaidText);

        radioID = sellerCityTaxPaidBy.getCheckedRadioButtonId();
        View radioCityTaxPaidText = sellerCityTaxPaidBy.findViewById(radioID);
        int radioCityTaxPaidID = sellerCityTaxPaidBy.indexOfChild(radioCityTaxPaidText);

        radioID = sellerBuyerAgentCommission.getCheckedRadioButtonId();
        View radioBuyerAgentCommissionText = sellerBuyerAgentCommission.findViewById(radioID);
        int radioBuyerAgentCommissionPaidID = sellerBuyerAgentCommission.indexOfChild(radioBuyerAgentCommissionText);

        radioID = sellerSellerAgentComission.getCheckedRadioButtonId();
        View radioSellerAgentCommissionText = sellerSellerAgentComission.findViewById(radioID);
        int radioSellerAgentCommissionPaidID = sellerSellerAgentComission.indexOfChild(radioSellerAgentCommissionText);

        // Save all information into the Net Advantage Object
        netAdvObj.setClosingDate(closingDate.getText().toString());
        // Text is copied as entered, so empty fields store empty strings, which the restore logic
        // then skips.
        netAdvObj.setSaleamt(salesPrice.getText().toString());
        netAdvObj.setCreditBack(miscCreditBack.getText().toString());
        netAdvObj.setPayoff1Amt(firstMortBalance.getText().toString());
        netAdvObj.setPayoff1InterestRate(firstMortInterest.getText().toString());
        netAdvObj.setPayoff2Amt(secondMortBalance.getText().toString());
        netAdvObj.setPayoff2InterestRate(secondMortInterest.getText().toString());
        netAdvObj.setPropTaxDue(propertyTaxDue.getText().toString());
        netAdvObj.setHOADue(HOAMonthly.getText().toString());
        netAdvObj.setEscrowFee(escrowFee.getText().toString());
        netAdvObj.setDocPages(estRecordedDocPages.getText().toString());
        netAdvObj.setSellAgComm(sellerAgentCommission.getText().toString());
        netAdvObj.setBuyAgComm(buyerAgentCommission.getText().toString());
        netAdvObj.setTitleFeeLender(lenderPolicyFee.getText().toString());
        netAdvObj.setTitleFee(titleInsuranceFee.getText().toString());

        // Payer codes are saved as numeric strings "0", "1" or "2", which the restore code accepts
        // alongside the buyer, seller and split words.
        netAdvObj.setEscrowDiv(Integer.toString(radioEscrowPaidID));
        netAdvObj.setTransferTax(countyTax.getText().toString());
        netAdvObj.setTransferTaxCity(cityTax.getText().toString());
        netAdvObj.setTtaxDivCity(Integer.toString(radioCityTaxPaidID));
        netAdvObj.setTtaxDiv(Integer.toString(radioCountyTaxPaidID));
        netAdvObj.setTitleDivLender(Integer.toString(radioTitleLoanPolicySellerPaidButtonID));
        netAdvObj.setTitleDiv(Integer.toString(radioTitlePolicySellerPaidButtonID));
        // Saved as "0" or "1"; on restore "0" checks the first button and anything else the
        // second.
        netAdvObj.setPropTaxType(Integer.toString(taxRateID));

        // Reverse of the restore switch: positions 0 to 3 become firstprev, first, second and
        // secondnext; any other position leaves the previous code in place.
        if (spin_sellPaidThrough.getSelectedItemPosition() == 0 )
        {
            netAdvObj.setPropTaxPaid("firstprev");
        }
        else if (spin_sellPaidThrough.getSelectedItemPosition() == 1) {
            netAdvObj.setPropTaxPaid("first");
        }
        else if (spin_sellPaidThrough.getSelectedItemPosition() == 2) {
            netAdvObj.setPropTaxPaid("second");
        }
        else if (spin_sellPaidThrough.getSelectedItemPosition() == 3) {
            netAdvObj.setPropTaxPaid("secondnext");
        }

        // Index 0 is stored as "percent" and every other index, including -1 when nothing is
        // checked, as "flat".
        if (radioBuyerAgentCommissionPaidID == 0)
        {
            netAdvObj.setBuyAgType("percent");
        }
        else {
            netAdvObj.setBuyAgType("flat");
        }

        if (radioSellerAgentCommissionPaidID == 0)
        {
            netAdvObj.setSellAgType("percent");
        }
        else {
            netAdvObj.setSellAgType("flat");
        }
    }

    /**
     * Forwards to the host activity only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onSellerFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching throws immediately rather than
        // failing later when the listener is used.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dropping the reference keeps the fragment from calling into an activity it is no longer
     * attached to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result of the mortgage calculator started with request code 1 is handled, and
        // only when it finished with RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The calculator must return both "balance" and "interestRate" string extras; they
                // replace the first mortgage balance and rate, which saveValues will later store.
                firstMortBalance.setText( data.getStringExtra("balance"));
                firstMortInterest.setText( data.getStringExtra("interestRate").toString());
            }
        }
    }

    /**
     * Implemented by the host activity, as onAttach enforces; it receives the Uri passed to
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onSellerFragmentInteraction(Uri uri);
    }
}
