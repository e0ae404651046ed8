/*
 * Drives the loan-cost screens under Robolectric and checks both the rows on screen and what the
 * server stores. Each test opens LoanCosts from the home menu and changes costs through change().
 * That helper opens NewLoanCost, fills it, taps one of its buttons and hands the result back to
 * LoanCosts. The save test then asks the server for the member's custom costs and compares only
 * the Buyer/Conv entries. The side test taps the side buttons and checks which costs are listed
 * and whether the FHA radio button is visible.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.NetAdvSupport.*;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoanCostsTest {

    /**
     * Every test starts from here, after logging in and navigating from HomeMenu.
     */
    private static LoanCosts open() {
        HomeMenu home = agent();
        tap(home, "Loan Costs");
        LoanCosts costs = start(nextStarted(home));
        // The list fills in after the activity starts, so rows must not be read until the
        // Underwriting Fee row is shown.
        waitFor(() -> shown(costs, "Underwriting Fee"));
        return costs;
    }

    /**
     * True when withText finds a view with this text anywhere under the window's decor view.
     */
    private static boolean shown(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text) != null;
    }

    /** The amount shown beside the cost's name. */
    private static String amountOf(LoanCosts costs, String name) {
        // Fails with the cost's name as the message when no such row is shown.
        View label = withText(costs.getWindow().getDecorView(), name);
        assertNotNull(name, label);
        // Depends on the row layout: the amount is the second child (index 1) of the name label's
        // parent, so another row layout breaks this cast.
        return ((TextView) ((ViewGroup) label.getParent()).getChildAt(1)).getText().toString();
    }

    /** Opens NewLoanCost (from a cost's row, or Add Cost), fills it, taps the button and brings its list back. */
    private static void change(LoanCosts costs, String row, String name, String amount, String button) {
        // A null row means a new cost through Add Cost; otherwise the existing row is tapped to
        // edit it.
        if (row == null) {
            tap(costs, "Add Cost");
        } else {
            tapRow(costs, row);
        }
        // The starting intent is kept because the result must be delivered as the answer to this
        // same intent.
        Intent intent = nextStarted(costs);
        NewLoanCost cost = start(intent);
        // A null name or amount leaves that field as NewLoanCost filled it, which is how an
        // unchanged save or a plain delete is made.
        if (name != null) {
            type(cost, R.id.edit_loanCostName, name);
        }
        if (amount != null) {
            type(cost, R.id.edit_loanCostAmount, amount);
        }
        tap(cost, button);
        // The result code and intent that NewLoanCost set are passed to LoanCosts with
        // receiveResult; without this step the list would never see the change.
        shadowOf(costs).receiveResult(intent, shadowOf(cost).getResultCode(), shadowOf(cost).getResultIntent());
    }

    @Test
    public void costsAreAddedEditedDeletedAndSaved() throws Exception {
        LoanCosts costs = open();
        // The starting list already shows $895.00, which matches the Underwriting Fee=895 expected
        // on the server at the end.
        assertNotNull(withText(costs.getWindow().getDecorView(), "$895.00"));
        // One add, one amount-only edit and one delete are made before a single Save Costs, so the
        // server gets all three at once.
        change(costs, null, "Courier Fee", "35", "Save");
        change(costs, "Credit Report", null, "50", "Save");
        change(costs, "Appraisal Fee", null, null, "Delete");
        waitFor(() -> shown(costs, "Courier Fee") && shown(costs, "$50.00") && !shown(costs, "Appraisal Fee"));
        tap(costs, "Save Costs");
        // The activity finishes after saving, so waiting on isFinishing puts the server query
        // after the save.
        waitFor(costs::isFinishing);

        JSONArray held = ask("mobilecustomcosts.asp?u=agent&id=1001").getJSONArray("customCosts");
        StringBuilder buyerConv = new StringBuilder();
        // The server returns costs of every report and loan type; only Buyer/Conv entries are
        // kept, in server order, as name=amount; pairs.
        for (int i = 0; i < held.length(); i++) {
            JSONObject cost = held.getJSONObject(i);
            if (cost.getString("reportType").equals("Buyer") && cost.getString("loanType").equals("Conv")) {
                buyerConv.append(cost.getString("costName")).append('=').append(cost.getString("amount")).append(';');
            }
        }
        // Appraisal Fee is gone, Credit Report now reads 50 and Courier Fee is added; the amounts
        // come back with no cents.
        assertEquals("Underwriting Fee=895;Courier Fee=35;Credit Report=50;", buyerConv.toString());
    }

    @Test
    public void anUnchangedEditKeepsTheCostAndItsAmount() {
        LoanCosts costs = open();
        // Saving a row with no field changed must keep both the row and the amount text it showed.
        String amount = amountOf(costs, "Credit Report");
        change(costs, "Credit Report", null, null, "Save");
        change(costs, "Underwriting Fee", null, null, "Save");
        waitFor(() -> shown(costs, "Underwriting Fee"));
        assertEquals(amount, amountOf(costs, "Credit Report"));
    }

    @Test
    public void aRenamedCostReplacesTheOldOneAndDeletesAsItWas() {
        LoanCosts costs = open();
        // Saving under a new name must replace the old row rather than add a second one.
        change(costs, "Credit Report", "Credit Check", null, "Save");
        waitFor(() -> shown(costs, "Credit Check"));
        assertNull(withText(costs.getWindow().getDecorView(), "Credit Report"));
        // Typing a new name and then tapping Delete removes the row under its current name, and
        // the typed name never appears.
        change(costs, "Credit Check", "Credit Screening", null, "Delete");
        waitFor(() -> !shown(costs, "Credit Check"));
        assertNull(withText(costs.getWindow().getDecorView(), "Credit Screening"));
    }

    @Test
    public void sidesFilterTheCostsAndRefiCostsAreBorrowerCosts() {
        LoanCosts costs = open();
        // The Seller side lists other costs, hides the Underwriting Fee row and makes the FHA
        // button invisible.
        tap(costs, "Seller");
        waitFor(() -> shown(costs, "Pest Inspection"));
        assertNull(withText(costs.getWindow().getDecorView(), "Underwriting Fee"));
        assertEquals(View.INVISIBLE, costs.findViewById(R.id.radioButton_fha).getVisibility());

        // Refi lists its own costs, shows the FHA button again, and still accepts a newly added
        // cost.
        tap(costs, "Refi");
        waitFor(() -> shown(costs, "Flood Check Fee"));
        assertEquals(View.VISIBLE, costs.findViewById(R.id.radioButton_fha).getVisibility());
        change(costs, null, "Payoff Statement Fee", "30", "Save");
        waitFor(() -> shown(costs, "Payoff Statement Fee"));
    }
}
