/* Stand-in back end (see StandInServer): log-in and the member's account. */
package standin;

import org.json.JSONObject;

import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class Accounts {

    static void register() {
        route("/mobilelogin_encode.asp", request -> {
            JSONObject user = find("users", "username", request.get("username"));
            String password = request.get("password").replace("backslash", "\\");
            if (user == null || !user.getString("password").equals(password)) {
                return status("Invalid username or password");
            }
            JSONObject answer = status("Success").put("memberID", user.getString("memberID"));
            for (String key : new String[] {"agName", "octOffice", "netAdvAccess", "propTaxReportAccess",
                    "openTitleOrderAccess", "profileAccess", "salescompAccess"}) {
                answer.put(key, user.optString(key));
            }
            return answer;
        });
    }
}
