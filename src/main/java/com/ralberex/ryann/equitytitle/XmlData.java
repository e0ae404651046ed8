/*
 * Holds one feed item, filled by SitesXmlPullParser and read by SiteAdapter; a field stays null
 * when its tag is absent from the item.
 */
package com.ralberex.ryann.equitytitle;

/**
 * One news item of the feed: its title and link.
 */
public class XmlData {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
