package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.NetAdvSupport.*;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetAdvantageTest {

    @Test
    public void menuOpensPropertiesSearchQuickSheetsAndHistory() {
        HomeMenu home = agent();
        tap(home, "Net Advantage");
        NetAdvantageMenu menu = start(nextStarted(home));
        String[][] entries = {{"From My Properties", "MyProperties"}, {"Search a New Property", "StandardSearch"},
                {"Quick Buyer Net Sheet", "QuickBuyerActivity"}, {"Quick Refinance Net Sheet", "QuickBuyerActivity"},
                {"Quick Seller Net Sheet", "QuickSellerActivity"}, {"Net Advantage History", "NetAdvHistoryActivity"}};
        for (String[] entry : entries) {
            tap(menu, entry[0]);
            Intent next = nextStarted(menu);
            assertEquals(entry[0], "com.ralberex.ryann.equitytitle." + entry[1], next.getComponent().getClassName());
            if (entry[0].startsWith("Quick Refinance")) {
                assertEquals("Refi", next.getStringExtra("QuickType"));
            }
        }

        tap(home, "Calculators");
        CalculatorMenu calculators = start(nextStarted(home));
        tap(calculators, "Net Advantage Cost Calculator");
        assertEquals(NetAdvantageMenu.class.getName(), nextStarted(calculators).getComponent().getClassName());
    }

    @Test
    public void propertyListsItsReportsAndOpensOne() throws Exception {
        HomeMenu home = agent();
        NetAdvantage reports = start(forProperty(home, NetAdvantage.class, property("5001"), "false"));
        TextView count = reports.findViewById(R.id.txt_numExistingReports);
        waitFor(() -> count.getText().toString().equals("2 Existing Reports"));

        tapRow(reports, "Wilson listing");
        NetAdvantageReportType form = start(nextStarted(reports));
        assertEquals("Wilson listing", ((EditText) form.findViewById(R.id.edit_reportName)).getText().toString());
        assertEquals(R.id.radioBtn_seller, ((RadioGroup) form.findViewById(R.id.radio_reportType)).getCheckedRadioButtonId());
    }

    @Test
    public void quickPropertyWithOneReportOpensItStraightAway() {
        HomeMenu home = agent();
        PropertyInformationValues quick = new PropertyInformationValues("1/10/26 9:00 AM - Buyer Net", "", "Irvine",
                "CA", "92614", "Orange", "0000-0000", "", "9001", "true");
        NetAdvantage reports = start(forProperty(home, NetAdvantage.class, quick, "false"));

        Intent reportType = nextStarted(reports);
        assertEquals("continueNetAdvantage", reportType.getStringExtra("methodToCall"));
        NetAdvTabLayoutActivity editor = start(nextStarted(start(reportType)));
        NetAdvantageObject report = editor.getIntent().getParcelableExtra("netAdvObj");
        assertEquals("7004", report.getNetAdvID());
        assertEquals("Quick buyer for the Lees", report.getDesc());
    }

    @Test
    public void newReportIsBuiltSavedAndOpened() throws Exception {
        HomeMenu home = agent();
        NetAdvantage reports = start(forProperty(home, NetAdvantage.class, property("5002"), "false"));
        waitFor(() -> ((TextView) reports.findViewById(R.id.txt_numExistingReports)).getText().length() > 0);
        tap(reports, "New Report");
        NetAdvantageReportType form = start(nextStarted(reports));
        assertEquals("Alex Agent", ((EditText) form.findViewById(R.id.edit_createdBy)).getText().toString());
        type(form, R.id.edit_reportName, "Lopez listing");
        type(form, R.id.edit_createdFor, "Ana Lopez");
        tap(form, "Seller");
        tap(form, "Continue");

        NetAdvTabLayoutActivity editor = start(nextStarted(form));
        assertEquals("Seller", ((TabLayout) editor.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString());
        JSONObject saved = report("description", "Lopez listing");
        assertEquals("Seller", saved.getString("repType"));
        assertEquals("Ana Lopez", saved.getString("createdFor"));
        assertEquals("5002", saved.getString("propID"));
        assertEquals("2.5", saved.getString("sellAgComm"));
        assertTrue(saved.getString("closingDate").matches("\\d+/\\d+/\\d{4}"));
    }
}
