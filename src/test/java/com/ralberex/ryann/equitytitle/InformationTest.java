/*
 * Tests the Information screens reached from the home menu after logging in. Contact Us fills in
 * the rep's fields and photo, and Hot Topics loads its page into a WebView. Real Estate News lists
 * a feed whose items open, send and view their document, and the item survives being recreated. A
 * last test cuts the connection and checks that a new news screen lists the feed saved by the
 * earlier online load.
 */
package com.ralberex.ryann.equitytitle;

import static com.ralberex.ryann.equitytitle.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Information: contact your rep, hot topics, real-estate news. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * Shared entry for every test: log in, tap Information and start the screen it launched.
     */
    private static InformationActivity openInformation() {
        HomeMenu home = logIn("agent", "secret\\1");
        tap(home, "Information");
        return start(nextStarted(home));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactUsShowsTheRepWithPhoto() {
        InformationActivity info = openInformation();
        tap(info, "Contact Us");
        ContactUs contact = start(nextStarted(info));
        // The rep's fields are read only after contactInfo turns visible.
        waitFor(() -> contact.findViewById(R.id.contactInfo).getVisibility() == View.VISIBLE);

        assertEquals("Dana", text(contact, R.id.txtFirstName));
        assertEquals("Reyes", text(contact, R.id.txtLastName));
        assertEquals("dana.reyes@escrowsite.example", text(contact, R.id.txtRepEmail));
        assertEquals("949-555-0101", text(contact, R.id.txtRepPhone1));
        assertEquals("949-555-0191", text(contact, R.id.txtRepPhone2));
        // Address parts are joined with line breaks, with the city, state and postal code last.
        assertEquals("2 Park Plaza\nSuite 400\nIrvine, CA 92614", text(contact, R.id.txtRepAddress));
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) contact.findViewById(R.id.img_repPhoto)).getDrawable();
        // A bitmap width of 10 pixels shows the photo was decoded and set on the image view.
        assertEquals(10, photo.getBitmap().getWidth());
    }

    @Test
    public void hotTopicsLoadsItsPage() {
        InformationActivity info = openInformation();
        tap(info, "Hot Topics");
        HotTopics hot = start(nextStarted(info));
        WebView web = hot.findViewById(R.id.web_hotTopics);
        // shadowOf gives the last URL the WebView was asked to load.
        assertEquals("http://propertyreports.example/mobilehottopics.asp", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void newsListsTheFeedAndOpensAndSendsAnItem() {
        InformationActivity info = openInformation();
        tap(info, "Real Estate News");
        RssFeedActivity news = start(nextStarted(info));
        ListView list = news.findViewById(R.id.sitesList);
        waitFor(() -> list.getAdapter() != null);
        // populateItems creates the list's child views under Robolectric, so getChildAt can return
        // rows.
        shadowOf(list).populateItems();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Southwestern United States real estate lending picks up as rates ease",
                ((TextView) list.getChildAt(0)).getText().toString());

        String title = "Real estate lending report for the southwestern United States (PDF)";
        assertEquals(title, ((TextView) list.getChildAt(2)).getText().toString());
        // The third item, a PDF report, is opened. Its intent is built into a controller so that
        // the item can be recreated later.
        list.performItemClick(list.getChildAt(2), 2, 2);
        ActivityController<RssItem> opened = Robolectric.buildActivity(RssItem.class, nextStarted(news)).setup();
        RssItem item = opened.get();
        assertEquals(title, text(item, R.id.linkTitle));
        String link = "https://news.example/reports/sw-lending-q2.pdf";

        tap(item, "Email/Send Document");
        Intent chooser = nextStarted(item);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send text is the title, a blank line, then the link.
        assertEquals(title + "\n\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));

        tap(item, "View Document");
        // View Document opens the link through the Google Docs viewer, with the link appended to
        // the query as it stands.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + link, nextStarted(item).getDataString());

        // Turned, the screen is built again and shows the same item.
        opened.recreate();
        assertEquals(title, text(opened.get(), R.id.linkTitle));
    }

    @Test
    public void offlineNewsListsTheSavedFeed() {
        InformationActivity info = openInformation();
        tap(info, "Real Estate News");
        RssFeedActivity news = start(nextStarted(info));
        waitFor(() -> ((ListView) news.findViewById(R.id.sitesList)).getAdapter() != null);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reports no connection, so the new screen must list
        // from the feed the earlier screen stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        RssFeedActivity offline = Robolectric.buildActivity(RssFeedActivity.class).setup().get();
        assertEquals(3, ((ListView) offline.findViewById(R.id.sitesList)).getAdapter().getCount());
    }
}
