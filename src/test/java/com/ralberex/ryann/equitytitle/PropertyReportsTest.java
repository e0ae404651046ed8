/*
 * Robolectric tests that drive the report screens end to end. Each test logs in and reaches a
 * property's details through the address-search helpers imported from PropertySearchTest. It taps
 * buttons by their label and starts whichever activity the last tap launched. Then it checks the
 * URL a WebView loaded, the page fetched from that URL, and the dialogs, toasts and form rows the
 * screens show. The helpers at the bottom poll for dialogs and WebView loads, because the screens
 * do their work in background tasks. Every test relies on setUp granting permissions first.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.PropertySearchTest.*;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Property profiles, tax reports and title orders. */
@RunWith(RobolectricTestRunner.class)
public class PropertyReportsTest {

    /**
     * Runs before each test so that logging in reaches the home menu with no permission request
     * for the steps to answer.
     */
    @Before
    public void setUp() {
        permissionsGranted();
    }

    @Test
    public void quickProfileIsBuiltViewedAndLeadsBackToTheDetails() throws Exception {
        DisplayPropertyInfo details = searchedProperty(logIn("agent", "secret\\1"), "100 Main St");
        tap(details, "Create Property Profile");
        CreatePropertyProfile create = start(nextStarted(details));
        tap(create, "Quick Profile");
        // The quick profile is built asynchronously, so the test polls until a view labelled View
        // Completed Profile exists before tapping it.
        waitFor(() -> withText(create.getWindow().getDecorView(), "View Completed Profile") != null);

        tap(create, "View Completed Profile");
        String url = loadedUrl(start(nextStarted(create)), R.id.web_profile);
        // Only the trailing digits of pc are matched loosely with \d+, while every other query
        // parameter must match exactly. The URL is passed as the assertion message so a mismatch
        // shows it.
        assertTrue(url, url.matches("https://www\\.titleportal\\.example/mobiledocsauth\\.asp\\?pc=PC1001-5001-\\d+"
                + "&prcode=QP&key1=nma&id=1001&pid=5001&u=agent"));
        // This fetches the page over the network, so it checks what the server returns for the
        // owner cell, not only the URL.
        assertTrue(fetch(url).contains("<td>Maria Wilson</td>"));

        tap(create, "More Options/My Properties");
        DisplayPropertyInfo back = start(nextStarted(create));
        // Once a profile has been built, the details screen's profile button is expected to read
        // View Property Profile instead of the create label.
        assertEquals("View Property Profile", text(back, R.id.btn_propertyProfile));
        tap(back, "Net Advantage");
        // Only the component of the launched intent is compared; NetAdvantage itself is never
        // started.
        assertEquals(NetAdvantage.class.getName(), nextStarted(back).getComponent().getClassName());
    }

