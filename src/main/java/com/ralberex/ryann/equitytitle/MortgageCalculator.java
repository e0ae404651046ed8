/*
 * Computes a fixed monthly mortgage payment from a loan amount, a term in years and an annual
 * percentage rate, then opens ShowMortgagePayments with the payment and the three inputs as
 * extras. calculateMortgage checks and parses the fields, rounds each one to two decimals, and
 * divides the result of calculateNumerator by the result of calculateDenominator. goHome brings
 * HomeMenu to the front.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MortgageCalculator extends AppCompatActivity {
    private EditText loanAmount;
    private EditText termLength;

    private EditText interestRate;

    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mortgage_calculator);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv = (TextView)findViewById(R.id.toolbarName);
        tv.setText("Mortgage Calculator");
        loanAmount = findViewById(R.id.edit_mortgageAmount);
        termLength = findViewById(R.id.edit_term);
        interestRate = findViewById(R.id.edit_rate);

    }

    public void calculateMortgage(View view) {
        String strLoanAmount = loanAmount.getText().toString();
        String strTermLength = termLength.getText().toString();
        String strInterestRate = interestRate.getText().toString();

        // Blank fields and a lone "." are rejected before parsing, because Double.parseDouble
        // cannot read either one.
        if (strLoanAmount.equals("") || strTermLength.equals("") || strInterestRate.equals("") || strLoanAmount.equals(".") || strTermLength.equals(".") || strInterestRate.equals(".") ) {
            Toast warning = Toast.makeText(this, "Please enter all values", Toast.LENGTH_SHORT);
            warning.show();
        } else {
            double dblLoanAmount = Double.parseDouble(strLoanAmount);
            double dblTermLength = Double.parseDouble(strTermLength);
            double dblInterestRate = Double.parseDouble(strInterestRate);

            // Inputs are rounded to cents before use, so a rate of 4.125 becomes 4.13
            // (Math.round(412.5) is 413).
            dblLoanAmount = convertToTwoDecimal(dblLoanAmount);
            dblTermLength = convertToTwoDecimal(dblTermLength);
            dblInterestRate = convertToTwoDecimal(dblInterestRate);

            try {
                // A zero rate gives (1+0)^n - 1 = 0, and a zero term gives (1+r)^0 - 1 = 0. Either
                // way the denominator is zero, so both cases are refused here.
                if (dblTermLength == 0 || dblInterestRate == 0) {
                    Toast error = Toast.makeText(this, "Invalid input", Toast.LENGTH_SHORT);
                    error.show();
                } else {
                    double numerator = calculateNumerator(dblLoanAmount, dblTermLength, dblInterestRate);
                    double denominator = calculateDenominator(dblTermLength, dblInterestRate);

                    // Amortization formula P·r·(1+r)^n / ((1+r)^n - 1). For example, 100000 at 6
                    // over 30 gives r=0.005 and n=360, with (1.005)^360 ≈ 6.0226. That is 3011.3 /
                    // 5.0226 ≈ 599.55 per month.
                    double monthlyMortgage = numerator / denominator;
                    monthlyMortgage = convertToTwoDecimal(monthlyMortgage);

                    Intent startMortgageList = new Intent(this, ShowMortgagePayments.class);
                    // Every extra is a double, so the receiving activity must read them as
                    // doubles.
                    startMortgageList.putExtra("mortgagePayment", monthlyMortgage);
                    startMortgageList.putExtra("interestRate", dblInterestRate);
                    startMortgageList.putExtra("mortgageAmount", dblLoanAmount);
                    startMortgageList.putExtra("loanTerm", dblTermLength);
                    startMortgageList.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(startMortgageList);
                }
            } catch(NumberFormatException e){
                Toast error = Toast.makeText(this, "Invalid input", Toast.LENGTH_SHORT);
                error.show();
            }
        }
    }

    /**
     * Computes (1+r)^n - 1. The annual percentage becomes the monthly fraction r = rate/100/12,
     * and the years become n = term·12 months.
     */
    private double calculateDenominator (double dblTermLength, double dblInterestRate){
        double monthlyInterestRate = (dblInterestRate / 100) / 12;
        double totalMonths = dblTermLength * 12;
        double denominator = Math.pow((1 + monthlyInterestRate), totalMonths) - 1;
        return denominator;
    }

    /**
     * Computes P·r·(1+r)^n, using the same monthly rate and month count as calculateDenominator so
     * the two parts match.
     */
    private double calculateNumerator(double dblLoanAmount, double dblTermLength, double dblInterestRate){
        double monthlyInterestRate = (dblInterestRate / 100) / 12;
        double totalMonths = dblTermLength * 12;
        double numeratorInterestRate = monthlyInterestRate * (Math.pow((1 + monthlyInterestRate), totalMonths));

        double product = dblLoanAmount * numeratorInterestRate;

        return product;
    }

    private double convertToTwoDecimal(double dbl){
        // Rounds half up to two places, so 599.5505 becomes 599.55 and 2.675 is treated as stored
        // in binary.
        double dblDecimal = Math.round(dbl * 100.0) / 100.0;
        return dblDecimal;
    }

    public void goHome(View view){
        Intent intent = new Intent(this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
