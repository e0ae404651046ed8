/*
 * Shows one page of a ViewPager where the user enters the borrower's loan figures, and copies them
 * to and from the shared report object. onCreateView fills the fields from the report, and each
 * edit of the loan amount starts a BackgroundTask that requests a rate quote and writes the
 * returned title and escrow fees into their fields. The values go back into the report through
 * saveValues, then saveReport, when the Next button is tapped or the page stops being visible.
 * getAutoCosts is the state shared between the task that posts the request and functionToExecute,
 * which reads the reply.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;

public class NetBorrowerInformation extends Fragment {
    private CreateNetAdvantage outerClass;
    /**
     * Report this page reads in onCreateView and writes in saveValues; it is null after a
     * framework re-creation until onCreateView restores it from the arguments.
     */
    private NetAdvantageObject netAdvObj;
    private PropertyInformationValues myObj;

    //declare pager
    private ViewPager mPager;
    /**
     * Fee-type choice: the child at position 0 is matched with "flat" and position 1 with
     * "points", both when loading and when saving.
     */
    private RadioGroup radioOrigFees;
    /**
     * Shared by BackgroundTask and functionToExecute; each task's constructor replaces it, so
     * functionToExecute reads the object made by the most recently constructed task.
     */
    private APIPost getAutoCosts;

    //Variables
    private EditText closingDate;
    private EditText loanAmount;
    private EditText miscCreditBack;
    private EditText loanInterestRate;
    private EditText loanOrigFees;
    private EditText firstMortBalance;
    private EditText firstMortInterestRate;
    private EditText secondMortBalance;
    private EditText secondMortInterestRate;
    private EditText escrowFee;
    private EditText titleInsuranceFee;
    private EditText estRecordedDocPages;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * fields then stay null until onCreateView reads the arguments the other constructor set.
     */
    public NetBorrowerInformation() {
    }

    /**
     * References are held in fields for normal use and also put in the arguments so that a
     * re-created instance can recover the report and property.
     */
    public NetBorrowerInformation(CreateNetAdvantage outerClass, NetAdvantageObject reportObject, PropertyInformationValues prop, ViewPager myPager) {
        super();
        this.outerClass = outerClass;
        this.netAdvObj = reportObject;
        this.myObj = prop;
        this.mPager = myPager;
        // Kept in the arguments too, so a page the framework re-creates with the no-argument
        // constructor finds them again in onCreateView.
        Bundle args = new Bundle(2);
        args.putParcelable("NetAdvObj", reportObject);
        args.putParcelable("PropertyInfo", prop);
        setArguments(args);
    }



    //determine to save values based on false or true when leaving fragment
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is true only while the fragment is added, not hidden and has its view
        // attached, so the save runs only when an on-screen page is being left, never before
        // onCreateView has bound the EditTexts that saveValues reads.
        if(isVisible()){
            if(!isVisibleToUser){
                Log.d("Borrower Information", "Not visible anymore");
                saveValues(); //save values if report object is alive
                netAdvObj.saveReport();
            }
        }
    }



    /*
    ***********************************************
    Internal classes used within the class functions
    ***********************************************
     */

    private static String encodeParam(String value) {
        // URLEncoder encodes a space as '+'; it is changed to %20, so "12 Main St" becomes
        // "12%20Main%20St". A null value is first turned into the text "null" by String.valueOf.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Runs on the UI thread after a post finishes. A null reply, a missing key or a status other
     * than Success ends without changing either field.
     */
    private void functionToExecute(){
        JSONObject json;
        json = getAutoCosts.getJSON();
        try {
            if(json.getString("Status").equalsIgnoreCase("Success")){
                // Currency formatting is removed before display, so a reply of "$1,250.00" is
                // shown as "1250.00".
                titleInsuranceFee.setText(json.getString("titlefee").replace("$","").replace(",",""));
                escrowFee.setText(json.getString("escrowfee").replace("$", "").replace(",", ""));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One quote request per change of the loan amount: the URL is built on the UI thread when the
     * task is created, the post runs on a worker thread, and the reply is applied on the UI
     * thread.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private String tempAddress;



        public BackgroundTask() {


            String encodedSecKey = encodeParam(netAdvObj.getSecKey());
            // The loan amount is read from the field when the task is constructed, so the request
            // uses the text as it was at that edit; insamt is always sent empty.
            tempAddress = "https://www.escrowquotes.example/mobilenetadvantagegetrate.asp?u=" + encodeParam(netAdvObj.getUsername()) + "&id=" + encodeParam(netAdvObj.getMemberID()) + "&insamt=&concamt=" + encodeParam(loanAmount.getText().toString()) + "&zip=" + encodeParam(myObj.getZip()) + "&sk=" + encodedSecKey + "&refi=";
            //check to see if refinance fees need to be added
            if(netAdvObj.getRepType().equalsIgnoreCase("Borrower")||netAdvObj.getRepType().equals("2")){
                // A rep type of "Borrower" (any case) or "2" gives refi=yes; any other value, such
                // as "Seller", gives refi=no.
                tempAddress = tempAddress + "yes";
            }
            else{
                tempAddress = tempAddress + "no";
            }

            //keep the security key out of the log
            Log.d("Post Address: ", tempAddress.replace("&sk=" + encodedSecKey, "&sk=***"));

            // A new APIPost is made for each request so that a reply is never read from an earlier
            // request's object.
            getAutoCosts = new APIPost();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result){
            // Called even when the post threw in doInBackground, so functionToExecute must cope
            // with a missing reply.
            functionToExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Exceptions are only printed; control then goes on to onPostExecute as usual.
                getAutoCosts.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
    }

    /*
    ***********************************************
    End Internal classes
    ***********************************************
     */


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Re-created by the framework: the report and property come back from the arguments and
        // the pager from the host activity.
        if (netAdvObj == null) {
            netAdvObj = getArguments().getParcelable("NetAdvObj");
            myObj = getArguments().getParcelable("PropertyInfo");
            // The pager is not parcelable, so it is looked up again through its view id in the
            // host activity.
            mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.borrower_information, container, false);
        closingDate = (EditText) view.findViewById(R.id.edit_borrowerClosingDate);
        loanAmount = (EditText) view.findViewById(R.id.edit_borrowerLoanEstimate);
        loanInterestRate = (EditText) view.findViewById(R.id.edit_borrowerInteresetRate);
        loanOrigFees = (EditText) view.findViewById(R.id.edit_borrowerOrigFees);
        miscCreditBack = (EditText) view.findViewById(R.id.edit_borrowerCreditBack);
        firstMortBalance = (EditText) view.findViewById(R.id.edit_borrower1stMortBalance);
        firstMortInterestRate = (EditText) view.findViewById(R.id.edit_borrower1stMortIntRt);
        secondMortBalance = (EditText) view.findViewById(R.id.edit_borrower2ndMortBalance);
        secondMortInterestRate = (EditText) view.findViewById(R.id.edit_borrower2ndMortInterestRt);
        escrowFee = (EditText) view.findViewById(R.id.edit_borrowerEscrowFee);
        titleInsuranceFee = (EditText) view.findViewById(R.id.edit_borrowerTitleInsuranceFee);
        estRecordedDocPages = (EditText) view.findViewById(R.id.edit_borrowerRecordedDocs);
        radioOrigFees = (RadioGroup) view.findViewById(R.id.radio_borrowerOrigFees);
        Button nextBtn = (Button) view.findViewById(R.id.button17);

        // The watcher is attached before the stored values are loaded below, so loading a saved
        // loan amount also starts a request, and so does every later keystroke.
        loanAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An AsyncTask can run only once, so each change needs a new task.
                BackgroundTask task = new BackgroundTask();
                task.execute();
            }
        });


        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // Today's date only seeds the picker dialog; it does not take the stored closing date.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // Only non-empty stored values replace what the layout shows. An exception stops the
        // loading of the remaining fields, but the listeners below are still attached.
        try {
            if (netAdvObj.getClosingDate() != null && !netAdvObj.getClosingDate().isEmpty())
                closingDate.setText(netAdvObj.getClosingDate());
            if (netAdvObj.getLoanAmt() != null && !netAdvObj.getLoanAmt().equals(""))
                loanAmount.setText(netAdvObj.getLoanAmt());
            if (netAdvObj.getCreditBack() != null && !netAdvObj.getCreditBack().equals(""))
                miscCreditBack.setText(netAdvObj.getCreditBack());
            if (netAdvObj.getPayoff1Amt() != null && !netAdvObj.getPayoff1Amt().equals(""))
                firstMortBalance.setText(netAdvObj.getPayoff1Amt());
            if (netAdvObj.getPayoff1InterestRate() != null && !netAdvObj.getPayoff1InterestRate().equals(""))
                firstMortInterestRate.setText(netAdvObj.getPayoff1InterestRate());
            if (netAdvObj.getPayoff2Amt() != null && !netAdvObj.getPayoff2Amt().equals(""))
                secondMortBalance.setText(netAdvObj.getPayoff2Amt());
            if (netAdvObj.getPayoff2InterestRate() != null && !netAdvObj.getPayoff2InterestRate().equals(""))
                secondMortInterestRate.setText(netAdvObj.getPayoff2InterestRate());
            if (netAdvObj.getEscrowFee() != null && !netAdvObj.getEscrowFee().equals(""))
                escrowFee.setText(netAdvObj.getEscrowFee());
            if (netAdvObj.getTitleFee() != null && !netAdvObj.getTitleFee().equals(""))
                titleInsuranceFee.setText(netAdvObj.getTitleFee());
            if (netAdvObj.getDocPages() != null && !netAdvObj.getDocPages().equals(""))
                estRecordedDocPages.setText(netAdvObj.getDocPages());
            if (netAdvObj.getLoanFee() != null && !netAdvObj.getLoanFee().equals(""))
                loanOrigFees.setText(netAdvObj.getLoanFee());
            // The fee type is the position saveValues stores ("0" Flat, "1" Points) or the word.
            if (netAdvObj.getLoanFeeType() != null) {
                if (netAdvObj.getLoanFeeType().equalsIgnoreCase("flat") || netAdvObj.getLoanFeeType().equals("0"))
                    ((RadioButton) radioOrigFees.getChildAt(0)).setChecked(true);
                else if (netAdvObj.getLoanFeeType().equalsIgnoreCase("points") || netAdvObj.getLoanFeeType().equals("1"))
                    ((RadioButton) radioOrigFees.getChildAt(1)).setChecked(true);
            }
            if (netAdvObj.getInterestRate() != null && !netAdvObj.getInterestRate().equals(""))
                loanInterestRate.setText(netAdvObj.getInterestRate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The date listener writes into closingDate, which saveValues later stores as text.
        final DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from 0, so month index 2 and day 5 give "3/5/" followed
                // by the year.
                closingDate.setText(((monthOfYear + 1) + "/" + dayOfMonth + "/" + year));
            }
        }, mYear, mMonth, mDay);


        closingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dpd.show();
            }
        });


        nextBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The values are saved and the report is persisted before the pager moves, so the
                // next page sees the new values.
                saveValues();
                netAdvObj.saveReport();
                //save then page next
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });

        return view;
    }

    /**
     * Copies every field's text into the report without validation, so empty fields are stored as
     * empty strings.
     */
    private void saveValues(){
        //retrieve radio button value
        int selectedId = radioOrigFees.getCheckedRadioButtonId();
        // With nothing checked the id is -1, findViewById returns null and indexOfChild returns
        // -1, so the fee type is stored as "-1", which onCreateView matches to neither button.
        View radioButton = radioOrigFees.findViewById(selectedId);
        int selectedIndex = radioOrigFees.indexOfChild(radioButton);


        //set Values
        netAdvObj.setClosingDate(closingDate.getText().toString());
        netAdvObj.setLoanAmt(loanAmount.getText().toString());
        netAdvObj.setInterestRate(loanInterestRate.getText().toString());
        netAdvObj.setLoanFee(loanOrigFees.getText().toString());
        netAdvObj.setCreditBack(miscCreditBack.getText().toString());
        netAdvObj.setPayoff1Amt(firstMortBalance.getText().toString());
        netAdvObj.setPayoff1InterestRate(firstMortInterestRate.getText().toString());
        netAdvObj.setPayoff2Amt(secondMortBalance.getText().toString());
        netAdvObj.setPayoff2InterestRate(secondMortInterestRate.getText().toString());
        netAdvObj.setEscrowFee(escrowFee.getText().toString());
        netAdvObj.setTitleFee(titleInsuranceFee.getText().toString());
        netAdvObj.setDocPages(estRecordedDocPages.getText().toString());
        // Stores the position rather than a word; onCreateView reads "0" or "flat" as the first
        // button and "1" or "points" as the second.
        netAdvObj.setLoanFeeType(Integer.toString(selectedIndex));

    }
}
