/*
 * Runs each calculator reached from the calculator menu and checks what it produces. That covers
 * the page each web calculator loads, the rate-quote address built from the form, and the mortgage
 * calculator's payment, schedule and shared text. It also covers the input checks of the rate,
 * mortgage and balance forms. Screens open the way a user reaches them, by tapping buttons by
 * their label and starting the activity each tap requested.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.Screens.dialogShows;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Calculators: the web calculators, the rate quote, the mortgage payment and the mortgage balance. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    /**
     * Logs in first, since the Buyer Power address carries the logged-in user's name and id.
     */
    private static CalculatorMenu openCalculators() {
        HomeMenu home = logIn("agent", "secret\\1");
        tap(home, "Calculators");
        return start(nextStarted(home));
    }

    /**
     * Reads a TextView's shown text as a String for the assertions.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void webCalculatorsLoadTheirPages() {
        CalculatorMenu menu = openCalculators();
        String[][] calculators = {
                {"Rent vs Buy", "https://www.rates-portal.example/calcs/rent_v_buy.cshtml?o=eta&d=mobile"},
                {"Buyer Power", "https://www.rates-portal.example/calcs/homeafford.cshtml?o=eta&d=mobile&u=agent&id=1001"},
                {"Home Affordability", "https://www.rates-portal.example/calcs/howmuch.cshtml?o=eta&d=mobile"}};
        // The same menu is tapped for each entry; nextStarted gives the intent started by the
        // latest tap.
        for (String[] calculator : calculators) {
            tap(menu, calculator[0]);
            CalculatorWebViewActivity page = start(nextStarted(menu));
            WebView web = page.findViewById(R.id.web_cal);
            assertEquals(calculator[1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void rateQuoteLoadsTheQuoteForTheValues() {
        CalculatorMenu menu = openCalculators();
        tap(menu, "Title/Escrow Rate Quote");
        RateCalculator form = start(nextStarted(menu));
        type(form, R.id.edit_purchasePrice, "450000");
        type(form, R.id.edit_concurrentLoan, "360000");
        type(form, R.id.edit_zip, "92614");
        tap(form, "Calculate");
        DisplayRateCalculator quote = start(nextStarted(form));
        // Price, concurrent loan and zip go into the quote address in that order, with refi=no for
        // a purchase.
        assertEquals("https://www.escrowsite.example//mobileratequote.asp?insamt=450000&concamt=360000&refi=no&zip=92614&src=OCTMobile",
                shadowOf((WebView) quote.findViewById(R.id.web_rateResults)).getLastLoadedUrl());

        // Refinance hides the concurrent-loan field and switches the address to refi=yes; the zip
        // part stays the same.
        tap(form, "Refinance");
        assertFalse(form.findViewById(R.id.edit_concurrentLoan).isShown());
        tap(form, "Calculate");
        assertTrue(nextStarted(form).getStringExtra("tempAddress").contains("&refi=yes&zip=92614"));
    }

    @Test
    public void rateQuoteNeedsAPriceAndAFiveDigitZip() {
        // Built without the menu, because the input checks need no login.
        RateCalculator form = Robolectric.buildActivity(RateCalculator.class).setup().get();
        type(form, R.id.edit_zip, "92614");
        // The price is checked before the zip, so a valid zip still gets the price message.
        tap(form, "Calculate");
        assertEquals("Please enter a purchase price", ShadowToast.getTextOfLatestToast());

        type(form, R.id.edit_purchasePrice, "450000");
        // Four digits fail the zip check; in neither case is a screen started.
        type(form, R.id.edit_zip, "9261");
        tap(form, "Calculate");
        assertEquals("Please enter a property zip code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void mortgagePaymentWithItsScheduleAndShare() {
        CalculatorMenu menu = openCalculators();
        tap(menu, "Mortgage Calculator");
        MortgageCalculator form = start(nextStarted(menu));
        type(form, R.id.edit_mortgageAmount, "300000");
        type(form, R.id.edit_term, "30");
        type(form, R.id.edit_rate, "6");
        tap(form, "Calculate Payment");
        ShowMortgagePayments payments = start(nextStarted(form));
        // 300,000 over 30 years at 6% gives 360 payments of 1,798.65.
        assertEquals("$1,798.65", text(payments, R.id.txt_monthlyPayment));
        assertEquals("30 years (360 payments)", text(payments, R.id.txt_loanTerm));

        tap(payments, "View Amortization Schedule");
        Amortization table = start(nextStarted(payments));
        String html = shadowOf((WebView) table.findViewById(R.id.amortizationView)).getLastLoadDataWithBaseURL().data;
        // First row: interest 300,000 × 0.06 / 12 = 1,500.00, principal 1,798.65 − 1,500.00 =
        // 298.65, balance 300,000 − 298.65 = 299,701.35.
        assertTrue(html.contains("<tr><td>1</td><td>1,798.65</td><td>298.65</td><td>1,500.00</td><td>299,701.35</td></tr>"));
        // The schedule's last row brings the balance to 0.00.
        assertTrue(html.endsWith("<td>0.00</td></tr></table></body></html>"));

        tap(table, "Share Amortization Table");
        // The table is shared through a chooser, whose EXTRA_INTENT holds the send intent carrying
        // the same HTML the view loaded.
        Intent share = nextStarted(table).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(html, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mortgagePaymentRefusesARateOfZero() {
        MortgageCalculator form = Robolectric.buildActivity(MortgageCalculator.class).setup().get();
        type(form, R.id.edit_mortgageAmount, "300000");
        type(form, R.id.edit_term, "30");
        // A rate of zero is refused with a toast and no next screen.
        type(form, R.id.edit_rate, "0");
        tap(form, "Calculate Payment");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void mortgageBalanceListsTheMissingInputs() {
        MortgageBalanceCalcActivity calc = Robolectric.buildActivity(MortgageBalanceCalcActivity.class).setup().get();
        type(calc, R.id.edit_description, "250000");
        tap(calc, "Calculate Balance");
        // The dialog's message lists each missing input on its own line, each line ending in a
        // newline.
        assertTrue(dialogShows("Not enough input provided",
                "Approx interest rate needed.\nApprox original mortgage origination year needed.\n"));
    }
}
