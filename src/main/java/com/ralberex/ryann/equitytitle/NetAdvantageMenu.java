/*
 * Menu screen whose handlers each start a single activity. The home handler clears the task, and
 * every other handler adds FLAG_ACTIVITY_BROUGHT_TO_FRONT. The quick buyer and quick refinance
 * choices open the same QuickBuyerActivity and differ only in the "QuickType" extra.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class NetAdvantageMenu extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_adv_sheet_menu);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Net Advantage Calculator");
    }

    /**
     * NEW_TASK together with CLEAR_TASK replaces the whole task with HomeMenu, so pressing back
     * does not return to this menu.
     */
    public void goHome(View v) {
        Intent homeIntent = new Intent(this, HomeMenu.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
    }

    /**
     * Opens the saved-property list with newProp "false", telling it that no new property is being
     * added.
     */
    public void fromList(View v) {
        Intent netAdvFromProperties = new Intent(this, MyProperties.class);
        netAdvFromProperties.putExtra("newProp", "false");
        netAdvFromProperties.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(netAdvFromProperties);
    }

    /**
     * Starts StandardSearch with no extras.
     */
    public void newProperty(View v) {
        Intent netAdvFromSearch = new Intent(this, StandardSearch.class);
        netAdvFromSearch.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(netAdvFromSearch);
    }

    public void quickBuyer(View v) {
        Intent quickBuyer = new Intent(this, QuickBuyerActivity.class);
        quickBuyer.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        quickBuyer.putExtra("QuickType", "Buyer");
        startActivity(quickBuyer);
    }

    /**
     * Uses the same activity as quickBuyer; only the "Refi" value of QuickType sets the two apart.
     */
    public void quickRefi(View v) {
        Intent quickRefi = new Intent(this, QuickBuyerActivity.class);
        quickRefi.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        quickRefi.putExtra("QuickType", "Refi");
        startActivity(quickRefi);
    }

    public void quickSeller(View v) {
        Intent quickSeller = new Intent(this, QuickSellerActivity.class);
        quickSeller.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(quickSeller);
    }

    /**
     * Opens the report history screen with no extras.
     */
    public void netAdvHistory(View v) {
        Intent netAdvHistory = new Intent(this, NetAdvHistoryActivity.class);
        netAdvHistory.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(netAdvHistory);
    }
}
