/*
 * Collects an original loan amount, term, interest rate and origination year, asks a remote
 * service for the remaining balance, and hands that balance back to the calling activity as a
 * result. Typing a four-character year starts a background lookup that fills in the interest rate
 * field. The calculate button checks the inputs and starts a second request. Both requests run
 * through the same BackgroundTask type and share the activity's tempAddress, callType and callAPI
 * fields. The caller sets the address and call type, the task posts on a worker thread, and
 * onPostExecute reads callAPI's JSON on the UI thread and picks a handler by callType.
 */
package com.ralberex.ryann.equitytitle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

public class MortgageBalanceCalcActivity extends AppCompatActivity {
    private EditText originalamt;
    private EditText termLength;
    private EditText interestRate;
    private EditText year;

    private Toolbar toolbar;
    /**
     * Request address, built just before each BackgroundTask starts and read later by its
     * doInBackground.
     */
    private String tempAddress;
    /**
     * One APIPost is reused for every request, so getInterestRate and getCalculatedValue read
     * whatever JSON the most recent postAPI left behind.
     */
    private APIPost callAPI;
    /**
     * Chooses the handler onPostExecute runs: "interestRate" means the rate lookup, and any other
     * value is handled as a balance calculation.
     */
    private String callType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mortgage_balance_calc);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv = (TextView)findViewById(R.id.toolbarName);
        tv.setText("Mortgage Balance Calculator");

        originalamt = findViewById(R.id.edit_description);
        termLength = findViewById(R.id.edit_loanEstimate);
        interestRate = findViewById(R.id.edit_interestRate);
        year = findViewById(R.id.edit_buyerSalesPrice);
        callAPI = new APIPost();
        callType = "";
        // The term defaults to 30, and calculateBalance never checks it for emptiness.
        termLength.setText("30");


        year.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The check is for exactly four characters, so typing "2015" fires one lookup on
                // the fourth keystroke and a fifth character does not fire another. Deleting back
                // down to four characters fires it again.
                if(year.getText().length() == 4){
                    Log.d("four letters been added", "");
                    callType = "interestRate";
                    tempAddress = "https://www.sample-host.example/mobileinterestratehistory.asp?y=" + year.getText().toString() + "&mo=6" ;
                    new BackgroundTask(MortgageBalanceCalcActivity.this).execute();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    /**
     * Adds one message line for each empty required field. The request is built and started only
     * when no lines were added; otherwise all the lines are shown together, so an empty amount and
     * an empty rate give a two-line dialog.
     */
    public void calculateBalance(View view) {
        StringBuilder missingInput = new StringBuilder();

        if (originalamt.getText().length() == 0) {
            missingInput.append("Approx Original mortgage amount needed to calculate balance.");
            missingInput.append("\n");
        }
        if (interestRate.getText().length() == 0) {
            missingInput.append("Approx interest rate needed.");
            missingInput.append("\n");
        }
        if (year.getText().length() == 0) {
            missingInput.append("Approx original mortgage origination year needed.");
            missingInput.append("\n");
        }
        if (missingInput.length() == 0) {
            callType = "calcBalance";
            // The current text of all four fields goes into the query string as typed.
            tempAddress = "https://www.sample-host.example/mobilemortgagebalance.asp?y=" + year.getText().toString() + "&mo=6&amt=" + originalamt.getText().toString() + "&rate=" + interestRate.getText().toString() + "&term=" + termLength.getText().toString();
            new BackgroundTask(MortgageBalanceCalcActivity.this).execute();
        }

        else {
            AlertDialog dialog = new AlertDialog.Builder(MortgageBalanceCalcActivity.this).create();
            dialog.setTitle("Not enough input provided");
            dialog.setMessage(missingInput.toString());
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Runs on the UI thread after the rate lookup and copies "interestrate" into the rate field
     * only when Status is "Success". Any other status, a missing key or a failed parse is
     * swallowed by the empty catch, and the field keeps what the user typed.
     */
    private void getInterestRate(){
        JSONObject json = callAPI.getJSON();

        try{
            String resultStatus = json.getString("Status");
            if (resultStatus.equals("Success")){
                interestRate.setText(json.getString("interestrate"));
            }
        }
        catch(Exception e){

        }
    }

    /**
     * On "Success", returns the server's "Balance" string together with whatever rate is in the
     * field now (typed or auto-filled), then closes the activity. For any other status the
     * activity stays open, and exceptions are only logged.
     */
    private void getCalculatedValue(){
        JSONObject json = callAPI.getJSON();

        try{
            String resultStatus = json.getString("Status");
            if (resultStatus.equals("Success")){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("balance", json.getString("Balance"));
                returnIntent.putExtra("interestRate", interestRate.getText().toString());
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }
        catch(Exception e){
            Log.d("Intent result: ", e.toString());
        }
    }

    /**
     * Reads the outer tempAddress and callType when it runs, so their values at that moment decide
     * what is requested and which handler parses the reply.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog dialog;

        public BackgroundTask(MortgageBalanceCalcActivity activity)
        {
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Chooses the parser by the call type that was set when this task was started.
            if (callType.equals("interestRate")){
                getInterestRate();
            }
            else{
                getCalculatedValue();
            }

        }


        @Override
        protected Void doInBackground(Void... args)
        {
            try
            {
                // A failure is only printed; onPostExecute still runs and parses whatever callAPI
                // currently holds.
                callAPI.postAPI(tempAddress);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }
}