    @Test
    public void fullProfileBuildsTheChosenComponents() throws Exception {
        HomeMenu home = logIn("agent", "secret\\1");
        DisplayPropertyInfo details = searchedProperty(home, "120 Main St");
        tap(details, "Create Property Profile");
        CreatePropertyProfile create = start(nextStarted(details));
        tap(create, "Full Profile");
        FullPropertyProfile full = start(nextStarted(create));
        // The count label appears once the component list has loaded. It starts at 7, and
        // unticking Plat Map below brings it to 6.
        waitFor(() -> withText(full.getWindow().getDecorView(), "7 Included Components") != null);
        tap(full, "Plat Map");
        // Tapping the label toggles the checkbox off, and the count label follows, going from 7 to
        // 6.
        assertEquals(false, ((CheckBox) withText(full.getWindow().getDecorView(), "Plat Map")).isChecked());
        assertTrue(withText(full.getWindow().getDecorView(), "6 Included Components") != null);

        tap(full, "Create Full Profile");
        // The confirmation alert's positive button leads to the built profile's web view; the
        // negative button, used below, leads to My Properties instead.
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String page = fetch(loadedUrl(start(nextStarted(full)), R.id.web_profile));
        // The fetched page keeps the still-ticked sections and leaves out the unticked Plat Map.
        assertTrue(page.contains("<h2>Aerial Map</h2>") && page.contains("<h2>Sales Comps</h2>"));
        assertFalse(page.contains("<h2>Plat Map</h2>"));

        tap(full, "Create Full Profile");
        shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MyProperties mine = start(nextStarted(full));
        ListView list = mine.findViewById(R.id.propertiesListView);
        waitFor(() -> list.getAdapter() != null);
        // Every row is scanned because the list order is not asserted. A row counts only if both
        // its address and its product code FP match.
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= "120 Main St".equals(((PropertyInformationValues) list.getAdapter().getItem(i)).getAddress1())
                    && "FP".equals(((PropertyInformationValues) list.getAdapter().getItem(i)).getProdCode());
        }
        assertTrue(listed);
    }

    @Test
    public void taxReportIsBuiltWithThePriceOrLoadedFromItsCacheAndShared() {
        HomeMenu home = logIn("agent", "secret\\1");
        DisplayPropertyInfo details = searchedProperty(home, "160 Main St");
        tap(details, "Create Tax Report");
        // The tax report asks for a purchase price in a dialog before it opens. The answer appears
        // formatted on the fetched page, so 450000 shows as $450,000.
        priceDialogAnswer("450000");
        PropTaxReportActivity report = start(nextStarted(details));
        String url = loadedUrl(report, R.id.web_PropertyReport);
        // The URL is compared as a whole string, so any change to the query parameters or their
        // order fails here.
        assertEquals("https://www.titleadvantage.com/nd1b/proptaxrep_v4.asp?pc=1001-403-004-03&key1=536&key2=1001"
                + "&pid=5004&src=mobile", url);
        assertTrue(fetch(url).contains("<th>Purchase price</th><td>$450,000</td>"));
        tap(report, "Share Report");
        // The share button starts a chooser. The share intent itself is the chooser's
        // EXTRA_INTENT, and its text is the bare report URL.
        Intent share = nextStarted(report).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        // For the saved property in row 1, the button reads View Tax Report and the report opens
        // with no price dialog, loading the stored report's URL.
        DisplayPropertyInfo saved = savedProperty(home, 1);
        tap(saved, "View Tax Report");
        assertEquals("https://www.titleadvantage.com/nd1b/proptaxrep_v4.asp?pc=1001-410-007-00&key1=536&key2=1001"
                + "&pid=5007&src=mobile", loadedUrl(start(nextStarted(saved)), R.id.web_PropertyReport));
    }

    @Test
    public void titleOrderFormIsFilledAndSent() {
        HomeMenu home = logIn("agent", "secret\\1");
        tap(home, "Properties");
        PropertiesMenu menu = start(nextStarted(home));
        tap(menu, "Open Title Order");
        // The order type is picked from a list dialog before the form opens. Refinance gives the
        // form with the Borrower and New Loan sections.
        chooseItem("Refinance");
        // The activity is built through a controller so that the test can drive the pause, stop
        // and restart round trip below.
        ActivityController<OpenOrderActivity> opened = Robolectric.buildActivity(OpenOrderActivity.class, nextStarted(menu)).setup();
        OpenOrderActivity order = opened.get();
        waitFor(() -> withText(order.getWindow().getDecorView(), "Submit Order") != null);
        // Leaving the screen and coming back keeps the one form.
        ViewGroup form = order.findViewById(R.id.openOrderLayout);
        int rows = form.getChildCount();
        opened.pause().stop().restart().start().resume();
        // The activity's getRequest task is read by reflection and awaited. Any rows it adds after
        // the restart are then in place before the count is compared.
        waitFor(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(order, "getRequest").getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(rows, form.getChildCount());
        for (String section : new String[] {"Property", "Borrower", "New Loan", "Order"}) {
            assertTrue(section, withText(order.getWindow().getDecorView(), section) != null);
        }
        // The Notes input is a multi-line box with at least 4 lines.
        assertEquals(4, field(order, "Notes:").getMinLines());
        // Each form row keeps its label and its control under one parent, so the spinner is found
        // beside its label. Only the item at position 1 is asserted.
        Spinner sendTo = (Spinner) ((ViewGroup) withText(order.getWindow().getDecorView(), "Send Order To: *").getParent())
                .findViewById(R.id.userOptions);
        assertEquals("Evan Ortiz", sendTo.getAdapter().getItem(1));

        // The Send Order To spinner and the Rush Order checkbox are not covered by fillRequired,
        // so the test sets them next.
        fillRequired(order);
        sendTo.setSelection(1);
        ((ViewGroup) withText(order.getWindow().getDecorView(), "Rush Order").getParent())
                .findViewById(R.id.idcheckbox).performClick();
        tap(order, "Submit Order");
        // The activity finishing is the only success signal the test waits for.
        waitFor(order::isFinishing);

        // Opening the order from a property's details prefills the form with that property's
        // address, seller and legal description.
        DisplayPropertyInfo details = searchedProperty(home, "100 Main St");
        tap(details, "Open Title Order");
        chooseItem("Resale Seller Agent");
        OpenOrderActivity prefilled = start(nextStarted(details));
        waitFor(() -> withText(prefilled.getWindow().getDecorView(), "Submit Order") != null);
        assertEquals("100 Main St", field(prefilled, "Property Address: *").getText().toString());
        assertEquals("Maria Wilson", field(prefilled, "Seller Name: *").getText().toString());
        assertEquals("TR 1000 LOT 1", field(prefilled, "Legal Description:").getText().toString());
    }

    @Test
    public void taxReportPriceMustBeANumber() {
        DisplayPropertyInfo details = searchedProperty(logIn("agent", "secret\\1"), "180 Main St");
        tap(details, "Create Tax Report");
        // Text that is not a number is refused with a toast, and no activity is started.
        priceDialogAnswer("about 400k");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please make sure to add dollor value!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void titleOrderMissingARequiredFieldIsRefused() {
        HomeMenu home = logIn("agent", "secret\\1");
        tap(home, "Properties");
        PropertiesMenu menu = start(nextStarted(home));
        tap(menu, "Open Title Order");
        chooseItem("Resale Buyer Agent");
        OpenOrderActivity order = start(nextStarted(menu));
        waitFor(() -> withText(order.getWindow().getDecorView(), "Submit Order") != null);
        // Only the address is filled, so the other required fields stay empty.
        field(order, "Property Address: *").setText("100 Main St");

        tap(order, "Submit Order");
        // The test waits for the activity's sendEmail task, read by reflection, to finish, so
        // isFinishing is read after the submission has settled.
        waitFor(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(order, "sendEmail").getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(order.isFinishing());
    }

    @Test
    public void anUnknownPropertyGetsTheServersAnswer() {
        logIn("agent", "secret\\1");
        // The property is built directly instead of coming from a search. It has an address the
        // server holds no record for, and it is handed to each screen through the myObj and
        // propObj extras.
        PropertyInformationValues unknown = new PropertyInformationValues("1 Nowhere Rd #4", "", "Irvine", "CA", "92614",
                "Nobody", "999-999-99", "06059", "Orange", "33.6", "-117.8", "false");

        CreatePropertyProfile create = Robolectric.buildActivity(CreatePropertyProfile.class,
                new Intent().putExtra("myObj", unknown)).setup().get();
        tap(create, "Quick Profile");
        waitFor(() -> "Property not found".equals(ShadowToast.getTextOfLatestToast()));

        PropTaxReportActivity report = Robolectric.buildActivity(PropTaxReportActivity.class,
                new Intent().putExtra("propObj", unknown)).setup().get();
        // The tax report screen shows the refusal as an alert naming the address; confirming it
        // closes the screen.
        android.app.AlertDialog refusal = shownAlert();
        assertEquals("No tax record was found for 1 Nowhere Rd #4.",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(report::isFinishing);
    }

    // What the steps above share.

    /** The message dialog a screen shows when its background task ends. */
    static android.app.AlertDialog shownAlert() {
        // An android.app.ProgressDialog is itself an android.app.AlertDialog, so it is excluded
        // here; otherwise a progress spinner would be taken for the message. The dialog must also
        // be showing, not just created.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the answer into the tax report's price dialog and continues. */
    static void priceDialogAnswer(String price) {
        // The price dialog must be the latest dialog and an androidx AlertDialog. The price goes
        // into the first EditText found in it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(price);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The order form's input under the label. */
    static EditText field(Activity order, String label) {
        // This relies on each form row's label and input sharing a parent; the input is the
        // sibling with id userInput.
        return ((ViewGroup) withText(order.getWindow().getDecorView(), label).getParent()).findViewById(R.id.userInput);
    }

    /** Fills the refinance form's required text boxes. */
    static void fillRequired(Activity order) {
        // These are the refinance form's starred text boxes; the caller sets the spinner and
        // checkboxes separately.
        field(order, "Property Address: *").setText("100 Main St");
        field(order, "City: *").setText("Irvine");
        field(order, "State: *").setText("CA");
        field(order, "Zip: *").setText("92614");
        field(order, "Borrower Name: *").setText("Maria Wilson");
        field(order, "Loan Amount: *").setText("400000");
    }

    /**
     * Depth-first search that returns the first view of the type, checking the view itself before
     * its children. It returns null when none is found, and the instanceof test in the loop stops
     * it at leaf views.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The URL the screen's WebView loaded, once it has. */
    static String loadedUrl(Activity activity, int webViewId) {
        WebView web = activity.findViewById(webViewId);
        // The WebView loads asynchronously, so the test polls until the shadow has recorded a URL.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page at the URL, as the WebView would get it. */
    static String fetch(String url) {
        // Makes a real network request and decodes the bytes as UTF-8. Any failure is rethrown as
        // an AssertionError so the test fails instead of propagating a checked exception.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
