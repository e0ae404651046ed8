/* Stand-in back end (see StandInServer): log-in and the member's account. */
package standin;

import org.json.JSONArray;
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

        // The account form's rep list (NewUserActivity): every sales rep by name and id.
        route("/mobilegetsalesreps.asp", request -> {
            JSONArray reps = new JSONArray();
            JSONArray all = StandInServer.DB.getJSONArray("salesReps");
            for (int i = 0; i < all.length(); i++) {
                JSONObject rep = all.getJSONObject(i);
                reps.put(new JSONObject().put("repname", rep.getString("repfirst") + " " + rep.getString("replast"))
                        .put("repID", rep.getInt("repID")));
            }
            return status("Success").put("reps", reps);
        });

        // A new account (NewUserActivity): the app sends "@" as "atsign". The member's office is
        // the chosen rep's; a new account has no paid features.
        route("/mobilenewacct.asp", request -> {
            for (String key : new String[] {"u", "p", "fname", "lname", "agoffice", "agaddress", "agcity", "agstate"}) {
                if (request.get(key).trim().isEmpty()) {
                    return status("Missing " + key);
                }
            }
            if (find("users", "username", request.get("u")) != null) {
                return status("Username already taken");
            }
            JSONObject rep = find("salesReps", "repID", request.get("repid"));
            if (rep == null) {
                return status("Unknown sales rep");
            }
            JSONArray users = StandInServer.DB.getJSONArray("users");
            int memberID = 0;
            for (int i = 0; i < users.length(); i++) {
                memberID = Math.max(memberID, Integer.parseInt(users.getJSONObject(i).getString("memberID")));
            }
            JSONObject user = new JSONObject()
                    .put("username", request.get("u")).put("password", request.get("p"))
                    .put("memberID", String.valueOf(memberID + 1))
                    .put("email", request.get("email").replace("atsign", "@"))
                    .put("firstName", request.get("fname")).put("lastName", request.get("lname"))
                    .put("agName", request.get("fname") + " " + request.get("lname"))
                    .put("phone", request.get("phone")).put("agOffice", request.get("agoffice"))
                    .put("agAddress", request.get("agaddress")).put("agCity", request.get("agcity"))
                    .put("agState", request.get("agstate")).put("agZip", request.get("agzip"))
                    .put("octOffice", rep.getString("office")).put("repID", rep.get("repID").toString());
            for (String key : new String[] {"netAdvAccess", "propTaxReportAccess", "openTitleOrderAccess",
                    "profileAccess", "salescompAccess"}) {
                user.put(key, "false");
            }
            users.put(user);
            return status("Success").put("memberID", user.getString("memberID"));
        });

        // Forgot login (ForgotLoginActivity): the login goes to the account's e-mail address.
        route("/mobileforgotlogin.asp", request -> {
            JSONObject user = find("users", "email", request.get("email").replace("atsign", "@"));
            if (user == null) {
                return status("No account found for that email address");
            }
            StandInServer.DB.append("sentLogins", new JSONObject()
                    .put("email", user.getString("email")).put("username", user.getString("username")));
            return status("Success");
        });

        // App info sent from About (AboutApp), kept as the remote debug log; a request without
        // logdata reads back the member's log entries.
        route("/mobileremotedebug.asp", request -> {
            if (request.get("logdata").isEmpty()) {
                JSONArray logs = new JSONArray();
                JSONArray all = StandInServer.DB.optJSONArray("debugLogs");
                for (int i = 0; all != null && i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("memberID").equals(request.get("memberID"))) {
                        logs.put(all.getJSONObject(i));
                    }
                }
                return status("Success").put("logs", logs);
            }
            StandInServer.DB.append("debugLogs", new JSONObject().put("username", request.get("username"))
                    .put("memberID", request.get("memberID")).put("logdata", request.get("logdata")));
            return status("Success");
        });

        // Net Advantage defaults (DefaultTaxRate): m=get reads the member's, m=set stores them;
        // both answer with the four values now held.
        route("/mobileproptaxrate_1019.asp", request -> {
            JSONObject user = find("users", "username", request.get("u"));
            if (user == null || !user.getString("memberID").equals(request.get("id"))) {
                return status("Unknown member");
            }
            String[] keys = {"propTaxRate", "defaultClosingDays", "buyerAgentComm", "sellerAgentComm"};
            JSONObject defaults = find("memberDefaults", "memberID", request.get("id"));
            if (defaults == null) {
                defaults = new JSONObject(StandInServer.DB.getJSONObject("standardDefaults").toString())
                        .put("memberID", request.get("id"));
                StandInServer.DB.append("memberDefaults", defaults);
            }
            if (request.get("m").equals("set")) {
                String[] values = {request.get("ptr"), request.get("dcd"), request.get("bac"), request.get("sac")};
                for (String value : values) {
                    if (!value.matches("\\d+(\\.\\d+)?")) {
                        return status("Invalid value " + value);
                    }
                }
                for (int i = 0; i < keys.length; i++) {
                    defaults.put(keys[i], values[i]);
                }
            }
            JSONObject answer = status("Success");
            for (String key : keys) {
                answer.put(key, defaults.getString(key));
            }
            return answer;
        });
    }
}
