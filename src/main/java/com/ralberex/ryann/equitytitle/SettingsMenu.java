/*
 * A settings screen whose button handlers open other screens: default tax rate, about, home and
 * loan costs, plus a logout action. onCreate keeps one editor on the app's shared preferences.
 * settingsLogout uses that editor to clear the stored login details before returning to
 * MainActivity.
 */
package com.ralberex.ryann.equitytitle;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettingsMenu extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Set in onCreate; settingsLogout relies on it being set before any button is pressed.
     */
    private SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_menu);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Settings");

        SharedPreferences prefs = getSharedPreferences("com.ralberex.ryann.equitytitle",MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    public void defaultTaxRate(View view) {
        Intent tax = new Intent(this, DefaultTaxRate.class);
        tax.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(tax);
    }

    public void goHome(View view){
        Intent home = new Intent(this,HomeMenu.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(home);
    }

    public void about(View view) {
        Intent about = new Intent(SettingsMenu.this,AboutApp.class);
        about.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(about);
    }

    public void settingsLogout(View view){
        // The login details are cleared by writing empty strings, so the keys stay present with
        // blank values.
        editor.putString("Username","");
        editor.putString("MemberID","");
        editor.putString("Password","");
        editor.apply();
        // Finishing first means this screen is not kept behind the login screen.
        finish();
        Intent intent = new Intent(SettingsMenu.this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void launchLoanCosts(View view) {


        // Devices below API level 19 get a notice instead of the loan costs screen.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Phone too old")
                    .setMessage("Your phone is too old to access this feature. You need Android 4.4.4 and you are on version " + Build.VERSION.RELEASE +
                            ". You can access these features at our website escrowsite.example")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // The OK button only closes the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            return;

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.show();

        } else {
            Intent costs = new Intent(this, LoanCosts.class);
            costs.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(costs);
        }
    }
}
