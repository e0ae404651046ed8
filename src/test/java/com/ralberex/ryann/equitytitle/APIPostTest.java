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

        assertSame(first, api.postAPI("https://www.property-portal.example/no such path.asp"));
        assertSame(first, api.getJSON());
    }
}
