/*
 * Walks the saved feed file with a pull parser and turns each item element into an XmlData, taking
 * its title and link from the text of those child tags. A single pass keeps two pieces of state:
 * the item being built and the last text seen. A child's end tag copies that text into the item,
 * and the item's end tag adds the item to the list.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the RSS feed saved in StackSites.xml into one XmlData per item.
 */
public class SitesXmlPullParser {

    /**
     * Tag names are compared ignoring case, so Item or TITLE also match.
     */
    static final String KEY_ITEM = "item";
    static final String KEY_TITLE = "title";
    static final String KEY_LINK = "link";

    /**
     * Returns the items of the saved feed; an empty list if the file is missing or cannot be read,
     * with the items read before an error.
     */
    public static List<XmlData> getStackSitesFromFile(Context ctx) {
        List<XmlData> stackSites = new ArrayList<XmlData>();
        // Null outside an item, which is how the channel's own title and link tags are ignored.
        XmlData curStackSite = null;
        // Cleared at every start tag, so an empty element such as <title/> ends with empty text
        // rather than text left over from an earlier tag.
        String curText = "";
        FileInputStream fis = null;

        try {
            // Without namespaces "atom:link" keeps its prefix and is not taken for an item's link.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();

            fis = ctx.openFileInput("StackSites.xml");
            // A null encoding lets the parser take it from the XML declaration.
            xpp.setInput(fis, null);

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; tagname is used only in the tag cases.
                String tagname = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        curText = "";
                        if (tagname.equalsIgnoreCase(KEY_ITEM)) {
                            curStackSite = new XmlData();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // For <title>Home sales</title> this event carries Home sales, and the end
                        // tag right after it stores that text trimmed.
                        curText = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tagname.equalsIgnoreCase(KEY_ITEM)) {
                            // An item end tag with no open item, such as a stray closing tag, adds
                            // nothing.
                            if (curStackSite != null) {
                                stackSites.add(curStackSite);
                            }
                            curStackSite = null;
                        } else if (curStackSite != null && tagname.equalsIgnoreCase(KEY_TITLE)) {
                            curStackSite.setTitle(curText.trim());
                        } else if (curStackSite != null && tagname.equalsIgnoreCase(KEY_LINK)) {
                            curStackSite.setUrl(curText.trim());
                        }
                        break;

                    default:
                        break;
                }
                // next reports CDATA and entity text as TEXT events, so a CDATA title is read like
                // plain text.
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the file whether parsing finished or failed; a missing file leaves fis null,
            // so there is nothing to close.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stackSites;
    }
}
