/*
 * Drives the Documents screens under Robolectric. Each test logs in, taps Documents on the home
 * menu and starts each next screen from the intent the previous screen launched. It then reads the
 * documentList table and the header text to see what is shown. The toolbox test goes down into
 * folders and back up, opens a file and a link, and backs out. The Real Estate Documents tests
 * check which documents the member's office gets, with the office name written to shared
 * preferences before the screen is built.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.Screens.tapButton;
import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Documents: the document toolbox's folders and the RE documents of the member's office. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Shared entry for every test: log in with the given account, tap Documents, and start the
     * activity that tap launched, typed as a DocumentsMenu.
     */
    private static DocumentsMenu openDocuments(String username, String password) {
        HomeMenu home = logIn(username, password);
        tap(home, "Documents");
        return start(nextStarted(home));
    }

    /** The titles of the table's rows, as shown. */
    private static List<String> rows(Activity activity) {
        // Each row's second child is taken as its title, so a row layout with its title elsewhere
        // would fail the cast or read the wrong text. An empty table gives an empty list.
        TableLayout table = activity.findViewById(R.id.documentList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            titles.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /** Taps a document row (the row, not its text, carries the listener). */
    private static void tapRow(Activity activity, String title) {
        // The text view is found first so that the assert names the missing title; the click then
        // goes to its parent row.
        View text = withText(activity.findViewById(R.id.documentList), title);
        assertNotNull("no row " + title, text);
        ((View) text.getParent()).performClick();
    }

    /**
     * The header names the open folder, and the tests use it to know which level is shown.
     */
    private static String header(DocumentToolbox toolbox) {
        return ((TextView) toolbox.findViewById(R.id.docHeader)).getText().toString();
    }

    @Test
    public void toolboxOpensFoldersGoesUpAndOpensAFile() {
        DocumentsMenu menu = openDocuments("agent", "secret\\1");
        tapButton(menu.getWindow().getDecorView(), "Document Toolbox");
        DocumentToolbox toolbox = start(nextStarted(menu));
        // The main level has five rows, with My Uploads last.
        waitFor(() -> rows(toolbox).size() == 5);
        assertEquals("Toolbox Main Level", header(toolbox));
        assertEquals("My Uploads", rows(toolbox).get(4));

        // Each step down is confirmed by the header before the next tap, because a tap would
        // otherwise land on the previous level's rows.
        tapRow(toolbox, "Escrow Forms");
        waitFor(() -> header(toolbox).equals("Escrow Forms"));
        tapRow(toolbox, "Disclosures");
        waitFor(() -> header(toolbox).equals("Disclosures"));
        assertEquals(List.of("Lead Paint Disclosure"), rows(toolbox));
        // Up One Level and the back key both go up one folder here, from Disclosures to Escrow
        // Forms and then to the main level, without closing the screen.
        tap(toolbox, "Up One Level");
        waitFor(() -> header(toolbox).equals("Escrow Forms"));
        toolbox.onBackPressed();
        waitFor(() -> header(toolbox).equals("Toolbox Main Level"));

        // A file row launches a screen with the file's address under urlPath, with spaces written
        // as %20. Starting that screen shows the title in linkTitle.
        tapRow(toolbox, "Closing Cost Guide");
        Intent file = nextStarted(toolbox);
        assertEquals("https://titleadvantage.com/mdocs/guides/Closing%20Cost%20Guide.pdf", file.getStringExtra("urlPath"));
        RssItem item = start(file);
        assertEquals("Closing Cost Guide", ((TextView) item.findViewById(R.id.linkTitle)).getText().toString());

        // A link row also hands its address over under urlPath.
        tapRow(toolbox, "County Recorder Search");
        assertEquals("https://recorder.example/search", nextStarted(toolbox).getStringExtra("urlPath"));

        // At the main level, back finishes the toolbox.
        toolbox.onBackPressed();
        assertEquals(true, toolbox.isFinishing());
    }

    @Test
    public void reDocumentsListTheOfficesDocuments() {
        // The basic account's office lists exactly two Nevada documents, in this order.
        DocumentsMenu menu = openDocuments("basic", "basic1");
        tap(menu, "Real Estate Documents");
        REDocuments docs = start(nextStarted(menu));
        waitFor(() -> !rows(docs).isEmpty());
        assertEquals(List.of("Nevada Purchase Agreement", "Nevada Seller Disclosure"), rows(docs));

        // A row tap passes both the document's address (urlPath) and its title (headLine).
        tapRow(docs, "Nevada Purchase Agreement");
        Intent doc = nextStarted(docs);
        assertEquals("https://escrowsite.example/mdocs/nv/Purchase%20Agreement.pdf", doc.getStringExtra("urlPath"));
        assertEquals("Nevada Purchase Agreement", doc.getStringExtra("headLine"));
    }

    @Test
    public void officeNameChoosesTheDocuments() {
        // The agent account's office has no documents, which shows the Empty documents toast.
        DocumentsMenu menu = openDocuments("agent", "secret\\1");
        tap(menu, "Real Estate Documents");
        start(nextStarted(menu));
        waitFor(() -> "Empty documents".equals(ShadowToast.getTextOfLatestToast()));

        String[][] offices = {{"Equity Title Washington", "Washington Purchase and Sale"},
                {"Equity Title Colorado", "Colorado Contract to Buy and Sell"},
                {"Equity Title Arizona", "Arizona Purchase Contract"}};
        // For each office, the name is stored under octOffice before a fresh REDocuments is built,
        // so the list it loads belongs to that office. Only the first row is checked.
        for (String[] office : offices) {
            prefs().edit().putString("octOffice", office[0]).apply();
            REDocuments docs = Robolectric.buildActivity(REDocuments.class).setup().get();
            waitFor(() -> !rows(docs).isEmpty());
            assertEquals(office[1], rows(docs).get(0));
        }
    }
}
