/*
 * Robolectric tests of the Net Advantage flows: menus, a property's report list, the history list,
 * the tabbed report editor with its Details, Buyer, Seller, Borrower, Costs and Report pages, and
 * the required-fields rules of NetAdvantageObject. Each test logs in fresh and navigates with
 * NetAdvSupport and TestSupport. It then acts on screens or pages and checks both what the UI
 * shows and what the server reports as saved. Loads and saves run in the background, so results
 * are polled with waitFor instead of read at once. FakeGeocoder is installed as a shadow so
 * address lookups return fixed coordinates and can be counted.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.NetAdvSupport.*;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class NetAdvantageTest {

    @Before
    public void setUp() {
        // Registered addresses and lookup counts would otherwise carry over from one test to the
        // next.
        FakeGeocoder.reset();
    }

    @Test
    public void menuOpensPropertiesSearchQuickSheetsAndHistory() {
        HomeMenu home = agent();
        tap(home, "Net Advantage");
        NetAdvantageMenu menu = start(nextStarted(home));
        // Each pair is a menu label and the simple class name of the activity it must start. Both
        // quick buyer and quick refinance open the same activity; only the QuickType extra tells
        // them apart.
        String[][] entries = {{"From My Properties", "MyProperties"}, {"Search a New Property", "StandardSearch"},
                {"Quick Buyer Net Sheet", "QuickBuyerActivity"}, {"Quick Refinance Net Sheet", "QuickBuyerActivity"},
                {"Quick Seller Net Sheet", "QuickSellerActivity"}, {"Net Advantage History", "NetAdvHistoryActivity"}};
        for (String[] entry : entries) {
            tap(menu, entry[0]);
            Intent next = nextStarted(menu);
            // The label is the assertion message, so a failure names the menu entry.
            assertEquals(entry[0], "com.ralberex.ryann.equitytitle." + entry[1], next.getComponent().getClassName());
            if (entry[0].startsWith("Quick Refinance")) {
                assertEquals("Refi", next.getStringExtra("QuickType"));
            }
        }

        tap(home, "Calculators");
        CalculatorMenu calculators = start(nextStarted(home));
        tap(calculators, "Net Advantage Cost Calculator");
        // The calculators menu's cost calculator leads to the same Net Advantage menu.
        assertEquals(NetAdvantageMenu.class.getName(), nextStarted(calculators).getComponent().getClassName());
    }

    @Test
    public void propertyListsItsReportsAndOpensOne() {
        DisplayPropertyInfo details = savedProperty(agent(), "101 Oak Ave");
        tap(details, "Net Advantage");
        NetAdvantage reports = start(nextStarted(details));
        TextView count = reports.findViewById(R.id.txt_numExistingReports);
        // The count text is set only after the property's reports load.
        waitFor(() -> count.getText().toString().equals("2 Existing Reports"));

        tapRow(reports, "Brown listing");
        NetAdvantageReportType form = start(nextStarted(reports));
        assertEquals("Brown listing", ((EditText) form.findViewById(R.id.edit_reportName)).getText().toString());
        // The opened report's type preselects its radio button.
        assertEquals(R.id.radioBtn_seller, ((RadioGroup) form.findViewById(R.id.radio_reportType)).getCheckedRadioButtonId());
        // A name typed over the old one is the one saved.
        type(form, R.id.edit_reportName, "Brown listing, signed");
        tap(form, "Continue");
        // Consumes the editor start that Continue causes; only the server-side rename is checked.
        nextStarted(form);
        waitFor(() -> saved("7009", "description").equals("Brown listing, signed"));

        tap(reports, "New Report");
        NetAdvantageReportType blank = start(nextStarted(reports));
        // A new report starts with the property's address filled in and an empty name.
        assertEquals("101 Oak Ave", ((TextView) blank.findViewById(R.id.netAdvantageAddress)).getText().toString());
        assertEquals("", ((EditText) blank.findViewById(R.id.edit_reportName)).getText().toString());
    }

    @Test
    public void aPropertysFirstReportShowsAsARowThatOpens() {
        // Built by hand so the test holds the list's controller and can stop and restart it while
        // the form is in front.
        ActivityController<NetAdvantage> controller = Robolectric.buildActivity(NetAdvantage.class,
                tapSavedProperty(agent(), "122 Maple Dr")).setup();
        NetAdvantage reports = controller.get();
        TextView count = reports.findViewById(R.id.txt_numExistingReports);
        waitFor(() -> count.getText().toString().equals("No Existing Reports"));

        tap(reports, "New Report");
        NetAdvantageReportType form = start(nextStarted(reports));
        controller.pause().stop();
        type(form, R.id.edit_reportName, "Maple first look");
        tap(form, "Buyer");
        tap(form, "Continue");
        nextStarted(form);
        // Restarting the list makes it reload, so the report saved meanwhile shows up and the
        // count switches to the singular form.
        controller.restart().start().resume();
        waitFor(() -> count.getText().toString().equals("1 Existing Report"));
        tapRow(reports, "Maple first look");
        assertEquals(NetAdvantageReportType.class.getName(), nextStarted(reports).getComponent().getClassName());
    }

    @Test
    public void quickPropertyWithOneReportOpensItStraightAway() {
        NetAdvantage reports = savedProperty(agent(), "55 Harbor Blvd");

        // With exactly one report, the list starts the report-type screen on its own, and
        // methodToCall tells that screen to go straight on to the editor.
        Intent reportType = nextStarted(reports);
        assertEquals("continueNetAdvantage", reportType.getStringExtra("methodToCall"));
        NetAdvTabLayoutActivity editor = start(nextStarted(start(reportType)));
        NetAdvantageObject report = editor.getIntent().getParcelableExtra("netAdvObj");
        assertEquals("7004", report.getNetAdvID());
        assertEquals("Quick buyer for the Lees", report.getDesc());
    }

    @Test
    public void newReportIsBuiltSavedAndOpened() throws Exception {
        StandardSearch search = fromMenu(agent(), "Search a New Property");
        type(search, R.id.edit_address, "120 Main St");
        tap(search, "Search");
        PropertySeachResults results = start(nextStarted(search));
        PropertySearchTest.tapRow(results.findViewById(R.id.listView), 0);
        DisplayPropertyInfo details = start(nextStarted(results));
        tap(details, "Net Advantage");
        NetAdvantageReportType form = start(nextStarted(details));
        // The created-by field is prefilled from the logged-in agent's profile.
        assertEquals("Alex Agent", ((EditText) form.findViewById(R.id.edit_createdBy)).getText().toString());
        type(form, R.id.edit_reportName, "Lopez listing");
        type(form, R.id.edit_createdFor, "Ana & Luis Lopez");
        tap(form, "Seller");
        tap(form, "Continue");

        NetAdvTabLayoutActivity editor = start(nextStarted(form));
        // Tab 1 carries the report type, so it reads Seller here.
        assertEquals("Seller", ((TabLayout) editor.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString());
        JSONObject saved = report("description", "Lopez listing");
        assertEquals("Seller", saved.getString("repType"));
        assertEquals("Ana & Luis Lopez", saved.getString("createdFor"));
        assertEquals("5002", saved.getString("propID"));
        // The saved report gets a default seller agent commission and a closing date shaped like
        // m/d/yyyy without the test typing them.
        assertEquals("3", saved.getString("sellAgComm"));
        assertTrue(saved.getString("closingDate").matches("\\d+/\\d+/\\d{4}"));
    }

    @Test
    public void historyListsReportsOpensOneAndDeletesOne() {
        // The geocoder returns these coordinates for the address of the report opened below.
        FakeGeocoder.add("100 Main St, Irvine, CA 92614", 33.68, -117.83);
        NetAdvHistoryActivity history = history(agent());
        ListView list = history.findViewById(R.id.netAdvListView);
        View quick = list.getAdapter().getView(row(history, "Quick buyer for the Lees"), null, list);
        // Quick net sheets show this marker in place of an address line.
        assertEquals("(Quick Net Sheet)", ((TextView) quick.findViewById(R.id.subText3)).getText().toString());
        int smith = row(history, "Smith purchase");
        View smithRow = list.getAdapter().getView(smith, null, list);
        assertEquals("Irvine, CA 92614", ((TextView) smithRow.findViewById(R.id.subText1)).getText().toString());

        // Zeroed here so only lookups caused by the click are counted.
        FakeGeocoder.mainThreadLookups = 0;
        list.performItemClick(smithRow, smith, smith);
        Intent editor = nextStarted(history);
        assertEquals("7001", ((NetAdvantageObject) editor.getParcelableExtra("netAdvObj")).getNetAdvID());
        assertEquals("33.68", ((PropertyInformationValues) editor.getParcelableExtra("myObj")).getLat());
        // The latitude in the started intent proves the address was geocoded, and zero main-thread
        // lookups proves it happened off the main thread.
        assertEquals("geocoded on the main thread", 0, FakeGeocoder.mainThreadLookups);

        int garcia = row(history, "Garcia offer (withdrawn)");
        // The long-click listener is called directly, since Robolectric has no long-press gesture
        // on the list.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(garcia, null, list), garcia, garcia);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion must show both in the list and on the server before the test ends.
        waitFor(() -> row(history, "Garcia offer (withdrawn)") == -1 && report("netadvID", "7003") == null);
    }

    @Test
    public void detailsAndBuyerPagesCheckFetchFeesAndSave() {
        NetAdvTabLayoutActivity editor = openFromHistory(agent(), "Chen purchase").get();
        tapRow(editor, "Details");
        PropertyInfoFragment details = page(editor, PropertyInfoFragment.class);
        // The page's view exists only after its tab has been shown.
        waitFor(() -> details.getView() != null);
        String apn = text(details, R.id.edit_propAPN);
        type(details, R.id.edit_propAPN, "");
        tapIn(details, "Continue");
        // Clearing the required APN blocks Continue with a toast; putting it back lets Continue go
        // on.
        assertEquals("Please enter all required values", ShadowToast.getTextOfLatestToast());
        type(details, R.id.edit_propAPN, apn);
        tapIn(details, "Continue");

        BuyerInformationFragment buyer = page(editor, BuyerInformationFragment.class);
        // Waits for the loaded sale price before reading the other fields, which load with it.
        waitFor(() -> buyer.getView() != null && text(buyer, R.id.edit_buyerSalesPrice).equals("500000"));
        assertEquals("400000", text(buyer, R.id.edit_loanEstimate));
        assertEquals("1300.00", text(buyer, R.id.edit_escrowFee));
        type(buyer, R.id.edit_buyerSalesPrice, "600000");
        // Raising the sale price refetches the title insurance and escrow fees for the new amount.
        waitFor(() -> text(buyer, R.id.edit_insuranceFee).equals("1975.00") && text(buyer, R.id.edit_escrowFee).equals("1500.00"));
        type(buyer, R.id.edit_loanEstimate, "480000");
        // Changing the loan estimate refetches the lender's policy fee.
        waitFor(() -> text(buyer, R.id.edit_policyFee).equals("578.00"));
        tapIn(buyer, "Continue");
        // The server names the fields differently from the page: sale price as saleamt, policy fee
        // as titleFeeLender, loan as loanamt.
        waitFor(() -> saved("7005", "saleamt").equals("600000") && saved("7005", "titleFeeLender").equals("578.00"));
        assertEquals("480000", saved("7005", "loanamt"));
    }

    @Test
    public void sellerPageTakesTheMortgageBalanceAndSaves() {
        ActivityController<NetAdvTabLayoutActivity> controller = openFromHistory(agent(), "Patel listing");
        NetAdvTabLayoutActivity editor = controller.get();
        tapRow(editor, "Seller");
        SellerInformationFragment seller = page(editor, SellerInformationFragment.class);
        waitFor(() -> seller.getView() != null);
        assertEquals("640000", text(seller, R.id.edit_sellerSalesPrice));
        tapIn(seller, "Mortgage Balance Calculator");
        // The balance the calculator returns must land in the first mortgage balance field,
        // together with its interest rate.
        String balance = calculateBalance(controller, "250000", "2015").getStringExtra("balance");
        assertEquals(balance, text(seller, R.id.edit_seller1stMortBalance));
        assertEquals("3.85", text(seller, R.id.edit_seller1stMortInterest));
        tapIn(seller, "Next");
        // Next saves the balance as the first payoff amount.
        waitFor(() -> saved("7006", "payoff1Amt").equals(balance));
    }

    @Test
    public void costsListTheLinesAndAddEditAndRemoveOne() {
        ActivityController<NetAdvTabLayoutActivity> controller = openFromHistory(agent(), "Quick buyer for the Lees");
        NetAdvTabLayoutActivity editor = controller.get();
        tapRow(editor, "Costs");
        NetCosts costs = page(editor, NetCosts.class);
        // The header reads "N Costs ($T total)" once the costs load.
        waitFor(() -> costs.getView() != null && text(costs, R.id.txt_costs).contains("total"));
        // The first word of the header is the count of cost lines.
        int before = Integer.parseInt(text(costs, R.id.txt_costs).split(" ")[0]);
        double total = total(costs);
        assertNotNull(withText(costs.getView(), "$506.00"));

        // Adding a cost of 35 must raise the count by one and the total by 35; the 0.001 delta
        // absorbs double rounding.
        change(controller, costs, null, "Add Cost", "35");
        waitFor(() -> text(costs, R.id.txt_costs).startsWith((before + 1) + " Costs"));
        assertEquals(total + 35, total(costs), 0.001);
        change(controller, costs, "Notary Fee", "Update Cost", "40");
        waitFor(() -> withText(costs.getView(), "$40.00") != null);
        // A null amount leaves the amount field untouched before Delete.
        change(controller, costs, "Notary Fee", "Delete", null);
        waitFor(() -> text(costs, R.id.txt_costs).startsWith(before + " Costs"));
        assertNull(withText(costs.getView(), "Notary Fee"));

        // A cost the server refuses (no amount) keeps the screen open with the server's word.
        tapIn(costs, "Add Cost");
        // The change screen is started by the editor activity, because the page is a fragment
        // inside it.
        NetChangeCost refused = start(nextStarted(editor));
        TestSupport.type(refused, R.id.edit_costName, "Courier Fee");
        tap(refused, "Add Cost");
        waitFor(() -> "Enter the cost's name and amount".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the refusal, so the typed name is not lost.
        assertFalse(refused.isFinishing());
    }

    /** The total the costs page's header shows, "N Costs ($T total)". */
    private static double total(NetCosts costs) {
        String header = text(costs, R.id.txt_costs);
        // For "3 Costs ($506.00 total)" the substring starts two characters after "($" and ends
        // before " total", giving "506.00", which parses to 506.0.
        return Double.parseDouble(header.substring(header.indexOf("($") + 2, header.indexOf(" total")));
    }

    /** Opens NetChangeCost from the costs page (a line, or Add Cost), changes it and comes back. */
    private static void change(ActivityController<NetAdvTabLayoutActivity> editor, NetCosts costs, String line,
                               String button, String amount) {
        // A null line means adding a new cost; otherwise the existing line with that label is
        // tapped.
        if (line == null) {
            tapIn(costs, "Add Cost");
        } else {
            tapRow(editor.get(), line);
        }
        NetChangeCost change = start(nextStarted(editor.get()));
        // The editor is paused while the change screen is in front, and resuming it makes the
        // costs page reload.
        editor.pause();
        if (line == null) {
            // Only a new cost needs a name; an existing line keeps its own.
            TestSupport.type(change, R.id.edit_costName, "Notary Fee");
        }
        if (amount != null) {
            TestSupport.type(change, R.id.edit_costAmount, amount);
        }
        tap(change, button);
        // The screen finishes only after the server accepts the change.
        waitFor(change::isFinishing);
        editor.resume();
    }

    @Test
    public void reportSendsItsLinkAndOpensItsView() {
        NetAdvTabLayoutActivity editor = openFromHistory(agent(), "Nguyen refinance").get();
        NetReport report = page(editor, NetReport.class);
        waitFor(() -> report.getView() != null);
        // The share intent and the web view must carry exactly the same report link.
        String link = "https://www.escrowportal.example/nd1b/netadvantage_reportlink.asp?naid=7007&sk=4d0e9b2a6c7f1358&ocode=oct";
        tapIn(report, "Send Report");
        Intent chooser = nextStarted(editor);
        // The chooser wraps the share intent in EXTRA_INTENT, and the link travels as its text
        // extra.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        tapIn(report, "View Report");
        NetViewReport view = start(nextStarted(editor));
        assertEquals(link, shadowOf((WebView) view.findViewById(R.id.web_netReport)).getLastLoadedUrl());
        // A report with all its fields raises no minimum-fields alert.
        assertFalse(dialogShown("Minimum Fields Required"));
    }

    @Test
    public void reportButtonsFollowTheRequiredFieldsOfTheCurrentPage() {
        ActivityController<NetAdvTabLayoutActivity> controller = openFromHistory(agent(), "Ortiz listing");
        NetAdvTabLayoutActivity editor = controller.get();
        NetReport report = page(editor, NetReport.class);
        waitFor(() -> report.getView() != null);
        tapRow(editor, "Seller");
        SellerInformationFragment seller = page(editor, SellerInformationFragment.class);
        waitFor(() -> seller.getView() != null);
        // Emptying the sale price makes the report incomplete, so switching to the Report tab
        // raises the alert.
        type(seller, R.id.edit_sellerSalesPrice, "");
        tapRow(editor, "Report");
        waitFor(() -> Screens.dialogShows("Minimum Fields Required", null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !alert.isShowing());
        tapIn(report, "Send Report");
        // While the report is incomplete, Send Report starts nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Back on the costs page, the report page beside it keeps its alert to itself.
        tapRow(editor, "Costs");
        // Counting before and after a pause and resume on the costs page checks that the report
        // page, still attached beside it, raises no alert on resume.
        long shown = alerts();
        controller.pause().resume();
        assertEquals(shown, alerts());
    }

    /** How many "Minimum Fields Required" alerts have been shown. */
    private static long alerts() {
        // Counts every shown alert, not just those still visible.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && "Minimum Fields Required".contentEquals(shadowOf((AlertDialog) dialog).getTitle())).count();
    }

    @Test
    public void reportNeedsTheMinimumFieldsOfItsType() {
        openFromHistory(agent(), "Brown first look");
        // An incomplete report raises the alert as soon as it opens.
        waitFor(() -> dialogShown("Minimum Fields Required"));

        // In each row the first value goes to setRepType; the rest are the fields that type
        // requires.
        String[][] required = {{"Buyer", "closingDate", "loanAmt", "interestRate", "downPayment", "escrowFee", "titleFee",
                "titleFeeLender"}, {"1", "closingDate", "saleamt", "titleFee"}, {"Borrower", "closingDate", "interestRate",
                "loanAmt", "payoff1Amt", "payoff1InterestRate", "escrowFee", "titleFee"}};
        for (String[] type : required) {
            NetAdvantageObject report = new NetAdvantageObject();
            report.setRepType(type[0]);
            // Before each field is set the report must still be incomplete, so every listed field
            // is proven required, and after the last one it must be complete.
            for (int i = 1; i < type.length; i++) {
                assertFalse(type[0] + " without " + type[i], report.bHasAllValues());
                set(report, type[i]);
            }
            assertTrue(type[0], report.bHasAllValues());
        }
    }

    private static void set(NetAdvantageObject report, String field) {
        try {
            // "closingDate" becomes "setClosingDate"; every field is set to "1".
            String setter = "set" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
            NetAdvantageObject.class.getMethod(setter, String.class).invoke(report, "1");
        } catch (ReflectiveOperationException e) {
            // A field with no matching String setter fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void feeLookUpTakesRefinanceRatesForABorrowerAndLeavingThePageSaves() {
        NetAdvTabLayoutActivity editor = openFromHistory(agent(), "Nguyen refinance").get();
        tapRow(editor, "Borrower");
        BorrowerInformationFragment borrower = page(editor, BorrowerInformationFragment.class);
        waitFor(() -> borrower.getView() != null);
        // A loan of 300000 on the borrower page must bring refinance fees of 800.00 and 600.00,
        // not the buyer page's.
        type(borrower, R.id.edit_borrowerLoanEstimate, "300000");
        // a sale of 300000 costs 1300.00 title and 900.00 escrow (the buyer page's rates)
        waitFor(() -> text(borrower, R.id.edit_borrowerTitleInsuranceFee).equals("800.00")
                && text(borrower, R.id.edit_borrowerEscrowFee).equals("600.00"));
        tapRow(editor, "Costs");
        // Leaving the page by its tab, without tapping Next, still saves it.
        waitFor(() -> saved("7007", "loanamt").equals("300000") && saved("7007", "titleFee").equals("800.00"));
    }

    @Test
    public void savedFieldsComeBackOnReload() {
        HomeMenu home = agent();
        BuyerInformationFragment buyer = buyerPage(home, "Smith purchase");
        type(buyer, R.id.edit_origFees, "1.5");
        type(buyer, R.id.edit_creditBack, "300");
        tapIn(buyer, "Continue");
        // The origination fee is saved as loanFee.
        waitFor(() -> saved("7001", "creditBack").equals("300") && saved("7001", "loanFee").equals("1.5"));
        BuyerInformationFragment again = buyerPage(home, "Smith purchase");
        assertEquals("1.5", text(again, R.id.edit_origFees));
        assertEquals("300", text(again, R.id.edit_creditBack));
        assertEquals("448000", text(again, R.id.edit_loanEstimate));

        SellerInformationFragment seller = sellerPage(home, "Wilson listing");
        type(seller, R.id.edit_sellerCityTax, "1.00");
        ((RadioGroup) seller.getView().findViewById(R.id.radio_sellerCityTaxPaidBy)).getChildAt(0).performClick();
        tapIn(seller, "Next");
        waitFor(() -> saved("7002", "ttaxDivCity").equals("Buyer"));
        RadioGroup cityPayer = sellerPage(home, "Wilson listing").getView().findViewById(R.id.radio_sellerCityTaxPaidBy);
        // Reopening the report must check the same button again.
        assertEquals(cityPayer.getChildAt(0).getId(), cityPayer.getCheckedRadioButtonId());
    }

    private static BuyerInformationFragment buyerPage(HomeMenu home, String report) {
        NetAdvTabLayoutActivity editor = openFromHistory(home, report).get();
        tapRow(editor, "Buyer");
        BuyerInformationFragment buyer = page(editor, BuyerInformationFragment.class);
        // A filled sale price shows the report has loaded into the page.
        waitFor(() -> buyer.getView() != null && !text(buyer, R.id.edit_buyerSalesPrice).isEmpty());
        return buyer;
    }

    private static SellerInformationFragment sellerPage(HomeMenu home, String report) {
        NetAdvTabLayoutActivity editor = openFromHistory(home, report).get();
        tapRow(editor, "Seller");
        SellerInformationFragment seller = page(editor, SellerInformationFragment.class);
        waitFor(() -> seller.getView() != null);
        return seller;
    }

    @Test
    public void buyerDownPaymentTypedOverZeroOrClearedRecomputesTheLoan() {
        BuyerInformationFragment buyer = buyerPage(agent(), "Brown first look");
        type(buyer, R.id.edit_buyerDownPayment, "0");
        type(buyer, R.id.edit_buyerDownPayment, "5");
        // Typing over a 0 gives "5", not "05".
        assertEquals("5", text(buyer, R.id.edit_buyerDownPayment));
        // With a sale price of 720000 (the value shown once the field is cleared), 5 is taken as a
        // percent: 720000 × 0.95 = 684000.
        assertEquals("684000.0", text(buyer, R.id.edit_loanEstimate));
        type(buyer, R.id.edit_buyerDownPayment, "50000");
        // 50000 is taken as a flat amount: 720000 − 50000 = 670000.
        assertEquals("670000.0", text(buyer, R.id.edit_loanEstimate));
        // Clearing a flat amount turns the switch back to percent with an empty field.
        type(buyer, R.id.edit_buyerDownPayment, "");
        // With the field empty there is no down payment, so the loan is the full 720000.
        assertEquals("720000.0", text(buyer, R.id.edit_loanEstimate));
    }

    @Test
    public void buyerPageContinuedOrLeftBeforeItsReportLoadsDoesNotCrash() {
        ActivityController<NetAdvTabLayoutActivity> controller = openFromHistory(agent(), "Brown first look");
        tapRow(controller.get(), "Buyer");
        // The main looper has not run since the page was made, so its load has not come back.
        BuyerInformationFragment buyer = page(controller.get(), BuyerInformationFragment.class);
        // Back on the loading dialog dismisses it while the page's load is still pending.
        ShadowDialog.getLatestDialog().onBackPressed();
        tapIn(buyer, "Continue");
        // Continue before the load still moves the pager on to page 2.
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.viewPager)).getCurrentItem());
        controller.pause().stop().destroy();
        // The activity is destroyed first, then the test waits for the page's private load task to
        // finish, so its late result comes back to a destroyed page.
        waitFor(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(buyer, "load").getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void borrowerFeeTypeIsCheckedAgainWhenTheReportIsReopened() {
        HomeMenu home = agent();
        BorrowerInformationFragment borrower = borrowerPage(home, "Nguyen refinance");
        ((RadioGroup) borrower.getView().findViewById(R.id.radio_borrowerOrigFees)).getChildAt(1).performClick();
        tapIn(borrower, "Next");
        waitFor(() -> saved("7007", "loanFeeType").equals("1"));
        RadioGroup feeType = borrowerPage(home, "Nguyen refinance").getView().findViewById(R.id.radio_borrowerOrigFees);
        // Reopening the report must check that second button again.
        assertEquals(feeType.getChildAt(1).getId(), feeType.getCheckedRadioButtonId());
    }

    private static BorrowerInformationFragment borrowerPage(HomeMenu home, String report) {
        NetAdvTabLayoutActivity editor = openFromHistory(home, report).get();
        tapRow(editor, "Borrower");
        BorrowerInformationFragment borrower = page(editor, BorrowerInformationFragment.class);
        waitFor(() -> borrower.getView() != null);
        return borrower;
    }
}
