/*
 * Checks two things about APIPost against the test server. A failed request leaves the last good
 * response in place. A request body with accented characters reaches the server unchanged through
 * both APIPost and APIPostSub.
 */
package com.ralberex.ryann.equitytitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIPostTest {

    @Test
    public void aFailedCallKeepsThePreviousResult() throws Exception {
        APIPost api = new APIPost();
        JSONObject login = new JSONObject().put("username", "agent").put("password", "secretbackslash1");
        JSONObject first = api.postAPI(login, "https://www.property-portal.example/mobilelogin_encode.asp");
        assertEquals("Success", first.getString("Status"));

        // This call fails, and both postAPI's return value and getJSON give back the login's
        // response object itself, not an equal copy.
        assertSame(first, api.postAPI("https://www.property-portal.example/no such path.asp"));
        assertSame(first, api.getJSON());
    }

    @Test
    public void aBodyWithAccentedTextArrivesWhole() throws Exception {
        // The order form builder fills the owner's name in from the body it is sent.
        JSONObject form = new JSONObject().put("orderType", "refi").put("memberID", "1001").put("propOwner", "José Peña");
        String url = "https://www.portal.example/orderformbuilder.cshtml";
        for (JSONObject answer : new JSONObject[] {new APIPost().postAPI(form, url), new APIPostSub().postAPI(form, url, "test")}) {
            // The server echoes the name in the first form field of the second Data entry, so a
            // mangled character would show up here.
            assertEquals("José Peña", answer.getJSONArray("Data").getJSONObject(1).getJSONArray("formfields")
                    .getJSONObject(0).getString("value"));
        }
    }
}
