/*
 * Receives a loan's monthly payment, annual rate in percent, amount and term in years as intent
 * extras, and shows them with the payment count, total paid and total interest. onCreate stores
 * these values in fields. showAmortization later reads the same fields through
 * buildAmortizationHTML, which walks the loan month by month into an HTML table and passes it on
 * as one string. goHome clears the back stack down to the home menu.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormat;

/**
 * Shows the monthly payment worked out by MortgageCalculator with the totals over the loan, and
 * builds the amortization schedule for Amortization.
 */
public class ShowMortgagePayments extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * These four fields are filled once in onCreate from the intent; Bundle.getDouble reads a
     * missing extra as 0.0.
     */
    private double mortgagePayment;
    private double interestRate;
    private double mortgageAmount;
    private double loanTerm;
    /**
     * The term in months, rounded: 30 years gives 360, and 2.55 years gives 30.6, which rounds to
     * 31.
     */
    private int numberOfPayments;
    /**
     * money always shows two decimals with grouping, so 1798.65 becomes 1,798.65; number drops
     * trailing zeros and keeps at most two decimals, so 6.0 becomes 6 and 6.25 stays 6.25.
     */
    private DecimalFormat money = new DecimalFormat("#,##0.00");
    private DecimalFormat number = new DecimalFormat("0.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_mortgage_payments);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv = (TextView) findViewById(R.id.toolbarName);
        tv.setText("Mortgage Calculator");

        Bundle extras = getIntent().getExtras();
        mortgagePayment = extras.getDouble("mortgagePayment");
        interestRate = extras.getDouble("interestRate");
        mortgageAmount = extras.getDouble("mortgageAmount");
        loanTerm = extras.getDouble("loanTerm");

        // The term is in years, the payments are monthly.
        numberOfPayments = (int) Math.round(loanTerm * 12);
        // This is the full payment times the count, so it need not equal the sum of the schedule's
        // payments, whose last one can differ; at 1,798.65 over 360 payments it is 647,514.00, and
        // on a 300,000 loan the interest is 347,514.00.
        double totalPaid = mortgagePayment * numberOfPayments;
        double totalInterest = totalPaid - mortgageAmount;

        TextView monthlyPayment = (TextView) findViewById(R.id.txt_monthlyPayment);
        TextView amount = (TextView) findViewById(R.id.txt_mortgageAmount);
        TextView rate = (TextView) findViewById(R.id.txt_interestRate);
        TextView term = (TextView) findViewById(R.id.txt_loanTerm);
        TextView paid = (TextView) findViewById(R.id.txt_totalPaid);
        TextView interest = (TextView) findViewById(R.id.txt_totalInterest);

        monthlyPayment.setText("$" + money.format(mortgagePayment));
        amount.setText("$" + money.format(mortgageAmount));
        rate.setText(number.format(interestRate) + "%");
        term.setText(number.format(loanTerm) + " years (" + numberOfPayments + " payments)");
        paid.setText("$" + money.format(totalPaid));
        interest.setText("$" + money.format(totalInterest));
    }

    /**
     * Builds the schedule now from the fields set in onCreate and sends it as one string extra;
     * REORDER_TO_FRONT moves an Amortization already in the task forward instead of stacking
     * another.
     */
    public void showAmortization(View view) {
        Intent intent = new Intent(this, Amortization.class);
        intent.putExtra("amortizationHTML", buildAmortizationHTML());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * One row a month: each month's interest is the balance times the monthly rate, rounded to the
     * cent, and the rest of the payment goes to principal. The last payment is whatever clears the
     * balance, so the last balance is 0.00.
     */
    private String buildAmortizationHTML() {
        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        html.append("<h3>Amortization Schedule</h3>");
        html.append("<p>Loan Amount: $").append(money.format(mortgageAmount))
                .append("<br/>Interest Rate: ").append(number.format(interestRate)).append("%")
                .append("<br/>Term: ").append(number.format(loanTerm)).append(" years")
                .append("<br/>Monthly Payment: $").append(money.format(mortgagePayment)).append("</p>");
        html.append("<table border=\"1\" cellpadding=\"4\" cellspacing=\"0\">");
        html.append("<tr><th>Month</th><th>Payment</th><th>Principal</th><th>Interest</th><th>Balance</th></tr>");

        double balance = mortgageAmount;
        for (int month = 1; month <= numberOfPayments; month++) {
            // The monthly rate is the annual percent over 1200: at 6% on 300,000 the first month's
            // interest is 300,000 × 6 / 1200 = 1,500.00, leaving 298.65 of a 1,798.65 payment as
            // principal and a balance of 299,701.35.
            double interest = convertToTwoDecimal(balance * interestRate / 1200);
            double payment = mortgagePayment;
            double principal = convertToTwoDecimal(payment - interest);
            // Taken on the final month, or earlier once the principal would reach the balance:
            // with 500.00 left at 6%, interest is 2.50 and the principal would be 1,796.15, so
            // principal becomes 500.00, the payment 502.50 and the balance 0.
            if (month == numberOfPayments || principal >= balance) {
                principal = balance;
                payment = convertToTwoDecimal(principal + interest);
                balance = 0;
            } else {
                // Rounding each month keeps the balance in whole cents, so floating-point error
                // does not build up over hundreds of rows.
                balance = convertToTwoDecimal(balance - principal);
            }
            html.append("<tr><td>").append(month)
                    .append("</td><td>").append(money.format(payment))
                    .append("</td><td>").append(money.format(principal))
                    .append("</td><td>").append(money.format(interest))
                    .append("</td><td>").append(money.format(balance))
                    .append("</td></tr>");
            // Ends the table at the payoff row, which may come before numberOfPayments; with zero
            // payments the loop never runs and the table has only its header.
            if (balance == 0) {
                break;
            }
        }
        html.append("</table></body></html>");
        return html.toString();
    }

    /**
     * Rounds to the nearest cent by rounding hundredths to a whole number, so 1500.004 gives
     * 1500.0.
     */
    private double convertToTwoDecimal(double dbl){
        return Math.round(dbl * 100.0) / 100.0;
    }

    public void goHome(View v)
    {
        Intent gohome = new Intent(this, HomeMenu.class);
        // NEW_TASK with CLEAR_TASK empties the task, leaving HomeMenu as its only activity.
        gohome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(gohome);
    }
}
