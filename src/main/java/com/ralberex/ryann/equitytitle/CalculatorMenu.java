/*
 * Hub screen for the calculator tools. Each button handler launches one tool activity. Three
 * handlers open the same CalculatorWebViewActivity and choose its page through the "calType"
 * extra. goHome clears the task and returns to HomeMenu.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class CalculatorMenu extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_menu);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Calculator");
    }

    public void mortgageCalculator(View v)
    {
        Intent morgageIntent = new Intent(this, MortgageCalculator.class);
        // REORDER_TO_FRONT brings an existing MortgageCalculator instance in this task forward
        // instead of creating another one, so its entered values survive.
        morgageIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(morgageIntent);
    }

    public void titleRateQuote(View v)
    {
        Intent titleRate = new Intent(this, RateCalculator.class);
        titleRate.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(titleRate);
    }

    public void netAdvantageCostCalculator(View v)
    {
        Intent netAdv = new Intent(this, NetAdvantageMenu.class);
        netAdv.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(netAdv);
    }

    public void rentvsbuy(View v)
    {
        Intent rentvsbuy = new Intent(this, CalculatorWebViewActivity.class);
        // "rentvsbuy" is one of the two values that CalculatorWebViewActivity matches by name.
        rentvsbuy.putExtra("calType","rentvsbuy");
        rentvsbuy.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(rentvsbuy);
    }

    public void buyerpower(View v) {
        Intent buyerpower = new Intent(this, CalculatorWebViewActivity.class);
        buyerpower.putExtra("calType", "buyerpower");
        buyerpower.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(buyerpower);
    }

    public void homeaffordability(View v)
    {
        Intent homeaffordability = new Intent(this, CalculatorWebViewActivity.class);
        // "howmuch" has no branch of its own in CalculatorWebViewActivity. It reaches the home
        // affordability page through the fallback case, as any other value would.
        homeaffordability.putExtra("calType","howmuch");
        homeaffordability.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(homeaffordability);
    }

    public void goHome(View v)
    {
        Intent gohome = new Intent(this, HomeMenu.class);
        // NEW_TASK with CLEAR_TASK removes the calculator screens from the back stack, so pressing
        // Back from HomeMenu does not return here.
        gohome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(gohome);
    }
}
