/*
 * Collects a borrower's loan figures on one page of a ViewPager and keeps them in the shared
 * NetAdvantageObject. onCreateView fills the fields from that object, and saveValues writes them
 * back. That save, followed by netAdvObj.saveReport(), runs when the user presses Next or swipes
 * away from the page. Every change to the loan amount starts a BackgroundTask, which asks the
 * rates service for title and escrow fees and writes them into those two fields when the status is
 * "Success".
 */
package com.ralberex.ryann.equitytitle;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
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

import java.util.Calendar;

import org.json.JSONObject;

public class BorrowerInformationFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * myObj and netAdvObj are read from the arguments in onCreateView, so they are null until the
     * view is first created.
     */
    private PropertyInformationValues myObj;
    private NetAdvantageObject netAdvObj;
    private EditText closingDate, loanAmount, loanInterestRate, loanOrigFees, miscCreditBack,
            firstMortBalance, firstMortInterestRate, secondMortBalance, secondMortInterestRate,
            escrowFee, titleInsuranceFee, estRecordedDocPages;

    private ViewPager viewPager;
    private RadioGroup radioOrigFees;

    private APIPost getAutoCosts;

    /**
     * The bundle keys must match the ones that onCreateView reads back with getParcelable.
     */
    public static final BorrowerInformationFragment newInstance(PropertyInformationValues propertyInfo, NetAdvantageObject netAdvObject) {
        BorrowerInformationFragment f = new BorrowerInformationFragment();
        Bundle b = new Bundle(2);
        b.putParcelable("PropertyInfo", propertyInfo);
        b.putParcelable("NetAdvObj", netAdvObject);
        f.setArguments(b);
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {

        super.setUserVisibleHint(isVisibleToUser);

        // Saves only when this page is actually shown and is being hidden. Before onCreateView,
        // isVisible() is false, so the field views are never used while they are still unset.
        if (isVisible() && !isVisibleToUser)
        {
            Log.d("Borrower Information", "Not visible anymore");
            saveValues();
            netAdvObj.saveReport();
        }

    }

    /**
     * Requests automatic title and escrow fees for the current loan amount and ZIP code, then
     * updates the fee fields on the UI thread.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        /**
         * This initializer runs when the task is constructed on the UI thread, so the loan amount
         * in the URL is the text present at that edit. The insurance amount parameter is always
         * left empty.
         */
        private String tempAddress = "https://www.rates-portal.example/mobilenetadvantagegetrate.asp?u=" + netAdvObj.getUsername() + "&id=" + netAdvObj.getMemberID() + "&insamt=" + "&concamt=" + loanAmount.getText().toString() + "&zip=" + myObj.getZip() + "&sk=" + netAdvObj.getSecKey() + "&refi=";

        public BackgroundTask() {
            // The refinance flag is "yes" when the report type is "Borrower" or "2", and "no" for
            // every other value.
            if(netAdvObj.getRepType().equalsIgnoreCase("Borrower") || netAdvObj.getRepType().equals("2"))
            {
                tempAddress += "yes";
            }
            else
            {
                tempAddress += "no";
            }
            // Log the address without the security key
            Log.d("Post Address: ", tempAddress.substring(0, tempAddress.indexOf("&sk=")));
            // Each new task replaces the shared getAutoCosts field, which functionToExecute later
            // reads.
            getAutoCosts = new APIPost();
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs even when the request threw an exception, because doInBackground catches it and
            // still returns null.
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {

            try {
                getAutoCosts.postAPI(tempAddress);    // Hit the call becuase we have the adress
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    private void functionToExecute()
    {
        // Reads the JSON that the completed request stored in getAutoCosts. A null object or a
        // missing key is caught below, and the fields are left unchanged.
        JSONObject jsonObject = getAutoCosts.getJSON();

        try {

            // Only a case-insensitive "Success" updates the fields. Any other status keeps the
            // current values.
            if (jsonObject.getString("Status").equalsIgnoreCase("Success")) {
                // Removes currency formatting so the field holds a plain number. For example,
                // "$1,234.50" becomes "1234.50".
                titleInsuranceFee.setText(jsonObject.getString("titlefee").replace("$","").replace(",",""));
                escrowFee.setText(jsonObject.getString("escrowfee").replace("$","").replace(",",""));

            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myObj = getArguments().getParcelable("PropertyInfo");
        netAdvObj = getArguments().getParcelable("NetAdvObj");
        // The ViewPager belongs to the host activity, which the Next button uses to move to the
        // following page.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_borrower_information, container, false);

        closingDate = (EditText) v.findViewById(R.id.edit_borrowerClosingDate);
        loanAmount = (EditText) v.findViewById(R.id.edit_borrowerLoanEstimate);
        loanInterestRate = (EditText) v.findViewById(R.id.edit_borrowerInteresetRate);
        loanOrigFees = (EditText) v.findViewById(R.id.edit_borrowerOrigFees);
        miscCreditBack = (EditText) v.findViewById(R.id.edit_borrowerCreditBack);
        firstMortBalance = (EditText) v.findViewById(R.id.edit_borrower1stMortBalance);
        firstMortInterestRate = (EditText) v.findViewById(R.id.edit_borrower1stMortIntRt);
        secondMortBalance = (EditText) v.findViewById(R.id.edit_borrower2ndMortBalance);
        secondMortInterestRate = (EditText) v.findViewById(R.id.edit_borrower2ndMortInterestRt);
        escrowFee = (EditText) v.findViewById(R.id.edit_borrowerEscrowFee);
        titleInsuranceFee = (EditText) v.findViewById(R.id.edit_borrowerTitleInsuranceFee);
        estRecordedDocPages = (EditText) v.findViewById(R.id.edit_borrowerRecordedDocs);
        radioOrigFees = (RadioGroup)v.findViewById(R.id.radio_borrowerOrigFees);

        Button btnNext = (Button) v.findViewById(R.id.button17);

        // The watcher is attached before the saved values are restored. Setting a stored loan
        // amount below therefore also starts a fee request, and its result may overwrite the
        // restored escrow and title fees.
        loanAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, so typing "250000" starts six separate requests.
                new BackgroundTask().execute();
            }
        });

        // Today's date becomes the date picker's initial selection.
        Calendar myCalendar = Calendar.getInstance();

        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);

        try {
            // Each field is set only when the stored value is non-null and non-empty, so the
            // layout's defaults stay in place for fields never saved.
            if (netAdvObj.getClosingDate() != null && !netAdvObj.getClosingDate().isEmpty()) {
                closingDate.setText(netAdvObj.getClosingDate());
            }

            if (netAdvObj.getLoanAmt() != null && !netAdvObj.getLoanAmt().equals("")) {
                loanAmount.setText(netAdvObj.getLoanAmt());
            }

            if (netAdvObj.getCreditBack() != null && !netAdvObj.getCreditBack().equals("")) {
                miscCreditBack.setText(netAdvObj.getCreditBack());
            }

            if (netAdvObj.getPayoff1Amt() != null && !netAdvObj.getPayoff1Amt().equals("")) {
                firstMortBalance.setText(netAdvObj.getPayoff1Amt());
            }

            if (netAdvObj.getPayoff1InterestRate() != null && !netAdvObj.getPayoff1InterestRate().equals("")) {
                firstMortInterestRate.setText(netAdvObj.getPayoff1InterestRate());
            }

            if (netAdvObj.getPayoff2Amt() != null && !netAdvObj.getPayoff2Amt().equals("")) {
                secondMortBalance.setText(netAdvObj.getPayoff2Amt());
            }

            if (netAdvObj.getPayoff2InterestRate() != null && !netAdvObj.getPayoff2InterestRate().equals("")) {
                secondMortInterestRate.setText(netAdvObj.getPayoff2InterestRate());
            }

            if (netAdvObj.getEscrowFee() != null && !netAdvObj.getEscrowFee().equals("")) {
                escrowFee.setText(netAdvObj.getEscrowFee());
            }

            if (netAdvObj.getTitleFee() != null && !netAdvObj.getTitleFee().equals("")) {
                titleInsuranceFee.setText(netAdvObj.getTitleFee());
            }

            if (netAdvObj.getDocPages() != null && !netAdvObj.getDocPages().equals("")) {
                estRecordedDocPages.setText(netAdvObj.getDocPages());
            }

            if (netAdvObj.getLoanFee() != null && !netAdvObj.getLoanFee().equals("")) {
                loanOrigFees.setText(netAdvObj.getLoanFee());
            }

            // The fee type is the position saveValues stores ("0" Flat, "1" Points) or the word.
            if (netAdvObj.getLoanFeeType() != null) {
                if (netAdvObj.getLoanFeeType().equalsIgnoreCase("flat") || netAdvObj.getLoanFeeType().equals("0")) {
                    ((RadioButton) radioOrigFees.getChildAt(0)).setChecked(true);
                } else if (netAdvObj.getLoanFeeType().equalsIgnoreCase("points") || netAdvObj.getLoanFeeType().equals("1")) {
                    ((RadioButton) radioOrigFees.getChildAt(1)).setChecked(true);
                }
            }

            if (netAdvObj.getInterestRate() != null && !netAdvObj.getInterestRate().equals("")) {
                loanInterestRate.setText(netAdvObj.getInterestRate());
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // The dialog is built once per view creation and reused on every tap of the closing date
        // field.
        final DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month from the picker is zero-based, hence the +1. For example, monthOfYear
                // 0 and dayOfMonth 9 give "1/9/" followed by the year, with no zero padding.
                closingDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
            }
        }, year, month, day);

        closingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd.show();
            }
        });

        // Values must be copied into netAdvObj before saveReport, or the report would store the
        // previous values.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveValues();
                netAdvObj.saveReport();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        return v;
    }

    private void saveValues()
    {
        // If no radio button is checked, the id is -1. findViewById then returns null, and
        // indexOfChild gives -1, so the type is saved as "-1". On restore, that value matches
        // neither button and leaves both unchecked.
        int selectedId = radioOrigFees.getCheckedRadioButtonId();
        View radioButton = radioOrigFees.findViewById(selectedId);
        int selectRadioIndex = radioOrigFees.indexOfChild(radioButton);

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
        // Stores the button position, not its label. The restore code in onCreateView accepts
        // either form.
        netAdvObj.setLoanFeeType(Integer.toString(selectRadioIndex));


    }

    /**
     * Forwards the URI to the host only while attached. mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onBorrowerFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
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

    public interface OnFragmentInteractionListener {
        void onBorrowerFragmentInteraction(Uri uri);
    }
}
