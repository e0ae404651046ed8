/*
 * Drives the three quick net sheets (buyer, seller and refinance) through their screens under
 * Robolectric, as an agent would. Each test fills a sheet's fields, taps Continue, then checks the
 * editor that opens and the values the back end saved. Navigation and lookups come from the static
 * helpers of TestSupport and NetAdvSupport, so every test follows the same order: open the sheet,
 * type, tap, then wait with waitFor for work done in the background. The last two tests cover how
 * incomplete sheets are refused and how the loan estimate is worked out while the user types.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.NetAdvSupport.*;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickSheetsTest {

    /**
     * Reads a view's current text as a String; if the id names a view that is not a TextView (an
     * EditText is one), the cast throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Continue on a filled sheet: the editor it opens, on its role tab, with the report created and loaded. */
    private static NetAdvantageObject continueTo(Activity sheet, String role) {
        tap(sheet, "Continue");
        // nextStarted waits for the intent that Continue fires and passes over permission
        // requests; start then takes that activity through its full setup, so its tab layout
        // exists.
        NetAdvTabLayoutActivity editor = start(nextStarted(sheet));
        // Tab index 1 must carry the role name; getTabAt returns null past the last tab, which
        // would fail here with NullPointerException.
        assertEquals(role, ((TabLayout) editor.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString());
        assertFalse(dialogShown("Minimum Fields Required"));
        // The report is read from the editor's starting intent extra netAdvObj, so its id can be
        // used to query what the back end stored.
        return editor.getIntent().getParcelableExtra("netAdvObj");
    }

    @Test
    public void quickBuyerSheetCreatesTheReportAndShowsItInTheHistory() {
        HomeMenu home = agent();
        Activity sheet = fromMenu(home, "Quick Buyer Net Sheet");
        type(sheet, R.id.edit_description, "Quick buyer for the Parks, unit #4");
        type(sheet, R.id.edit_buyerSalesPrice, "400000");
        type(sheet, R.id.edit_buyerDownPayment, "20");
        type(sheet, R.id.edit_interestRate, "6.25");
        type(sheet, R.id.edit_zipCode, "92614");
        // A down payment of 20 is read as a percent: 400000 less 20% is the loan amount 320000
        // that is checked below.
        NetAdvantageObject report = continueTo(sheet, "Buyer");
        // The fee is compared as a two-decimal string, so a change in formatting breaks this check
        // as surely as a change in rates.
        assertEquals("1525.00", report.getTitleFee());
        // The save runs in the background, so the stored record is polled until loanamt appears;
        // the expected text has the form Double.toString gives.
        waitFor(() -> saved(report.getNetAdvID(), "loanamt").equals("320000.0"));

        NetAdvHistoryActivity history = history(home);
        ListView list = history.findViewById(R.id.netAdvListView);
        // Builds the row straight from the adapter at the position of the report's description, so
        // the check does not depend on which rows the ListView has laid out.
        View row = list.getAdapter().getView(row(history, "Quick buyer for the Parks, unit #4"), null, list);
        assertEquals("(Quick Net Sheet)", ((TextView) row.findViewById(R.id.subText3)).getText().toString());
    }

    @Test
    public void quickRefinanceSheetCreatesABorrowerReport() {
        Activity sheet = fromMenu(agent(), "Quick Refinance Net Sheet");
        type(sheet, R.id.edit_description, "Nguyen refi #2");
        type(sheet, R.id.edit_ref_LA, "300000");
        type(sheet, R.id.edit_ref_LIR, "5.5");
        type(sheet, R.id.edit_ref_MB, "280000");
        type(sheet, R.id.edit_ref_MIR, "7");
        type(sheet, R.id.edit_zipCode, "92614");
        // A refinance report opens on the Borrower role tab.
        NetAdvantageObject report = continueTo(sheet, "Borrower");
        assertEquals("800.00", report.getTitleFee());
        // payoff1Amt takes the balance typed into edit_ref_MB (280000), stored without a decimal
        // part, unlike loanamt in the buyer test.
        waitFor(() -> saved(report.getNetAdvID(), "payoff1Amt").equals("280000"));
    }

    @Test
    public void quickSellerSheetTakesTheMortgageBalanceAndCreatesTheReport() {
        HomeMenu home = agent();
        tap(home, "Net Advantage");
        NetAdvantageMenu menu = start(nextStarted(home));
        tap(menu, "Quick Seller Net Sheet");
        // The seller sheet is built with its own ActivityController because calculateBalance takes
        // the controller, not the activity.
        ActivityController<QuickSellerActivity> controller =
                Robolectric.buildActivity(QuickSellerActivity.class, nextStarted(menu)).setup();
        QuickSellerActivity sheet = controller.get();
        type(sheet, R.id.edit_description, "Seller net, unit #4");
        type(sheet, R.id.edit_buyerSalesPrice, "650000");
        type(sheet, R.id.edit_zipCode, "92614");
        tap(sheet, "Mortgage Balance Calculator");
        // The result intent from the balance calculator carries the balance extra, which the sheet
        // must copy into the loan estimate.
        String balance = calculateBalance(controller, "250000", "2015").getStringExtra("balance");
        // Returning from the calculator must neither close the sheet nor reset the price it
        // already held.
        assertFalse(sheet.isFinishing());
        assertEquals(balance, text(sheet, R.id.edit_loanEstimate));
        assertEquals("650000", text(sheet, R.id.edit_buyerSalesPrice));

        NetAdvantageObject report = continueTo(sheet, "Seller");
        // The seller report keeps the calculated balance as the first payoff, the price as saleamt
        // and the description as typed.
        waitFor(() -> saved(report.getNetAdvID(), "payoff1Amt").equals(balance));
        assertEquals("650000", saved(report.getNetAdvID(), "saleamt"));
        assertEquals("Seller net, unit #4", saved(report.getNetAdvID(), "description"));
    }

    @Test
    public void sheetsRefuseMissingRequiredValues() {
        // Each sheet reports missing input in its own way: buyer and seller through toasts with
        // different wording, refinance through an inline error view.
        HomeMenu home = agent();
        Activity buyer = fromMenu(home, "Quick Buyer Net Sheet");
        // The zip code is left empty on purpose; that alone triggers the buyer toast.
        type(buyer, R.id.edit_buyerSalesPrice, "400000");
        type(buyer, R.id.edit_buyerDownPayment, "20");
        type(buyer, R.id.edit_interestRate, "6.25");
        tap(buyer, "Continue");
        assertEquals("Please make sure to fill in all the field!!", ShadowToast.getTextOfLatestToast());

        Activity seller = fromMenu(home, "Quick Seller Net Sheet");
        // Only the zip is filled, so the fields marked * are still empty.
        type(seller, R.id.edit_zipCode, "92614");
        tap(seller, "Continue");
        assertEquals("Please make sure to fill in all the field with *!!", ShadowToast.getTextOfLatestToast());

        Activity refi = fromMenu(home, "Quick Refinance Net Sheet");
        type(refi, R.id.edit_ref_LA, "300000");
        type(refi, R.id.edit_ref_LIR, "5.5");
        type(refi, R.id.edit_ref_MB, "280000");
        type(refi, R.id.edit_ref_MIR, "7");
        // A single space rather than empty text: the refinance check must treat blank text as
        // missing.
        type(refi, R.id.edit_zipCode, " ");
        tap(refi, "Continue");
        // The error text is set asynchronously, hence the wait; isShown then proves that the view
        // and all its ancestors are visible.
        waitFor(() -> text(refi, R.id.errmess).equals("Please enter the zip code"));
        assertTrue(refi.findViewById(R.id.errmess).isShown());
    }

    @Test
    public void loanEstimateFollowsAFlatOrPercentDownPayment() {
        HomeMenu home = agent();
        Activity sheet = fromMenu(home, "Quick Buyer Net Sheet");
        type(sheet, R.id.edit_buyerSalesPrice, "400000");
        // With no down payment the estimate equals the price, written as Double.toString gives it.
        assertEquals("400000.0", text(sheet, R.id.edit_loanEstimate));
        type(sheet, R.id.edit_buyerDownPayment, "0");
        // 10 is read as a percent: 400000 less 10% gives 360000.
        type(sheet, R.id.edit_buyerDownPayment, "10");
        assertEquals("360000.0", text(sheet, R.id.edit_loanEstimate));
        // A value this large is taken as a flat amount: the switch turns on and 400000 − 50000 =
        // 350000.
        type(sheet, R.id.edit_buyerDownPayment, "50000");
        assertTrue(((SwitchCompat) sheet.findViewById(R.id.sw_downpayment)).isChecked());
        assertEquals("350000.0", text(sheet, R.id.edit_loanEstimate));

        Activity fha = fromMenu(home, "Quick Buyer Net Sheet");
        type(fha, R.id.edit_buyerSalesPrice, "400000");
        ((Spinner) fha.findViewById(R.id.spinner_loanType)).setSelection(2);
        // The loan type at spinner position 2 sets the down payment to 3.5 percent, so the
        // estimate becomes 400000 − 14000 = 386000; the selection callback runs through the
        // looper, hence waitFor.
        waitFor(() -> text(fha, R.id.edit_buyerDownPayment).equals("3.5"));
        assertEquals("386000.0", text(fha, R.id.edit_loanEstimate));
    }
}
