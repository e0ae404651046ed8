/*
 * Collects a seller's closing figures (sales price, mortgage payoffs, taxes, fees and commissions)
 * and who pays each, reading them from and writing them back to a NetAdvantageObject on one
 * ViewPager page. onCreateView binds the widgets, restores stored values into text fields, radio
 * groups and the paid-through spinner, and wires the closing-date picker and the next button.
 * Editing the sales price starts a BackgroundTask that posts to a rate service through APIPost off
 * the main thread; functionToExecute then fills the title, escrow and lender policy fee fields
 * from the JSON reply. saveValues copies everything back, storing radio choices as child indexes
 * and the spinner as a keyword, and runs before saveReport both on the next button and when the
 * shown page is hidden. Restore and save both depend on the same child and position orders, so the
 * layout and both mappings must change together.
 */
package com.ralberex.ryann.equitytitle;

import android.app.DatePickerDialog;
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

/**
 * Net Sellers Information
 */

public class NetSellerInformation extends Fragment {

    private EditText closingDate;
    private EditText salesPrice;
    private EditText miscCreditBack;
    private EditText firstMortBalance;
    private EditText firstMortInterest;
    private EditText secondMortBalance;
    private EditText secondMortInterest;
    private EditText propertyTaxDue;
    private EditText HOAMonthly;
    private EditText countyTax;
    private EditText cityTax;
    private EditText escrowFee;
    private EditText titleInsuranceFee;
    private EditText lenderPolicyFee;
    private EditText buyerAgentCommission;
    private EditText sellerAgentCommission;
    private EditText estRecordedDocPages;

    /**
     * Report every input is restored from and saved back to; saveReport is called on it after each
     * saveValues.
     */
    private NetAdvantageObject netAdvObj;
    /**
     * Property details; only its zip code is read here, for the rate request.
     */
    private PropertyInformationValues myObj;
    /**
     * Pager this page belongs to; the next button advances it by one.
     */
    private ViewPager mPager;

    /**
     * Three-button group whose checked index is stored as the property tax type.
     */
    private RadioGroup taxRate;
    private RadioGroup sellerCountyTaxPaidBy;
    private RadioGroup sellerCityTaxPaidBy;
    private RadioGroup sellerOwnersTitlePolicyPaidBy;
    private RadioGroup sellerLendersTitlePolicyPaidBy;
    private RadioGroup sellerEscrowPaidBy;
    private RadioGroup sellerBuyerAgentCommission;
    private RadioGroup sellerSellerAgentComission;
    /**
     * Holds the four year-relative paid-through dates; its position is mapped to a keyword in
     * saveValues.
     */
    private Spinner spin_sellPaidThrough;

    /**
     * Replaced by each BackgroundTask constructor and read in functionToExecute after that task
     * finishes, so the reply handled is the one held by the most recently built task.
     */
    private APIPost getAutoCosts;

    /**
     * Today's date, taken in onCreateView; it names the spinner entries and is the date picker's
     * starting date.
     */
    private int year;
    /**
     * Zero-based, as Calendar.MONTH returns it and DatePickerDialog expects it.
     */
    private int month;
    private int day;

    List<String> spinnerArray =  new ArrayList<String>();

    private CreateNetAdvantage outerClass;

    /**
     * Lets the framework re-create the fragment. An instance made this way has null netAdvObj,
     * myObj and mPager until onCreateView reads the arguments the other constructor set.
     */
    public NetSellerInformation() {
        //needed
    }

    /**
     * Used when the host builds the page, so the report, property and pager are set directly and
     * onCreateView skips the argument lookup.
     */
    public NetSellerInformation(CreateNetAdvantage outer, NetAdvantageObject netObj,
                                PropertyInformationValues propertyInfo, ViewPager pager){
        outerClass = outer;
        netAdvObj = netObj;
        myObj = propertyInfo;
        mPager = pager;
        // Kept in the arguments too, so a page the framework re-creates with the no-argument
        // constructor finds them again in onCreateView.
        Bundle args = new Bundle(2);
        args.putParcelable("NetAdvObj", netObj);
        args.putParcelable("PropertyInfo", propertyInfo);
        setArguments(args);
    }

