package com.ralberex.ryann.equitytitle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;

/** What the Net Advantage tests share: a property as the app holds it, a row tap, a question to the server. */
final class NetAdvSupport {
    private NetAdvSupport() {
    }

    /** Logs the agent in; the home menu's own requests (permissions) are set aside. */
    static HomeMenu agent() {
        HomeMenu home = TestSupport.logIn("agent", "secret\\1");
        while (shadowOf(home).getNextStartedActivity() != null) {
            // not a screen of these jobs
        }
        return home;
    }

    /** The shared record of properties.json in the app's form, as a property's details pass it on. */
    static PropertyInformationValues property(String propID) throws Exception {
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/properties.json"))))
                .getJSONArray("properties");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("propID").equals(propID)) {
                PropertyInformationValues property = new PropertyInformationValues(p.getString("address"), "",
                        p.getString("city"), p.getString("state"), p.getString("zip"), p.getString("county"),
                        p.getString("apn"), p.getString("owner"), propID, "false");
                property.setFips(p.getString("fips"));
                return property;
            }
        }
        throw new AssertionError("no property " + propID);
    }

    /** The intent a property's details (or My Properties) start a Net Advantage screen with. */
    static Intent forProperty(Activity from, Class<?> screen, PropertyInformationValues property, String newProp) {
        return new Intent(from, screen).putExtra("myObj", property).putExtra("newProp", newProp);
    }

    /** Taps the row (the clickable view) that shows the text. */
    static void tapRow(Activity activity, String text) {
        View view = TestSupport.withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no row showing " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The stand-in's answer to a request the app makes (the member is the logged-in agent). */
    static JSONObject ask(String pathAndQuery) {
        return new APIPost().postAPI("https://www.propertyreports.example/" + pathAndQuery);
    }

    /** The member's report as the history answers it, or null. */
    static JSONObject report(String field, String value) throws Exception {
        JSONArray reports = ask("mobilenetadvhistory.asp?u=agent&id=1001").getJSONArray("reports");
        for (int i = 0; i < reports.length(); i++) {
            if (reports.getJSONObject(i).getString(field).equals(value)) {
                return reports.getJSONObject(i);
            }
        }
        return null;
    }
}
