/*
 * Shows and edits the buyer-side inputs of a closing-cost report held in a shared
 * NetAdvantageObject, as one page of the activity's ViewPager. When the view is created,
 * LoadObject posts to a remote endpoint, copies the returned JSON into netAdvObj and then calls
 * setValues, which fills the widgets and installs their listeners and spinner adapters. Later
 * edits to the sales price or loan amount start a BackgroundTask whose reply fills the title and
 * escrow fee fields through functionToExecute. saveValues copies the form back into netAdvObj and
 * saves the report when Continue is pressed or the page is hidden. The host activity must
 * implement OnFragmentInteractionListener.
 */
package com.ralberex.ryann.equitytitle;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class BuyerInformationFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores the two parcelables; onCreateView reads them back
     * with the same keys.
     */
    private static final String ARG_PARAM1 = "PropertyInfo";
    private static final String ARG_PARAM2 = "NetAdvObj";

    /**
     * Form fields bound in onCreateView. saveValues copies their text into netAdvObj unparsed,
     * except loanTerm, which is turned into an int.
     */
    private EditText closingDate, loanEstimate, loanInterestRate, loanOrigFees, miscCreditBack, propertyTaxRate, escrowFee, titleInsuranceFee, lenderPolicyFee, estRecordedDocpages, HOAMonthly, countyTax, salesPrice, downPayment, loanTerm;
    /**
     * The five paid-by spinners share one Buyer/Seller/Split/None adapter; the paid-through and
     * loan-type spinners each get their own list in setValues.
     */
    private Spinner spinnerLendersTitle, spinnerOwnersTitle, spinnerCityTax, spinnerCountyTax, spinnerEscrowPaid, spin_buyerPaidThrough, spin_loanType;
    private SwitchCompat swDownPaymentType, swTaxRate, swLoanFees;
    /**
     * Found in the activity's layout rather than in this fragment's view; Continue moves it
     * forward one page.
     */
    private ViewPager viewPager;
    private String newReport;
    private NetAdvantageObject netAdvObj;
    private List<String> paidBy, loanTypeArray;
    /**
     * Today's date, filled in by setValues; month is 1-based (Calendar.MONTH + 1), so January is
     * 1.
     */
    private int year, month, day;
    private List<String> spinnerArray;
    /**
     * Replaced by each new BackgroundTask's constructor, and functionToExecute reads its reply
     * from whichever instance this field holds at that moment.
     */
    protected APIPost getAutoCosts;
    private LoadObject load;

    private OnFragmentInteractionListener mListener;
    private PropertyInformationValues myObj;

    public BuyerInformationFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with both objects as arguments; onCreateView reads both entries, so the
     * fragment needs arguments set this way.
     */
    public static final BuyerInformationFragment newInstance(PropertyInformationValues sentObj, NetAdvantageObject netObj) {
        BuyerInformationFragment fragment = new BuyerInformationFragment();
        Bundle args = new Bundle(2);
        args.putParcelable(ARG_PARAM1, sentObj);
        args.putParcelable(ARG_PARAM2, netObj);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The ViewPager calls this as pages change. Nothing runs unless the fragment's view is
     * currently shown; on losing visibility the form is saved, and netAdvObj.saveReport still runs
     * even when saveValues returned early because loading had not finished.
     */
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        if (this.isVisible())
        {
            if(!visible)
            {
                Log.d("Buyer Information","Not visible anymore.");
                saveValues();
                netAdvObj.saveReport();
            }
            else {
                Log.d("loantype", netAdvObj.getLoanType().toString());
            }
        }
    }

    /**
     * Runs on the main thread from BackgroundTask.onPostExecute. On a case-insensitive "Success"
     * status, "$" and "," are removed, so "$1,234.50" becomes "1234.50" before it fills a field.
     * These fields have no watchers, so filling them starts no further request.
     */
    private void functionToExecute(){
        JSONObject jsonObject = getAutoCosts.getJSON();

        try {
            String result = jsonObject.getString("Status");
            if (result.equalsIgnoreCase("Success")) {
                titleInsuranceFee.setText(jsonObject.getString("titlefee").replace("$","").replace(",",""));
                escrowFee.setText(jsonObject.getString("escrowfee").replace("$","").replace(",",""));
                // The lender policy fee is only replaced when the reply holds a real value; "n/a"
                // in any case leaves the field as it was.
                if (!jsonObject.getString("titlefeeconc").equalsIgnoreCase("n/a")){
                    Log.d("jChanged: ",jsonObject.getString("titlefeeconc"));
                    lenderPolicyFee.setText(jsonObject.getString("titlefeeconc").replace("$","").replace(",",""));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("TakeAttendance", String.valueOf(jsonObject));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Button btnContinue;
        View view;
        // Both arguments come from newInstance; netAdvObj is the object every method below reads
        // and writes.
        myObj = getArguments().getParcelable(ARG_PARAM1);
        netAdvObj = getArguments().getParcelable(ARG_PARAM2);
        // Inflate the layout for this fragment
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        view = inflater.inflate(R.layout.fragment_buyer_information, container, false);
        closingDate = (EditText) view.findViewById(R.id.edit_buyerClosingDate);
        loanEstimate = (EditText) view.findViewById(R.id.edit_loanEstimate);
        loanInterestRate = (EditText) view.findViewById(R.id.edit_interestRate);
        loanOrigFees = (EditText) view.findViewById(R.id.edit_origFees);
        miscCreditBack = (EditText) view.findViewById(R.id.edit_creditBack);
        propertyTaxRate = (EditText) view.findViewById(R.id.edit_propertyTaxRate);
        HOAMonthly = (EditText) view.findViewById(R.id.edit_hoaMonthly);
        countyTax = (EditText) view.findViewById(R.id.edit_countyTax);
        escrowFee = (EditText) view.findViewById(R.id.edit_escrowFee);
        salesPrice = (EditText) view.findViewById(R.id.edit_buyerSalesPrice);
        downPayment = (EditText) view.findViewById(R.id.edit_buyerDownPayment);
        titleInsuranceFee = (EditText) view.findViewById(R.id.edit_insuranceFee);
        lenderPolicyFee = (EditText) view.findViewById(R.id.edit_policyFee);
        estRecordedDocpages = (EditText) view.findViewById(R.id.edit_numRecordedDocs);
        swDownPaymentType = (SwitchCompat) view.findViewById(R.id.sw_downpayment);
        swLoanFees = (SwitchCompat) view.findViewById(R.id.swOrigFee);
        swTaxRate = view.findViewById(R.id.switch_prop_tax);
        spinnerCountyTax = view.findViewById(R.id.spinner_taxpaidby);
        spinnerCityTax = view.findViewById(R.id.spinner_citytaxpaidby);
        spinnerEscrowPaid = view.findViewById(R.id.spinner_escrowPaidBy);
        spinnerOwnersTitle = view.findViewById(R.id.spinner_Owners);
        spinnerLendersTitle = view.findViewById(R.id.spinner_OTPPayidby);
        btnContinue = view.findViewById(R.id.btn_continue);
        spin_buyerPaidThrough = view.findViewById(R.id.spinner_buyerPaidThrough);
        spin_loanType = view.findViewById(R.id.spinner_loanType);
        loanTerm = view.findViewById(R.id.edit_loanTerm);
        // setValues runs only when this load finishes, so until then the fields are empty and the
        // spinners have no adapters or listeners.
        load = new LoadObject(getContext());
        load.execute();

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before the page changes keeps netAdvObj current for the pages that
                // follow.
                saveValues();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        return view;
    }
    /**
     * Copies every widget into netAdvObj and saves the report. Until setValues has installed the
     * spinner adapters the load is still running and the form is empty, so nothing is copied or
     * saved.
     */
    private void saveValues() {
        if (spin_loanType.getAdapter() == null) {
            return;
        }
        // Stores "Flat" with a capital F; setValues compares the down payment type without regard
        // to case, so it still restores the switch.
        if (swDownPaymentType.isChecked()) {
            netAdvObj.setDownPaymentType("Flat");
        } else {
            netAdvObj.setDownPaymentType("percent");
        }
        // Writes "Flat" or "percent"; the switch listener in setValues writes "Flat" or "Points"
        // instead, and setValues turns the switch on only for the exact text "Flat".
        if (swLoanFees.isChecked()) {
            netAdvObj.setLoanFeeType("Flat");
        } else {
            netAdvObj.setLoanFeeType("percent");
        }

        // "prorateannual" is the exact text setValues looks for to turn the tax switch back on.
        if (swTaxRate.isChecked()) {
            netAdvObj.setPropTaxType("prorateannual");
        } else {
            netAdvObj.setPropTaxType("percent");
        }

        // Each paid-by spinner saves its label (Buyer, Seller, Split or None); setValues also
        // accepts the index strings "0" to "2" when restoring.
        String countyTaxPaidBy = spinnerCountyTax.getSelectedItem().toString();
        netAdvObj.setTtaxDiv(countyTaxPaidBy);
        String cityTaxPaidBy = spinnerCityTax.getSelectedItem().toString();
        netAdvObj.setTtaxDivCity(cityTaxPaidBy);
        String escrowPaidBy = spinnerEscrowPaid.getSelectedItem().toString();
        netAdvObj.setEscrowDiv(escrowPaidBy);
        String ownersTitlePaidBy = spinnerOwnersTitle.getSelectedItem().toString();
        netAdvObj.setTitleDiv(ownersTitlePaidBy);
        String lendersTitlePaidBy = spinnerLendersTitle.getSelectedItem().toString();
        netAdvObj.setTitleDivLender(lendersTitlePaidBy);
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
        // An empty term leaves the stored term untouched. Integer.parseInt throws
        // NumberFormatException on text such as "30.5", and nothing here catches it.
        if(!loanTerm.getText().toString().equals("")){
        netAdvObj.setLoanTerm(Integer.parseInt(loanTerm.getText().toString()));
        }
        String selectedLoanType = spin_loanType.getSelectedItem().toString();
        netAdvObj.setLoanType(selectedLoanType);

        // Positions follow the list built in setValues: 12/31 of last year, 12/31 of this year,
        // 6/30 of this year and 6/30 of next year map to firstprev, first, second and secondnext.
        if (spin_buyerPaidThrough.getSelectedItemPosition() == 0) {
            netAdvObj.setPropTaxPaid("firstprev");
        } else if (spin_buyerPaidThrough.getSelectedItemPosition() == 1) {
            netAdvObj.setPropTaxPaid("first");
        } else if (spin_buyerPaidThrough.getSelectedItemPosition() == 2) {
            netAdvObj.setPropTaxPaid("second");
        } else if (spin_buyerPaidThrough.getSelectedItemPosition() == 3) {
            netAdvObj.setPropTaxPaid("secondnext");
        }

        Log.d("save type: ", netAdvObj.getDownPaymentType());
        netAdvObj.saveReport();
    }

    /**
     * Called once the load finishes. Each field is filled only when netAdvObj holds a non-empty
     * value, so the layout defaults stay otherwise. Every switch is restored before its listener
     * is attached, and the text fields are filled before their watchers are added, so restoring
     * neither rewrites netAdvObj nor starts a fee request.
     */
    private void setValues(){
        if (netAdvObj.getClosingDate()!= null && !netAdvObj.getClosingDate().equals("")) {
            closingDate.setText(netAdvObj.getClosingDate());
        }
        if (netAdvObj.getLoanAmt() != null && !netAdvObj.getLoanAmt().equals("")) {
            loanEstimate.setText(netAdvObj.getLoanAmt());
        }
        if (netAdvObj.getInterestRate() != null && !netAdvObj.getInterestRate().equals("")) {
            loanInterestRate.setText(netAdvObj.getInterestRate());
        }
        if (netAdvObj.getSaleamt() != null && !netAdvObj.getSaleamt().equals("")) {
            salesPrice.setText(netAdvObj.getSaleamt());
        }
        if (netAdvObj.getDownPayment() != null && !netAdvObj.getDownPayment().equals("")) {
            downPayment.setText(netAdvObj.getDownPayment());
        }
        downPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only when text is typed over the lone "0": the setText("") below comes back
                // here with nothing to add and stops.
                if (downPayment.getText().toString().equals("0") && after > 0) {
                    downPayment.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the loan amount on every keystroke in the down payment field. An
                // empty price or down payment counts as 0.
                Double price;
                Double zero = 0.0;
                Double down;
                Double flatLoan;
                Double downAmount;
                Double percentLoan;
                if (salesPrice.getText().toString() != null && !salesPrice.getText().toString().equals("")) {
                    price = Double.valueOf(salesPrice.getText().toString());
                } else {
                    price = zero;
                }
                if (!downPayment.getText().toString().equals("")) {
                    down = Double.valueOf(downPayment.getText().toString());
                } else {
                    down = zero;
                }

                // A value above 100 is read as a dollar amount and one below 100 as a percent;
                // exactly 100 leaves the switch as it is. Flipping the switch also runs its own
                // listener, and the code below then computes again in double.
                if (down > 100 && !swDownPaymentType.isChecked()) {
                    swDownPaymentType.setChecked(true);
                }

                if (down < 100 && swDownPaymentType.isChecked()) {
                    swDownPaymentType.setChecked(false);
                }

                // Flat example: price 300000 and down 150 give a loan of 299850.0. Setting
                // loanEstimate fires its watcher, so each keystroke here also starts a fee
                // request.
                if (swDownPaymentType.isChecked()) {
                    netAdvObj.setDownPaymentType("flat");
                    flatLoan = price - down;
                    loanEstimate.setText(String.valueOf(flatLoan));
                    netAdvObj.setDownPayment(loanEstimate.getText().toString());

                } else {
                    // Percent example: price 300000 and down 20 give downAmount 60000 and a loan
                    // of 240000.0.
                    netAdvObj.setDownPaymentType("percent");
                    downAmount = price * down / 100;
                    percentLoan = price - downAmount;
                    loanEstimate.setText(String.valueOf(percentLoan));
                    netAdvObj.setDownPayment(loanEstimate.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The case-insensitive check accepts both "flat" and the "Flat" written by saveValues.
        // With no stored type the form starts in percent mode with a down payment of "0".
        if (netAdvObj.getDownPaymentType() != null && !netAdvObj.getDownPaymentType().equals("")) {
            if (netAdvObj.getDownPaymentType().equalsIgnoreCase("flat")) {
                swDownPaymentType.setChecked(true);
            } else {
                swDownPaymentType.setChecked(false);
            }
        } else {
            swDownPaymentType.setChecked(false);
            netAdvObj.setDownPaymentType("percent");
         Log.d("type: ", netAdvObj.getDownPaymentType());
            netAdvObj.setDownPayment("0");
        }
        // Recomputes the loan like the downPayment watcher, but in float; an empty field counts as 0
        // there too. A float carries about 7 significant digits, so large prices can lose cents.
        // Results of 10^7 and above also print in scientific notation, for example "1.2345678E7".
        swDownPaymentType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Float loan;
                Float price = salesPrice.getText().toString().equals("") ? 0f : Float.valueOf(salesPrice.getText().toString());
                Float down = downPayment.getText().toString().equals("") ? 0f : Float.valueOf(downPayment.getText().toString());
                if (isChecked) {
                    netAdvObj.setDownPaymentType("flat");
                    loan = price - down;
                    loanEstimate.setText(String.valueOf(loan));
                    netAdvObj.setDownPayment(loanEstimate.getText().toString());

                } else {
                    netAdvObj.setDownPaymentType("percent");
                    // Percent example: price 200000 and down 10 give 20000 first, then a loan of
                    // 180000.0.
                    loan = (price * down) / 100;
                    loan = price - loan;
                    loanEstimate.setText(String.valueOf(loan));
                    netAdvObj.setDownPayment(loanEstimate.getText().toString());
                }
            }
        });

        // Runs only when a loan fee is stored. "points" turns the switch off and "flat" turns it
        // on, ignoring case; any other type leaves the switch unchanged here.
        if (netAdvObj.getLoanFee() != null && !netAdvObj.getLoanFee().equals("")) {
            loanOrigFees.setText(netAdvObj.getLoanFee());
            if (netAdvObj.getLoanFeeType().equalsIgnoreCase("points")) {
                swLoanFees.setChecked(false);
            } else if (netAdvObj.getLoanFeeType().equalsIgnoreCase("flat")) {
                swLoanFees.setChecked(true);
            }
        }

        if (netAdvObj.getCreditBack() != null && !netAdvObj.getCreditBack().equals("")) {
            miscCreditBack.setText(netAdvObj.getCreditBack());
        }
        // With a stored tax amount, "flat" turns the tax switch off and any other non-null type
        // turns it on; the later check on the exact text "prorateannual" sets the final state.
        if (netAdvObj.getPropTaxDue() != null && !netAdvObj.getPropTaxDue().equals("")) {
            propertyTaxRate.setText(netAdvObj.getPropTaxDue());
            if (netAdvObj.getPropTaxType() != null) {
                if (netAdvObj.getPropTaxType().equalsIgnoreCase("flat")) {
                    swTaxRate.setChecked(false);
                } else {
                    swTaxRate.setChecked(true);
                }
            }
        }

        if (netAdvObj.getPropTaxDue() != null && !netAdvObj.getPropTaxDue().equals("")) {
            propertyTaxRate.setText(netAdvObj.getPropTaxDue());
        }
        if (netAdvObj.getHOADue() != null && !netAdvObj.getHOADue().equals("")) {
            HOAMonthly.setText(netAdvObj.getHOADue());
        }
        if (netAdvObj.getTransferTax() != null && !netAdvObj.getTransferTax().equals("")) {
            countyTax.setText(netAdvObj.getTransferTax());
        }
        if (netAdvObj.getEscrowFee() != null && !netAdvObj.getEscrowFee().equals("")) {
            escrowFee.setText(netAdvObj.getEscrowFee());
        }
        if (netAdvObj.getTitleFee() != null && !netAdvObj.getTitleFee().equals("")) {
            titleInsuranceFee.setText(netAdvObj.getTitleFee());
        }
        if (netAdvObj.getTitleFeeLender() != null && !netAdvObj.getTitleFeeLender().equals("")) {
            lenderPolicyFee.setText(netAdvObj.getTitleFeeLender());
        }
        if (netAdvObj.getDocPages() != null && !netAdvObj.getDocPages().equals("")) {
            estRecordedDocpages.setText(netAdvObj.getDocPages());
        }

        // Runs after the block above and decides the final switch state whenever a type is stored:
        // only the exact text "Flat" turns it on, so "flat" or "Points" leave it off.
        if (netAdvObj.getLoanFeeType() != null) {
            if (netAdvObj.getLoanFeeType().equals("Flat")) {
                swLoanFees.setChecked(true);
            } else {
                swLoanFees.setChecked(false);
            }
        }
        // Attached only after restoring, so the setChecked calls above don't write a type back
        // into netAdvObj.
        swLoanFees.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    netAdvObj.setLoanFeeType("Flat");
                } else {
                    netAdvObj.setLoanFeeType("Points");
                }
            }
        });
        // Only the exact text "prorateannual" turns the switch on; "percent", "flat" or anything
        // else non-null turns it off.
        if (netAdvObj.getPropTaxType() != null) {
            if (netAdvObj.getPropTaxType().equals("prorateannual")) {
                swTaxRate.setChecked(true);
            } else {
                swTaxRate.setChecked(false);
            }
        }
        swTaxRate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    netAdvObj.setPropTaxType("prorateannual");
                } else {
                    netAdvObj.setPropTaxType("percent");
                }
            }
        });

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);

        // In year Y the list reads 12/31/(Y-1), 12/31/Y, 6/30/Y and 6/30/(Y+1). saveValues turns
        // these positions into the stored codes.
        spinnerArray = new ArrayList<String>();
        spinnerArray.add("12/31/" + String.valueOf(year - 1));
        spinnerArray.add("12/31/" + String.valueOf(year));
        spinnerArray.add("6/30/" + String.valueOf(year));
        spinnerArray.add("6/30/" + String.valueOf(year + 1));
        ArrayAdapter<String> paidThroughAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.net_advantage_spinner, spinnerArray);
        paidThroughAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // SRC_ATOP tints the spinner background black while keeping its shape.
        spin_buyerPaidThrough.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spin_buyerPaidThrough.setAdapter(paidThroughAdapter);


        if (netAdvObj.getPropTaxPaid() != null && !netAdvObj.getPropTaxPaid().equalsIgnoreCase(""))
        {

            // An unrecognised stored code matches no case, so the spinner keeps position 0 and
            // netAdvObj keeps its value until saveValues overwrites it.
            switch (netAdvObj.getPropTaxPaid()) {
                case "firstprev":
                    spin_buyerPaidThrough.setSelection(0);
                    break;
                case "first":
                    spin_buyerPaidThrough.setSelection(1);
                    break;
                case "second":
                    spin_buyerPaidThrough.setSelection(2);
                    break;
                case "secondnext":
                    spin_buyerPaidThrough.setSelection(3);
                    break;
            }
        }
        else{
            // With nothing stored, the default is firstprev. From February on (month > 1) it
            // becomes second at position 2, so only January keeps firstprev.
            netAdvObj.setPropTaxPaid("firstprev");
            spin_buyerPaidThrough.setSelection(0);
            if (month > 1) {
                netAdvObj.setPropTaxPaid("second");
                spin_buyerPaidThrough.setSelection(2);
            } else if (month > 10) {
                netAdvObj.setPropTaxPaid("first");
                spin_buyerPaidThrough.setSelection(1);
            }
        }

        // The order here must match the positions used in the switch below, and the label "FHA"
        // must match the check in the selection listener.
        loanTypeArray = new ArrayList<String>();
        loanTypeArray.add("Conv");
        loanTypeArray.add("VA");
        loanTypeArray.add("FHA");
        ArrayAdapter<String> loanTypeAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.net_advantage_spinner, loanTypeArray);
        loanTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_loanType.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spin_loanType.setAdapter(loanTypeAdapter);

        // An unknown or missing type leaves Conv at position 0 on screen, and saveValues will then
        // store "Conv".
        if(netAdvObj.getLoanType() != null){
            switch (netAdvObj.getLoanType()) {
                case "Conv":
                    spin_loanType.setSelection(0);
                    break;
                case "VA":
                    spin_loanType.setSelection(1);
                    break;
                case "FHA":
                    spin_loanType.setSelection(2);
                    break;
            }
        }

        // The spinner reports its first selection once it has been laid out, so this can run as
        // soon as the form appears, not only when the user picks a type.
        spin_loanType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("dp:",downPayment.getText().toString());
                // Fills in a 3.5 percent down payment only when the field is empty, so a value
                // already entered is kept. Setting the text runs the down payment watcher, which
                // recomputes the loan amount.
                if(spin_loanType.getSelectedItem().toString().equals("FHA") && downPayment.getText().toString().equals("")){
                    downPayment.setText("3.5");
                    netAdvObj.setDownPayment("3.5");
                    netAdvObj.setDownPaymentType("percent");
                    swDownPaymentType.setChecked(false);
                    netAdvObj.setLoanType("FHA");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Positions 0 to 3 are Buyer, Seller, Split and None; all five paid-by spinners below use
        // this one adapter.
        paidBy = new ArrayList<String>();
        paidBy.add("Buyer");
        paidBy.add("Seller");
        paidBy.add("Split");
        paidBy.add("None");
        ArrayAdapter<String> paidByAdapter = new ArrayAdapter<String>(this.getContext(), R.layout.net_advantage_spinner, paidBy);
        paidByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountyTax.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spinnerCountyTax.setAdapter(paidByAdapter);

        // Accepts either a label or an index string, so "Seller" and "1" both select position 1;
        // any other text, "None" included, selects None. A null value throws NullPointerException,
        // since a String switch does not accept null.
        switch (netAdvObj.getTtaxDiv()) {
            case "Buyer":
                spinnerCountyTax.setSelection(0);
                break;
            case "Seller":
                spinnerCountyTax.setSelection(1);
                break;
            case "Split":
                spinnerCountyTax.setSelection(2);
                break;
            case "0":
                spinnerCountyTax.setSelection(0);
                break;
            case "1":
                spinnerCountyTax.setSelection(1);
                break;
            case "2":
                spinnerCountyTax.setSelection(2);
                break;
            default:
                spinnerCountyTax.setSelection(3);
        }

        spinnerCityTax.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spinnerCityTax.setAdapter(paidByAdapter);

        // Uses the same mapping as the county tax spinner, with None for any unmatched value.
        switch (netAdvObj.getTtaxDivCity()) {
            case "Buyer":
                spinnerCityTax.setSelection(0);
                break;
            case "Seller":
                spinnerCityTax.setSelection(1);
                break;
            case "Split":
                spinnerCityTax.setSelection(2);
                break;
            case "0":
                spinnerCityTax.setSelection(0);
                break;
            case "1":
                spinnerCityTax.setSelection(1);
                break;
            case "2":
                spinnerCityTax.setSelection(2);
                break;
            default:
                spinnerCityTax.setSelection(3);
        }

        spinnerEscrowPaid.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spinnerEscrowPaid.setAdapter(paidByAdapter);
        // Uses the same label-or-index mapping as the tax spinners.
        switch (netAdvObj.getEscrowDiv()) {
            case "Buyer":
                spinnerEscrowPaid.setSelection(0);
                break;
            case "Seller":
                spinnerEscrowPaid.setSelection(1);
                break;
            case "Split":
                spinnerEscrowPaid.setSelection(2);
                break;
            case "0":
                spinnerEscrowPaid.setSelection(0);
                break;
            case "1":
                spinnerEscrowPaid.setSelection(1);
                break;
            case "2":
                spinnerEscrowPaid.setSelection(2);
                break;
            default:
                spinnerEscrowPaid.setSelection(3);
        }

        spinnerOwnersTitle.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spinnerOwnersTitle.setAdapter(paidByAdapter);
        // Uses the same mapping as the other paid-by spinners.
        switch (netAdvObj.getTitleDiv()) {
            case "Buyer":
                spinnerOwnersTitle.setSelection(0);
                break;
            case "Seller":
                spinnerOwnersTitle.setSelection(1);
                break;
            case "Split":
                spinnerOwnersTitle.setSelection(2);
                break;
            case "0":
                spinnerOwnersTitle.setSelection(0);
                break;
            case "1":
                spinnerOwnersTitle.setSelection(1);
                break;
            case "2":
                spinnerOwnersTitle.setSelection(2);
                break;
            default:
                spinnerOwnersTitle.setSelection(3);
        }
        spinnerLendersTitle.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        spinnerLendersTitle.setAdapter(paidByAdapter);
        // Uses the same mapping as the other paid-by spinners.
        switch (netAdvObj.getTitleDivLender()) {
            case "Buyer":
                spinnerLendersTitle.setSelection(0);
                break;
            case "Seller":
                spinnerLendersTitle.setSelection(1);
                break;
            case "Split":
                spinnerLendersTitle.setSelection(2);
                break;
            case "0":
                spinnerLendersTitle.setSelection(0);
                break;
            case "1":
                spinnerLendersTitle.setSelection(1);
                break;
            case "2":
                spinnerLendersTitle.setSelection(2);
                break;
            default:
                spinnerLendersTitle.setSelection(3);
        }

        salesPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each change, typed or set from code, starts a new request. Its constructor reads the
            // current price and loan text right away, and each reply overwrites the fee fields as
            // it completes.
            @Override
            public void afterTextChanged(Editable s) {
                BackgroundTask backgroundTask = new BackgroundTask();
                backgroundTask.execute();
                }
        });

        loanEstimate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // This also fires when the down payment watcher or the switch listener rewrites the
            // loan amount, not only when the user types here.
            @Override
            public void afterTextChanged(Editable s) {
                BackgroundTask backgroundTask = new BackgroundTask();
                backgroundTask.execute();
            }
        });

        // month is stored 1-based; the picker expects a 0-based month
        DatePickerDialog dpd = new DatePickerDialog(this.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The text has no zero padding: picker month 2 (March) and day 5 give "3/5/"
                // followed by the year.
                closingDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
            }
        }, year, month - 1, day);

        closingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd.show();
            }
        });
        // String.valueOf returns a non-null string here, so the term field always gets the stored
        // term's text.
        if (String.valueOf(netAdvObj.getLoanTerm()) != null){
            loanTerm.setText(String.valueOf(netAdvObj.getLoanTerm()));
        }

    }

    /**
     * Fetches automatic fee amounts for the current price and loan amount. The address is built on
     * the main thread in the constructor, the post runs in the background, and the reply is
     * applied on the main thread.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private String tempAddress;
        public BackgroundTask(){
            // The query carries the user, the member id, the current sales price and loan estimate
            // texts, the property zip and the security key, followed by a refi flag.
            tempAddress = "https://www.closingcosts.example/mobilenetadvantagegetrate.asp?u=" + netAdvObj.getUsername() + "&id=" + netAdvObj.getMemberID() + "&insamt=" + salesPrice.getText().toString() + "&concamt=" + loanEstimate.getText().toString() + "&zip=" + myObj.getZip() + "&sk=" + netAdvObj.getSecKey() + "&refi=";
            // The flag is "no" when the representative type is "Buyer" (any case) or "0", and
            // "yes" for any other type.
            if (netAdvObj.getRepType().equalsIgnoreCase("Buyer") || netAdvObj.getRepType().equals("0")) {
                tempAddress += "no";
            } else {
                tempAddress += "yes";
            }
            // the security key is masked in the log
            Log.d("Post Address: ", tempAddress.replaceAll("sk=[^&]*", "sk=***"));
            // A fresh APIPost for each task, stored in the shared field that functionToExecute
            // reads.
            getAutoCosts = new APIPost();

        }
        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A failed post is only printed; onPostExecute still runs and reads whatever JSON
                // this APIPost holds.
                getAutoCosts.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            functionToExecute();
        }
    }

    /**
     * Forwards to the host activity only while attached; mListener is null before onAttach and
     * after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onBuyerFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener interface fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onBuyerFragmentInteraction(Uri uri);
    }
    /**
     * Loads the stored report into netAdvObj and then fills the form. Only the first load for a
     * given netAdvObj, when bLoaded is still null, gets a progress dialog; later instances load
     * without one.
     */
    public class LoadObject extends AsyncTask<Void, Void, String> {
        ProgressDialog dialog;
        private Context context;
        String tempAddress;

        public LoadObject(Context context) {
            this.context = context;
            if (netAdvObj.bLoaded == null) {
                dialog = new ProgressDialog(context);
            }
        }

        @Override
        protected void onPreExecute() {
            if (netAdvObj.bLoaded == null) {
                this.dialog.setMessage("Loading...");
                this.dialog.setCanceledOnTouchOutside(false);
                this.dialog.show();
                // From here on bLoaded is non-null, so later LoadObjects for the same object
                // create and show no dialog.
                netAdvObj.bLoaded = false;

            }
            // The query names the user, the member id and the report id to load.
            tempAddress = "https://www.closingcosts.example/mobilenetadvload.asp?u=" + netAdvObj.getUsername() + "&id=" + netAdvObj.getMemberID() + "&netadvID=" + netAdvObj.getNetAdvID();
            Log.d("Net Advantage Post: ", tempAddress);
            // The APIPost is created once and kept on netAdvObj, so later loads reuse it.
            if (netAdvObj.postApi == null) {
                netAdvObj.postApi = new APIPost();
            }

        }

        @Override
        protected String doInBackground(Void... params) {


            netAdvObj.postApi.postAPI(tempAddress);


            return "finished";
        }


        @Override
        protected void onPostExecute(final String success) {

            // Runs on the main thread. On a case-insensitive "Success" status, every field is
            // copied in order. A missing key throws JSONException and stops the copying: fields
            // copied before it keep their new values, and those after it keep their old ones. For
            // example, a reply without "loanTerm" leaves the loan type unchanged.
            JSONObject jsonObject = netAdvObj.postApi.getJSON();

            try {

                String result = jsonObject.getString("Status");
                if (result.equalsIgnoreCase("Success")) {


                    netAdvObj.setDesc(jsonObject.getString("description"));
                    netAdvObj.setSaleamt(jsonObject.getString("saleamt"));
                    netAdvObj.setLoanAmt(jsonObject.getString("loanamt"));
                    netAdvObj.setDownPayment(jsonObject.getString("downpayment"));
                    netAdvObj.setDownPaymentType(jsonObject.getString("downpaymenttype"));
                    netAdvObj.setClosingDate(jsonObject.getString("closingDate"));
                    netAdvObj.setInterestRate(jsonObject.getString("interestRate"));
                    netAdvObj.setPropTaxDue(jsonObject.getString("propTaxDue"));
                    netAdvObj.setPropTaxType(jsonObject.getString("propTaxType"));
                    netAdvObj.setPropTaxPaid(jsonObject.getString("propTaxPaid"));
                    netAdvObj.setHOADue(jsonObject.getString("HOADue"));
                    netAdvObj.setTitleFee(jsonObject.getString("titleFee"));
                    netAdvObj.setTitleFeeLender(jsonObject.getString("titleFeeLender"));
                    netAdvObj.setEscrowFee(jsonObject.getString("escrowFee"));
                    netAdvObj.setLoanFee(jsonObject.getString("loanFee"));
                    netAdvObj.setLoanFeeType(jsonObject.getString("loanFeeType"));
                    netAdvObj.setTransferTax(jsonObject.getString("transferTax"));
                    netAdvObj.setTransferTaxCity(jsonObject.getString("transferTaxCity"));
                    netAdvObj.setLoanBalance(jsonObject.getString("loanBalance"));
                    netAdvObj.setCreatedBy(jsonObject.getString("createdBy"));
                    netAdvObj.setCreatedFor(jsonObject.getString("createdFor"));
                    netAdvObj.setSecKey(jsonObject.getString("secKey"));
                    netAdvObj.setPayoff1Amt(jsonObject.getString("payoff1Amt"));
                    netAdvObj.setPayoff1InterestRate(jsonObject.getString("payoff1InterestRate"));
                    netAdvObj.setPayoff2Amt(jsonObject.getString("payoff2Amt"));
                    netAdvObj.setPayoff2InterestRate(jsonObject.getString("payoff2InterestRate"));
                    netAdvObj.setEscrowDiv(jsonObject.getString("escrowDiv"));
                    netAdvObj.setTitleDiv(jsonObject.getString("titleDiv"));
                    netAdvObj.setTitleDivLender(jsonObject.getString("titleDivLender"));
                    netAdvObj.setTtaxDiv(jsonObject.getString("ttaxDiv"));
                    netAdvObj.setTtaxDivCity(jsonObject.getString("ttaxDivCity"));
                    netAdvObj.setDocPages(jsonObject.getString("docPages"));
                    netAdvObj.setBuyAgComm(jsonObject.getString("buyAgComm"));
                    netAdvObj.setSellAgComm(jsonObject.getString("sellAgComm"));
                    netAdvObj.setBuyAgType(jsonObject.getString("buyAgType"));
                    netAdvObj.setSellAgType(jsonObject.getString("sellAgType"));
                    netAdvObj.setCreditBack(jsonObject.getString("creditBack"));
                    // org.json's getInt also accepts a numeric string such as "30"; other text
                    // throws and ends the copying here.
                    netAdvObj.setLoanTerm(jsonObject.getInt("loanTerm"));
                    netAdvObj.setLoanType(jsonObject.getString("loanType"));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the load succeeded, so the form always reflects whatever
            // netAdvObj holds at this point; a page the person has left (no longer attached) has
            // no form to fill.
            if (isAdded()) {
                setValues();
            }

            // The dialog is null on loads after the first, hence the null check.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