    /**
     * Saves only when the page was showing and is now being hidden. isVisible is false before the
     * view exists, which keeps saveValues from reading widgets that onCreateView has not yet
     * bound.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (this.isVisible())
        {
            // we check if the fragment is becoming invisible now
            if (!visible)
            {
                Log.d("Seller Information", "Not visible anymore.");
                saveValues();
                netAdvObj.saveReport();
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute, so it may set text directly. Only a Status of
     * Success (any case) changes anything. Each fee has dollar signs and commas stripped, so a
     * reply value of $1,234.50 becomes 1234.50. The lender fee is left as it is when the reply
     * says n/a. Any exception, including a missing key or a missing reply, is printed and leaves
     * the rest of the fields unchanged.
     */
    private void functionToExecute() {
        JSONObject json = getAutoCosts.getJSON();
        String responseType = "";
        try {
            responseType = json.getString("Status");
            if (responseType.equalsIgnoreCase("Success")){
                String titleins = json.getString("titlefee");
                titleins = titleins.replace("$", "");
                titleins = titleins.replace(",", "");
                String escrow = json.getString("escrowfee");
                escrow = escrow.replace("$", "");
                escrow = escrow.replace(",", "");
                titleInsuranceFee.setText(titleins);
                // Both fees are written before the lender value is read, so a reply lacking
                // titlefeeconc still updates these two before the catch.
                escrowFee.setText(escrow);

                String lender = json.getString("titlefeeconc");

                if (!lender.equalsIgnoreCase("n/a")) {
                    lender = lender.replace("$", "");
                    lender = lender.replace(",", "");
                    lenderPolicyFee.setText(lender);
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches automatic fee amounts for the current sales price. The constructor runs on the
     * thread that creates the task, which here is the UI thread, so it can read the text field;
     * only the post runs in the background.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        String tempAddress;

        public BackgroundTask()
        {
            // The request carries the account's username, member ID and security key, the sales
            // price text as typed, the property zip and an empty concamt; the refi flag is
            // appended below.
            tempAddress = "https://www.ratesvc.example/mobilenetadvantagegetrate.asp?u="+ netAdvObj.getUsername() +"&id=" + netAdvObj.getMemberID() + "&insamt="+ salesPrice.getText().toString() +"&concamt=&zip="+ myObj.getZip() +"&sk="+ netAdvObj.getSecKey() +"&refi=";

            // A rep type of Borrower (any case) or the index 2 marks the request as a refinance;
            // every other type sends no.
            if (netAdvObj.getRepType().equalsIgnoreCase("Borrower") || netAdvObj.getRepType().equals("2"))
                tempAddress += "yes";
            else
                tempAddress += "no";

            // log the address without the security key
            Log.d("Post Address: ", tempAddress.substring(0, tempAddress.indexOf("&sk=")));

            // A fresh APIPost per task, shared through the field so functionToExecute can read its
            // reply.
            getAutoCosts = new APIPost();
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Exceptions from the post are printed and swallowed; onPostExecute still runs, and
         * functionToExecute's own catch deals with the missing or bad reply.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {
                getAutoCosts.postAPI(tempAddress);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) { functionToExecute();
        }

    }

    /**
     * Binds every widget, restores stored values, builds the paid-through list and wires the
     * listeners. The fields bound here are the ones saveValues and functionToExecute later read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Re-created by the framework: the report and property come back from the arguments and
        // the pager from the host activity.
        if (netAdvObj == null) {
            netAdvObj = getArguments().getParcelable("NetAdvObj");
            myObj = getArguments().getParcelable("PropertyInfo");
            mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        }
        // attachToRoot is false because the pager adds the returned view itself.
        View v = inflater.inflate(R.layout.seller_information, container, false);

        closingDate = (EditText) v.findViewById(R.id.edit_sellerClosingDate);
        salesPrice = (EditText) v.findViewById(R.id.edit_sellerSalesPrice);
        miscCreditBack = (EditText) v.findViewById(R.id.edit_sellerMiscCreditBack);
        firstMortBalance = (EditText) v.findViewById(R.id.edit_seller1stMortBalance);
        firstMortInterest = (EditText) v.findViewById(R.id.edit_seller1stMortInterest);
        secondMortBalance = (EditText) v.findViewById(R.id.edit_seller2ndMortBalance);
        secondMortInterest = (EditText) v.findViewById(R.id.edit_seller2ndMortInterest);
        propertyTaxDue = (EditText) v.findViewById(R.id.edit_sellerPropertyTaxRate);
        HOAMonthly =  (EditText) v.findViewById(R.id.edit_sellerHOAMonthly);
        countyTax = (EditText) v.findViewById(R.id.edit_sellerCountyTax);
        cityTax = (EditText) v.findViewById(R.id.edit_sellerCityTax);
        escrowFee = (EditText) v.findViewById(R.id.edit_sellerEscrowFee);
        titleInsuranceFee = (EditText) v.findViewById(R.id.edit_sellerTitleInsuranceFee);
        lenderPolicyFee = (EditText) v.findViewById(R.id.edit_sellerLenderPolicyFee);
        buyerAgentCommission = (EditText) v.findViewById(R.id.edit_sellerBuyerAgentCommission);
        sellerAgentCommission = (EditText) v.findViewById(R.id.edit_sellerAgentCommission);
        estRecordedDocPages = (EditText) v.findViewById(R.id.edit_sellerEstRecordedDocPages);

        // Advances to the next page after saving.
        Button nextButton = (Button) v.findViewById(R.id.button21);

        taxRate = (RadioGroup) v.findViewById(R.id.radio_taxRate);
        sellerCountyTaxPaidBy = (RadioGroup) v.findViewById(R.id.radio_sellerCountyTaxPaidBy);
        sellerCityTaxPaidBy = (RadioGroup) v.findViewById(R.id.radio_sellerCityTaxPaidBy);
        sellerEscrowPaidBy = (RadioGroup) v.findViewById(R.id.radio_sellerEscorwPaidBy);
        sellerOwnersTitlePolicyPaidBy = (RadioGroup) v.findViewById(R.id.radio_sellerOwnersTitlePolicyPaidBy);
        sellerLendersTitlePolicyPaidBy = (RadioGroup) v.findViewById(R.id.radio_sellerLendersTitlePolicyPaidBy);
        sellerBuyerAgentCommission = (RadioGroup) v.findViewById(R.id.radio_sellerBuyerAgentCommission);
        sellerSellerAgentComission = (RadioGroup) v.findViewById(R.id.radio_SellerSellerAgentCommission);
        spin_sellPaidThrough = (Spinner) v.findViewById(R.id.spinner_sellerPaidThrough);

        // Added before the restore below, so restoring the sales price itself starts a fetch; its
        // reply arrives later and may replace the restored escrow, title and lender fee values.
        salesPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit, each keystroke included, starts a new request for the amount typed
                // so far.
                new BackgroundTask().execute();
            }
        });

        //set radio group to appropriate value
        try {

            // Each value is set only when it is present and non-empty, so a missing value keeps
            // the layout's default text. Any exception in this block is printed and skips every
            // restore after the point where it was thrown.
            if (netAdvObj.getClosingDate() != null) {
                if (!netAdvObj.getClosingDate().isEmpty())
                    closingDate.setText(netAdvObj.getClosingDate());
            }

            if (netAdvObj.getSaleamt() != null) {
                if (!netAdvObj.getSaleamt().equals(""))
                    salesPrice.setText(netAdvObj.getSaleamt());
            }

            if (netAdvObj.getCreditBack() != null) {
                if (!netAdvObj.getCreditBack().equals(""))
                    miscCreditBack.setText(netAdvObj.getCreditBack());
            }

            if (netAdvObj.getPayoff1Amt() != null) {
                if (!netAdvObj.getPayoff1Amt().equals(""))
                    firstMortBalance.setText(netAdvObj.getPayoff1Amt());
            }

            if (netAdvObj.getPayoff1InterestRate() != null) {
                if (!netAdvObj.getPayoff1InterestRate().equals(""))
                    firstMortInterest.setText(netAdvObj.getPayoff1InterestRate());
            }

            if (netAdvObj.getPayoff2Amt() != null) {
                if (!netAdvObj.getPayoff2Amt().equals(""))
                    secondMortBalance.setText(netAdvObj.getPayoff2Amt());
            }

            if (netAdvObj.getPayoff2InterestRate() != null) {
                if (!netAdvObj.getPayoff2InterestRate().equals(""))
                    secondMortInterest.setText(netAdvObj.getPayoff2InterestRate());
            }

            // Unlike the other fields, an empty tax amount is still written, clearing the field.
            if (netAdvObj.getPropTaxDue() != null) {
                propertyTaxDue.setText(netAdvObj.getPropTaxDue());

                // Child order in the tax-rate group must match: 0 flat, 1 prorate annual, 2
                // prorate semiannual, as the word or the index saveValues stores. An unknown type
                // leaves the group unchecked.
                if (netAdvObj.getPropTaxType().equalsIgnoreCase("flat") || netAdvObj.getPropTaxType().equals("0")) {
                    ((RadioButton) taxRate.getChildAt(0)).setChecked(true);
                } else if (netAdvObj.getPropTaxType().equalsIgnoreCase("prorateannual") || netAdvObj.getPropTaxType().equals("1")) {
                    ((RadioButton) taxRate.getChildAt(1)).setChecked(true);
                } else if (netAdvObj.getPropTaxType().equalsIgnoreCase("proratesemi") || netAdvObj.getPropTaxType().equals("2")) {
                    ((RadioButton) taxRate.getChildAt(2)).setChecked(true);
                }

            }

            // Monthly HOA amount, restored like the other text fields.
            if (netAdvObj.getHOADue() != null) {
                if (!netAdvObj.getHOADue().equals(""))
                    HOAMonthly.setText(netAdvObj.getHOADue());
            }

            // The payer group is set only when a county tax amount exists; a stored payer without
            // an amount is not restored.
            if (netAdvObj.getTransferTax() != null) {
                if (!netAdvObj.getTransferTax().equals(""))  {
                    countyTax.setText(netAdvObj.getTransferTax());

                    // Child order is 0 Buyer, 1 Seller, 2 Split, as the word (any case) or the index
                    // saveValues stores; the other payer groups below match the same way.
                    if (netAdvObj.getTtaxDiv().equalsIgnoreCase("Buyer") || netAdvObj.getTtaxDiv().equals("0")) {
                        ((RadioButton) sellerCountyTaxPaidBy.getChildAt(0)).setChecked(true);
                    } else if (netAdvObj.getTtaxDiv().equalsIgnoreCase("Seller") || netAdvObj.getTtaxDiv().equals("1")) {
                        ((RadioButton) sellerCountyTaxPaidBy.getChildAt(1)).setChecked(true);
                    } else if (netAdvObj.getTtaxDiv().equalsIgnoreCase("Split") || netAdvObj.getTtaxDiv().equals("2")) {
                        ((RadioButton) sellerCountyTaxPaidBy.getChildAt(2)).setChecked(true);
                    }
                }
            }

            // City transfer tax follows the same rule as the county tax: no amount, no payer
            // restored.
            if (netAdvObj.getTransferTaxCity() != null) {
                if (!netAdvObj.getTransferTaxCity().equals("")) {
                    cityTax.setText(netAdvObj.getTransferTaxCity());

                    if (netAdvObj.getTtaxDivCity().equalsIgnoreCase("Buyer") || netAdvObj.getTtaxDivCity().equals("0")) {
                        ((RadioButton) sellerCityTaxPaidBy.getChildAt(0)).setChecked(true);
                    } else if (netAdvObj.getTtaxDivCity().equalsIgnoreCase("Seller") || netAdvObj.getTtaxDivCity().equals("1")) {
                        ((RadioButton) sellerCityTaxPaidBy.getChildAt(1)).setChecked(true);
                    } else if (netAdvObj.getTtaxDivCity().equalsIgnoreCase("Split") || netAdvObj.getTtaxDivCity().equals("2")) {
                        ((RadioButton) sellerCityTaxPaidBy.getChildAt(2)).setChecked(true);
                    }
                }
            }

            if (netAdvObj.getEscrowFee() != null) {
                if (!netAdvObj.getEscrowFee().equals(""))
                    escrowFee.setText(netAdvObj.getEscrowFee());
            }

            // Values restored here can later be overwritten by the fee reply started by the sales
            // price restore.
            if (netAdvObj.getTitleFee() != null) {
                if (!netAdvObj.getTitleFee().equals(""))
                    titleInsuranceFee.setText(netAdvObj.getTitleFee());
            }

            if (netAdvObj.getTitleFeeLender() != null) {
                if (!netAdvObj.getTitleFeeLender().equals(""))
                    lenderPolicyFee.setText(netAdvObj.getTitleFeeLender());
            }

            if (netAdvObj.getBuyAgComm() != null) {
                if (!netAdvObj.getBuyAgComm().equals("")) {
                    buyerAgentCommission.setText(netAdvObj.getBuyAgComm());
                    // Only "percent" or the index "0" saveValues stores checks the first button;
                    // anything else checks the second.
                    if (netAdvObj.getBuyAgType().equalsIgnoreCase("percent") || netAdvObj.getBuyAgType().equals("0")) {
                        ((RadioButton) sellerBuyerAgentCommission.getChildAt(0)).setChecked(true);
                    } else {
                        ((RadioButton) sellerBuyerAgentCommission.getChildAt(1)).setChecked(true);
                    }
                }
            }

            // Same rule as the buyer agent: percent or 0 checks the first button, anything else,
            // including -1 from an unchecked save, checks the second.
            if (netAdvObj.getSellAgComm() != null) {
                if (!netAdvObj.getSellAgComm().equals("")) {
                    sellerAgentCommission.setText(netAdvObj.getSellAgComm());

                    if (netAdvObj.getSellAgType().equalsIgnoreCase("percent") || netAdvObj.getSellAgType().equals("0")) {
                        ((RadioButton) sellerSellerAgentComission.getChildAt(0)).setChecked(true);
                    } else {
                        ((RadioButton) sellerSellerAgentComission.getChildAt(1)).setChecked(true);
                    }
                }
            }

            if (netAdvObj.getDocPages() != null) {
                if (!netAdvObj.getDocPages().equals(""))
                    estRecordedDocPages.setText(netAdvObj.getDocPages());
            }

            //set owners title divide by radio group to proper value
            if (netAdvObj.getTitleDiv() != null){
                if (!netAdvObj.getTitleDiv().equals("")) {

                    if (netAdvObj.getTitleDiv().equalsIgnoreCase("buyer") || netAdvObj.getTitleDiv().equals("0")) {
                        ((RadioButton) sellerOwnersTitlePolicyPaidBy.getChildAt(0)).setChecked(true);
                    } else if (netAdvObj.getTitleDiv().equalsIgnoreCase("seller") || netAdvObj.getTitleDiv().equals("1")) {
                        ((RadioButton) sellerOwnersTitlePolicyPaidBy.getChildAt(1)).setChecked(true);
                    } else if (netAdvObj.getTitleDiv().equalsIgnoreCase("split") || netAdvObj.getTitleDiv().equals("2")) {
                        ((RadioButton) sellerOwnersTitlePolicyPaidBy.getChildAt(2)).setChecked(true);
                    }
                }
            }

            //set lenders title divide by radio group to proper value
            if (netAdvObj.getTitleDivLender() != null)  {
                if (!netAdvObj.getTitleDivLender().equals("")) {

                    if (netAdvObj.getTitleDivLender().equalsIgnoreCase("buyer") || netAdvObj.getTitleDivLender().equals("0")) {
                        ((RadioButton) sellerLendersTitlePolicyPaidBy.getChildAt(0)).setChecked(true);
                    } else if (netAdvObj.getTitleDivLender().equalsIgnoreCase("seller") || netAdvObj.getTitleDivLender().equals("1")) {
                        ((RadioButton) sellerLendersTitlePolicyPaidBy.getChildAt(1)).setChecked(true);
                    } else if (netAdvObj.getTitleDivLender().equalsIgnoreCase("split") || netAdvObj.getTitleDivLender().equals("2")) {
                        ((RadioButton) sellerLendersTitlePolicyPaidBy.getChildAt(2)).setChecked(true);
                    }
                }
            }

            // Escrow payer uses the same Buyer, Seller, Split order as the title groups.
            if (netAdvObj.getEscrowDiv() != null) {
                if (!netAdvObj.getEscrowDiv().equals("")) {

                    if (netAdvObj.getEscrowDiv().equalsIgnoreCase("buyer") || netAdvObj.getEscrowDiv().equals("0")) {
                        ((RadioButton) sellerEscrowPaidBy.getChildAt(0)).setChecked(true);
                    } else if (netAdvObj.getEscrowDiv().equalsIgnoreCase("seller") || netAdvObj.getEscrowDiv().equals("1")) {
                        ((RadioButton) sellerEscrowPaidBy.getChildAt(1)).setChecked(true);
                    } else if (netAdvObj.getEscrowDiv().equalsIgnoreCase("split") || netAdvObj.getEscrowDiv().equals("2")) {
                        ((RadioButton) sellerEscrowPaidBy.getChildAt(2)).setChecked(true);
                    }
                }
            }

            // Keywords map to spinner positions: secondnext 0, first 1, second 2, firstprev 3, the
            // inverse of saveValues. An unknown keyword selects nothing.
            if (netAdvObj.getPropTaxPaid() != null) {
                if (!netAdvObj.getPropTaxPaid().equals("")) {


                    if (netAdvObj.getPropTaxPaid().equalsIgnoreCase("secondnext")) {
                        spin_sellPaidThrough.setSelection(0);
                    } else if (netAdvObj.getPropTaxPaid().equalsIgnoreCase("first")) {
                        spin_sellPaidThrough.setSelection(1);
                    } else if (netAdvObj.getPropTaxPaid().equalsIgnoreCase("second")) {
                        spin_sellPaidThrough.setSelection(2);
                    }
                    // A separate check, but the keywords are distinct, so at most one of these
                    // selections applies.
                    if (netAdvObj.getPropTaxPaid().equalsIgnoreCase("firstprev")) {
                        spin_sellPaidThrough.setSelection(3);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Process to get the current date
        final Calendar c = Calendar.getInstance();
        // Read once per view creation, so the labels and the picker's start date follow the day
        // the page was built.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Labels are relative to the current year. With year = Y the list reads 6/30/(Y+1),
        // 12/31/Y, 6/30/Y, 12/31/(Y-1). This order must match the position mapping in saveValues
        // and the restore above. The list is a field, so a re-created view starts it afresh.
        spinnerArray.clear();
        // With the current year as Y, position 0 is the first half of the next year, which
        // saveValues stores as secondnext.
        spinnerArray.add("6/30/" + (year + 1));
        spinnerArray.add("12/31/" + year);
        spinnerArray.add("6/30/" + year);
        spinnerArray.add("12/31/" + (year-1));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(), R.layout.net_advantage_spinner, spinnerArray);

        // The closed spinner uses the app's own row layout; the open list uses the platform's
        // standard dropdown row.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // setAdapter goes back to the first entry, so the paid-through choice restored above is
        // made again.
        int paidThrough = spin_sellPaidThrough.getSelectedItemPosition();
        spin_sellPaidThrough.setAdapter(adapter);
        // getSelectedItemPosition returns -1 when nothing was selected, and Math.max turns that
        // into the first entry.
        spin_sellPaidThrough.setSelection(Math.max(paidThrough, 0));

        // date picker dialog
        final DatePickerDialog dpd = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // set day of month , month and year value in the edit text
                        closingDate.setText((monthOfYear + 1) + "/"
                                + dayOfMonth + "/" + year);

                    }
                }, year, month, day);

        // The dialog is built once per view and opens on today's date, not on the stored closing
        // date.
        closingDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dpd.show();
            }
        });

        // Saving must come before saveReport so the report holds what is on screen, and both come
        // before the page change.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveValues();
                netAdvObj.saveReport();

                //open to next screen
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });

        return v;
    }

    /**
     * Copies every input into netAdvObj as strings. Radio choices become child indexes:
     * getCheckedRadioButtonId gives -1 when no button is checked, findViewById then finds nothing,
     * and indexOfChild returns -1, so an unchecked group is stored as -1 and restores as
     * unchecked. For example, checking the second escrow button stores 1, which onCreateView reads
     * back as Seller.
     */
    private void saveValues() {
        //get the checked index of each radio group
        int grpTaxRate_id = taxRate.getCheckedRadioButtonId();
        View grpTaxRate_radioBtn = taxRate.findViewById(grpTaxRate_id);
        // The index, not the view ID, is what gets stored, so reordering the layout's buttons
        // changes the meaning of saved reports.
        int grpTaxRate_idx = taxRate.indexOfChild(grpTaxRate_radioBtn);

        int grpOwnersTitleBy_id = sellerOwnersTitlePolicyPaidBy.getCheckedRadioButtonId();
        View grpOwnersTitleBy_radioBtn = sellerOwnersTitlePolicyPaidBy.findViewById(grpOwnersTitleBy_id);
        int grpOwnersTitleBy_idx = sellerOwnersTitlePolicyPaidBy.indexOfChild(grpOwnersTitleBy_radioBtn);

        int grpLendersTitleBy_id = sellerLendersTitlePolicyPaidBy.getCheckedRadioButtonId();
        View grpLendersTitleBy_radioBtn = sellerLendersTitlePolicyPaidBy.findViewById(grpLendersTitleBy_id);
        int grpLendersTitleBy_idx = sellerLendersTitlePolicyPaidBy.indexOfChild(grpLendersTitleBy_radioBtn);

        int grpCountyTax_id = sellerCountyTaxPaidBy.getCheckedRadioButtonId();
        View grpCountyTax_radioBtn = sellerCountyTaxPaidBy.findViewById(grpCountyTax_id);
        int grpCountyTax_idx = sellerCountyTaxPaidBy.indexOfChild(grpCountyTax_radioBtn);

        int grpEscrow_id = sellerEscrowPaidBy.getCheckedRadioButtonId();
        View grpEscrow_radioBtn = sellerEscrowPaidBy.findViewById(grpEscrow_id);
        int grpEscrow_idx = sellerEscrowPaidBy.indexOfChild(grpEscrow_radioBtn);

        int grpCityTax_id = sellerCityTaxPaidBy.getCheckedRadioButtonId();
        View grpCityTax_radioBtn = sellerCityTaxPaidBy.findViewById(grpCityTax_id);
        int grpCityTax_idx = sellerCityTaxPaidBy.indexOfChild(grpCityTax_radioBtn);

        int grpBuyerAgent_id = sellerBuyerAgentCommission.getCheckedRadioButtonId();
        View grpBuyerAgent_radioBtn = sellerBuyerAgentCommission.findViewById(grpBuyerAgent_id);
        int grpBuyerAgent_idx = sellerBuyerAgentCommission.indexOfChild(grpBuyerAgent_radioBtn);

        int grpSellAgent_id = sellerSellerAgentComission.getCheckedRadioButtonId();
        View grpSellAgent_radioBtn = sellerSellerAgentComission.findViewById(grpSellAgent_id);
        int grpSellAgent_idx = sellerSellerAgentComission.indexOfChild(grpSellAgent_radioBtn);

        // Text is stored exactly as shown, with no parsing or validation, so an empty field stores
        // an empty string.
        netAdvObj.setClosingDate(closingDate.getText().toString());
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
        // Fees may be values the rate reply filled in rather than typed ones.
        netAdvObj.setTitleFee(titleInsuranceFee.getText().toString());
        netAdvObj.setEscrowDiv(Integer.toString(grpEscrow_idx));
        netAdvObj.setTransferTax(countyTax.getText().toString());
        netAdvObj.setTransferTaxCity(cityTax.getText().toString());
        netAdvObj.setTtaxDivCity(Integer.toString(grpCityTax_idx));
        netAdvObj.setTtaxDiv(Integer.toString(grpCountyTax_idx));
        netAdvObj.setBuyAgType(Integer.toString(grpBuyerAgent_idx));
        netAdvObj.setSellAgType(Integer.toString(grpSellAgent_idx));
        netAdvObj.setTitleDivLender(Integer.toString(grpLendersTitleBy_idx));
        netAdvObj.setTitleDiv(Integer.toString(grpOwnersTitleBy_idx));
        // Stored as the index 0, 1 or 2, which onCreateView matches alongside the words flat,
        // prorateannual and proratesemi.
        netAdvObj.setPropTaxType(Integer.toString(grpTaxRate_idx));
        // Positions 0 to 3 map to the keywords onCreateView reads back. Any other position, such
        // as -1 with nothing selected, leaves the stored value unchanged.
        if (spin_sellPaidThrough.getSelectedItemPosition() == 0) {
            netAdvObj.setPropTaxPaid("secondnext");
        } else if (spin_sellPaidThrough.getSelectedItemPosition() == 1) {
            netAdvObj.setPropTaxPaid("first");
        } else if (spin_sellPaidThrough.getSelectedItemPosition() == 2) {
            netAdvObj.setPropTaxPaid("second");
        } else if (spin_sellPaidThrough.getSelectedItemPosition() == 3) {
            netAdvObj.setPropTaxPaid("firstprev");
        }
    }
}
