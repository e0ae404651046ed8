/*
 * Collects a price, an optional concurrent loan amount, a zip code and a purchase or refinance
 * choice, and turns them into a rate-quote URL. The radio group shows or hides the concurrent loan
 * fields, and calculateEscrow checks the inputs before handing the URL to DisplayRateCalculator.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class RateCalculator extends AppCompatActivity {

    private Toolbar toolbar;
    private RadioButton purchase;
    private RadioButton refinance;
    private TextView concurrentLoan;
    private EditText concurrentLoanAmount;
    private EditText purchasePrice;
    private EditText zip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_calculator);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Title/Escrow Calculator");

        purchase = (RadioButton) findViewById(R.id.btn_purchase);
        refinance = (RadioButton) findViewById(R.id.btn_refinance);

        concurrentLoan = (TextView) findViewById(R.id.concurrentLoan);
        concurrentLoanAmount = (EditText) findViewById(R.id.edit_concurrentLoan);

        purchasePrice = (EditText) findViewById(R.id.edit_purchasePrice);
        zip = (EditText) findViewById(R.id.edit_zip);

        final RadioGroup fullGroup = (RadioGroup) findViewById(R.id.TitleRadioGroup);
        // Purchase starts checked, so refi is sent as no unless the user switches.
        purchase.setChecked(true);
        fullGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = fullGroup.getCheckedRadioButtonId();
                View radioButton = fullGroup.findViewById(selectedId);
                // The choice is read from the button's position in the group. Position 0 must
                // therefore stay the purchase button and position 1 the refinance button, and any
                // other position changes nothing.
                int idx = fullGroup.indexOfChild(radioButton);
                if (idx == 0) {
                    purchase.setChecked(true);
                    refinance.setChecked(false);
                    concurrentLoan.setVisibility(View.VISIBLE);
                    concurrentLoanAmount.setVisibility(View.VISIBLE);
                } else if (idx == 1) {
                    purchase.setChecked(false);
                    refinance.setChecked(true);
                    // INVISIBLE keeps the space the fields take, so the layout does not shift when
                    // switching.
                    concurrentLoan.setVisibility(View.INVISIBLE);
                    concurrentLoanAmount.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void goHome(View view){
        Intent home = new Intent(RateCalculator.this, HomeMenu.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(home);
    }
    public void calculateEscrow(View view){

        String price = purchasePrice.getText().toString();
        // This field is read even in refinance mode, so any text left in the hidden field is still
        // sent as concamt.
        String loanAmount = concurrentLoanAmount.getText().toString();
        String refi = "no";
        if(refinance.isChecked()){
            refi = "yes";
        }
        String zipCode = zip.getText().toString();
        // The URL is built from the raw field text before validation. For example, price 250000,
        // an empty loan field, purchase and zip 89101 give
        // insamt=250000&concamt=&refi=no&zip=89101.
        String tempAddress = "https://www.escrowsite.example//mobileratequote.asp?insamt=" + price + "&concamt=" + loanAmount + "&refi=" + refi + "&zip=" + zipCode + "&src=OCTMobile";
        Log.d("Post address: ", tempAddress);
        //validate

        boolean readyToProceed = true;

        // A zip shorter than five characters, such as 8910, fails; both checks always run, so two
        // toasts can show at once.
        if ((zipCode.equals(""))||(zipCode.length()<5)) {
            Toast.makeText(RateCalculator.this,"Please enter a property zip code", Toast.LENGTH_SHORT).show();
            readyToProceed = false;
        }
        if (price.equals("")) {
            Toast.makeText(RateCalculator.this,"Please enter a purchase price", Toast.LENGTH_SHORT).show();
            readyToProceed = false;
        }
        // The quote screen opens only when both checks pass.
        if(readyToProceed){
            Intent intent = new Intent(RateCalculator.this,DisplayRateCalculator.class);
            intent.putExtra("tempAddress", tempAddress);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }


}
