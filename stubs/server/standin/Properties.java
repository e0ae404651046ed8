/* Stand-in back end (see StandInServer): property search, details, profiles, tax reports and title orders. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.DB;
import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

/*
 * The shared records (properties.json) use neutral names; the app reads prop* names, so every answer
 * goes through appFields. The member's saved properties (memberProperties in propertyinfo.json) point at
 * a record by propID, or carry their own prop* fields (a quick net sheet's address); they hold the
 * profile, product code and tax-report cache the app shows.
 */
class Properties {

    /** Within this many metres of the point, a GPS search finds a property (a house or two away). */
    static final double GPS_RADIUS_METRES = 60;

    /** The full profile's component labels, as the app matches them, and the keys it posts them under. */
    static final Map<String, String> COMPONENT_KEYS = Map.of("Property Profile", "profile",
            "Cover Page", "item_coverpage", "Sales Comps", "item_comps", "Nearby Homeowners", "item_homeowners",
            "Plat Map", "item_platmap", "Aerial Map", "item_aerialmap", "Property History", "item_prophist");

    /** The order request's property parts and the record fields they name. */
    static final Map<String, String> RECORD_FIELDS = Map.of("propAddress", "address", "propCity", "city",
            "propState", "state", "propZip", "zip", "propAPN", "apn", "propOwner", "owner", "propLegalDesc", "legal");

    static void register() {
        route("/mobilepropsearch.asp", request -> {
            List<JSONObject> found = "GPS".equalsIgnoreCase(request.get("st"))
                    ? nearest(request.get("sf1"), request.get("sf2"))
                    : byAddress(request.get("sf1"), request.get("sf2"), request.get("sfstate"),
                            request.get("sfzip"), request.get("sfcounty"));
            if (found.isEmpty()) {
                return status("No properties found");
            }
            JSONArray properties = new JSONArray();
            for (JSONObject p : found) {
                properties.put(appFields(p));
            }
            return status("Success").put("properties", properties);
        });

        route("/mobilemyprops.asp", request -> {
            JSONArray properties = new JSONArray();
            for (JSONObject saved : each("memberProperties")) {
                if (saved.getString("memberID").equals(request.get("id"))) {
                    properties.put(savedFields(saved));
                }
            }
            return properties.isEmpty() ? status("No Properties")
                    : status("Success").put("properties", properties);
        });

        route("/mobilegetfullprofilemenu.asp", request -> {
            JSONArray items = new JSONArray();
            for (Object label : components(stateCode(request.get("ps")))) {
                items.put(new JSONObject().put("label", label));
            }
            return status("Success").put("menuitems", items);
        });

        route("/mobilereportbuild1.asp", request -> {
            String member = request.get("memberID");
            if (find("users", "memberID", member) == null) {
                return status("Please log in again");
            }
            JSONObject property = locate(request.get("propID"), request.get("propapn"), request.get("propaddress"),
                    request.get("propzip"));
            if (property == null) {
                return status("Property not found");
            }
            boolean quick = request.get("quickprofile").equalsIgnoreCase("yes");
            JSONArray chosen = new JSONArray();
            for (Object label : quick ? new JSONArray().put("Property Profile") : components(property.getString("state"))) {
                if (quick || request.get(COMPONENT_KEYS.get(label)).equalsIgnoreCase("on")) {
                    chosen.put(label);
                }
            }
            if (chosen.isEmpty()) {
                return status("Please choose at least one component");
            }
            JSONObject products = DB.getJSONObject("profileProducts");
            String prodcode = products.getString(quick ? "quick" : "full");
            String propID = property.getString("propID");
            String cache = "PC" + member + "-" + propID + "-" + (DB.getJSONArray("profileReports").length() + 1);
            DB.getJSONArray("profileReports").put(new JSONObject().put("profilecache", cache).put("memberID", member)
                    .put("propID", propID).put("prodcode", prodcode).put("created", today()).put("components", chosen));
            saved(member, propID).put("prodcode", prodcode).put("profilecache", cache).put("profileadded", today())
                    .put("profiletype", quick ? "Quick" : "Full");
            return status("Success").put("profilecache", cache).put("prodcode", prodcode).put("propID", propID);
        });

        route("/mobiledocsauth.asp", request -> profilePage(request.get("pc"), request.get("pid")));
        route("/nd1b/eprofile-view_v4.asp", request -> profilePage(request.get("pc"), request.get("pid")));

        route("/nd1b/report-buildproptaxrep.asp", request -> {
            String member = request.get("mid");
            if (find("users", "memberID", member) == null) {
                return status("Error").put("Detail", "Please log in again.");
            }
            JSONObject property = locate(request.get("pid"), request.get("propapn"), request.get("pa"), request.get("pz"));
            if (property == null) {
                return status("Error").put("Detail", "No tax record was found for " + request.get("pa").trim() + ".");
            }
            String price = request.get("pv").trim();
            if (!price.isEmpty() && !price.matches("\\d+(\\.\\d+)?")) {
                return status("Error").put("Detail", "The purchase price must be a number.");
            }
            // The app opens the report as pc=<member>-<APN>, so that is the report's cache key.
            String cache = member + "-" + property.getString("apn");
            JSONObject report = find("propTaxReports", "cache", cache);
            if (report == null) {
                report = new JSONObject().put("cache", cache).put("memberID", member);
                DB.getJSONArray("propTaxReports").put(report);
            }
            report.put("propID", property.getString("propID")).put("purchasePrice", price).put("created", today());
            saved(member, property.getString("propID")).put("proptaxrepcache", cache);
            return status("Success").put("pid", property.getString("propID"));
        });

        route("/nd1b/proptaxrep_v4.asp", request -> {
            JSONObject report = find("propTaxReports", "cache", request.get("pc"));
            JSONObject property = report == null ? null : find("properties", "propID", report.getString("propID"));
            return property == null ? page("Property Tax Report", "<p>Report not found.</p>")
                    : taxReportPage(property, report.optString("purchasePrice"));
        });

        route("/orderformbuilder.cshtml", request -> {
            JSONArray sectionNames = DB.getJSONObject("orderForms").optJSONArray(request.get("orderType"));
            if (sectionNames == null) {
                return status("Unknown order type " + request.get("orderType"));
            }
            JSONArray contacts = new JSONArray();
            for (JSONObject contact : each("orderContacts")) {
                if (contact.getString("memberID").equals(request.get("memberID"))) {
                    contacts.put(new JSONObject().put("firstname", contact.getString("firstname"))
                            .put("lastname", contact.getString("lastname")).put("email", contact.getString("email")));
                }
            }
            // Parts the app sends empty (the legal description always) come from the record it names.
            JSONObject record = locate("", request.get("propAPN"), request.get("propAddress"), request.get("propZip"));
            JSONArray data = new JSONArray();
            for (Object name : sectionNames) {
                JSONObject section = new JSONObject(DB.getJSONObject("orderFormSections").getJSONObject((String) name).toString());
                for (Object f : section.getJSONArray("formfields")) {
                    JSONObject field = (JSONObject) f;
                    Object prefill = field.remove("prefill");
                    if (prefill != null) {
                        String value = request.get((String) prefill).trim();
                        field.put("value", value.isEmpty() && record != null
                                ? record.getString(RECORD_FIELDS.get((String) prefill)) : value);
                    }
                    if (field.getString("inputtype").equals("dropdown")) {
                        field.put("choices", contacts.toString());
                    }
                }
                data.put(section);
            }
            return status("Success").put("Data", data);
        });

        route("/mobilesendtitleorder_11042019.cshtml", request -> {
            String member = request.get("memberID");
            if (find("users", "memberID", member) == null) {
                return status("Please log in again");
            }
            JSONArray sections = request.json.optJSONArray("opentitleobjs");
            List<String> missing = new ArrayList<>();
            JSONObject values = new JSONObject();
            for (int i = 0; sections != null && i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                JSONObject sectionValues = new JSONObject();
                for (Object f : section.getJSONArray("formfields")) {
                    JSONObject field = (JSONObject) f;
                    String value = field.optString("value").trim();
                    boolean given = field.getString("inputtype").equals("checkbox") ? value.equals("Yes")
                            : !value.isEmpty() && !value.equals("null");
                    if (field.optBoolean("isRequired") && !given) {
                        missing.add(field.getString("title"));
                    }
                    sectionValues.put(field.getString("title"), value);
                }
                values.put(section.getString("sectiontitle"), sectionValues);
            }
            if (sections == null || sections.isEmpty()) {
                return status("The order form is empty");
            }
            if (!missing.isEmpty()) {
                return status("Please fill in: " + String.join(", ", missing));
            }
            JSONArray orders = DB.getJSONArray("titleOrders");
            String orderID = "TO" + (1001 + orders.length());
            orders.put(new JSONObject().put("orderID", orderID).put("memberID", member).put("created", today())
                    .put("sendTo", new JSONObject().put("firstname", request.get("firstname"))
                            .put("lastname", request.get("lastname")).put("email", request.get("email")))
                    .put("fields", values));
            return status("Success").put("orderID", orderID);
        });
    }

    static List<JSONObject> each(String array) {
        List<JSONObject> items = new ArrayList<>();
        for (Object item : DB.getJSONArray(array)) {
            items.add((JSONObject) item);
        }
        return items;
    }

    /** A shared record in the fields the app reads. */
    static JSONObject appFields(JSONObject p) {
        return new JSONObject().put("propaddress", p.getString("address")).put("propaddress2", p.optString("address2"))
                .put("propcity", p.getString("city")).put("propstate", p.getString("state"))
                .put("propzip", p.getString("zip")).put("propowner", p.getString("owner"))
                .put("propapn", p.getString("apn")).put("propfips", p.getString("fips"))
                .put("propcounty", p.getString("county")).put("proplat", p.get("latitude"))
                .put("proplon", p.get("longitude")).put("propID", p.getString("propID"));
    }

    /** A member's saved property with the 17 keys My Properties reads; "" where there is nothing. */
    static JSONObject savedFields(JSONObject saved) {
        JSONObject record = find("properties", "propID", saved.getString("propID"));
        JSONObject answer = record == null ? new JSONObject() : appFields(record);
        for (String key : new String[] {"propaddress", "propaddress2", "propcity", "propstate", "propzip", "propowner",
                "propapn", "propfips", "propcounty", "dateadded", "profileadded", "netadvantageadded", "prodcode",
                "propID", "profilecache", "netadvquick", "proptaxrepcache", "profiletype"}) {
            answer.put(key, saved.has(key) ? saved.getString(key) : answer.optString(key));
        }
        answer.put("netadvquick", saved.optString("netadvquick", "false"));
        return answer;
    }

    /** The member's copy of the property, added to their saved properties when they have none. */
    static JSONObject saved(String member, String propID) {
        for (JSONObject saved : each("memberProperties")) {
            if (saved.getString("memberID").equals(member) && saved.getString("propID").equals(propID)) {
                return saved;
            }
        }
        JSONObject saved = new JSONObject().put("memberID", member).put("propID", propID).put("dateadded", today())
                .put("profileadded", "").put("netadvantageadded", "").put("prodcode", "").put("profilecache", "")
                .put("profiletype", "").put("proptaxrepcache", "").put("netadvquick", "false");
        DB.getJSONArray("memberProperties").put(saved);
        return saved;
    }

    /** The record named by its ID, else by APN, else by street address and zip; null when none is. */
    static JSONObject locate(String propID, String apn, String address, String zip) {
        JSONObject p = find("properties", "propID", propID.trim());
        if (p == null && !apn.isBlank()) {
            p = find("properties", "apn", apn.trim());
        }
        for (int i = 0; p == null && !address.isBlank() && i < DB.getJSONArray("properties").length(); i++) {
            JSONObject candidate = DB.getJSONArray("properties").getJSONObject(i);
            if (words(candidate.getString("address")).equals(words(address))
                    && (zip.isBlank() || candidate.getString("zip").equals(zip.trim()))) {
                p = candidate;
            }
        }
        return p;
    }

    /** Address search: sf1 is found in the street address; the other parts, when given, must agree. */
    static List<JSONObject> byAddress(String street, String address2, String state, String zip, String county) {
        List<JSONObject> found = new ArrayList<>();
        if (words(street).isEmpty()) {
            return found;
        }
        for (JSONObject p : each("properties")) {
            if (part(street) && words(p.getString("address")).contains(words(street))
                    && (address2.isBlank() || part(address2) && (words(p.optString("address2")).contains(words(address2))
                            || words(p.getString("city")).contains(words(address2))))
                    && (state.isBlank() || part(state) && stateCode(state).equalsIgnoreCase(p.getString("state")))
                    && (zip.isBlank() || part(zip) && zip.trim().startsWith(p.getString("zip")))
                    && (county.isBlank() || part(county)
                            && words(county).replaceAll(" county$", "").equals(words(p.getString("county"))))) {
                found.add(p);
            }
        }
        return found;
    }

    /** A given search part; the app sends "null" for a part the geocoder lacked, which matches nothing. */
    static boolean part(String value) {
        return !Arrays.asList(words(value).split(" ")).contains("null");
    }

    /** GPS search: the properties within GPS_RADIUS_METRES of the point, nearest first. */
    static List<JSONObject> nearest(String latitude, String longitude) {
        List<JSONObject> found = new ArrayList<>();
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(latitude);
            lng = Double.parseDouble(longitude);
        } catch (NumberFormatException e) {
            return found;
        }
        for (JSONObject p : each("properties")) {
            if (metres(lat, lng, p) <= GPS_RADIUS_METRES) {
                found.add(p);
            }
        }
        found.sort((a, b) -> Double.compare(metres(lat, lng, a), metres(lat, lng, b)));
        return found;
    }

    static double metres(double lat, double lng, JSONObject p) {
        double dLat = Math.toRadians(p.getDouble("latitude") - lat);
        double dLng = Math.toRadians(p.getDouble("longitude") - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.hypot(dLat, dLng);
    }

    /** Lower case, single spaces, no punctuation, street words abbreviated as the records write them. */
    static String words(String text) {
        String s = " " + text.toLowerCase(Locale.US).replaceAll("[^a-z0-9 ]", " ").trim().replaceAll(" +", " ") + " ";
        String[][] abbreviations = {{"street", "st"}, {"avenue", "ave"}, {"drive", "dr"}, {"lane", "ln"},
                {"court", "ct"}, {"road", "rd"}, {"boulevard", "blvd"}, {"place", "pl"}, {"circle", "cir"}};
        for (String[] a : abbreviations) {
            s = s.replace(" " + a[0] + " ", " " + a[1] + " ");
        }
        return s.trim();
    }

    /** The two-letter code of a state given by code or full name (the geocoder gives the name). */
    static String stateCode(String state) {
        JSONObject names = DB.getJSONObject("propStateNames");
        for (String code : names.keySet()) {
            if (code.equalsIgnoreCase(state.trim()) || names.getString(code).equalsIgnoreCase(state.trim())) {
                return code;
            }
        }
        return state.trim();
    }

    /** The profile components offered in the state. */
    static JSONArray components(String state) {
        JSONObject offer = find("profileComponents", "state", state);
        return (offer == null ? find("profileComponents", "state", "*") : offer).getJSONArray("labels");
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String money(double amount) {
        return String.format(Locale.US, "$%,.0f", amount);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    static String row(String label, Object value) {
        return "<tr><th>" + label + "</th><td>" + value + "</td></tr>";
    }

    /** The profile page: one section per component the profile was built with, from the records. */
    static String profilePage(String cache, String propID) {
        JSONObject profile = find("profileReports", "profilecache", cache);
        JSONObject p = profile == null ? null : find("properties", "propID", profile.getString("propID"));
        if (p == null || !p.getString("propID").equals(propID)) {
            return page("Property Profile", "<p>Profile not found.</p>");
        }
        StringBuilder body = new StringBuilder("<p>" + p.getString("address") + ", " + p.getString("city") + ", "
                + p.getString("state") + " " + p.getString("zip") + "</p>");
        for (Object label : profile.getJSONArray("components")) {
            body.append("<h2>").append(label).append("</h2><table>");
            switch ((String) label) {
                case "Cover Page": {
                    JSONObject user = find("users", "memberID", profile.getString("memberID"));
                    body.append(row("Prepared by", user == null ? "" : user.getString("agName")))
                            .append(row("Date", profile.getString("created")));
                    break;
                }
                case "Sales Comps":
                case "Nearby Homeowners": {
                    List<JSONObject> near = new ArrayList<>(each("properties"));
                    near.remove(p);
                    near.sort((a, b) -> Double.compare(metres(p.getDouble("latitude"), p.getDouble("longitude"), a),
                            metres(p.getDouble("latitude"), p.getDouble("longitude"), b)));
                    for (JSONObject n : near.subList(0, Math.min(5, near.size()))) {
                        body.append(label.equals("Sales Comps")
                                ? row(n.getString("address"), n.getString("saleDate") + " " + money(n.getDouble("salePrice"))
                                        + ", " + n.get("sqft") + " sq ft")
                                : row(n.getString("address"), n.getString("owner")));
                    }
                    break;
                }
                case "Plat Map":
                    body.append(row("APN", p.getString("apn"))).append(row("Legal", p.getString("legal")))
                            .append(row("Lot", p.get("lotArea") + " " + p.getString("lotUnit")));
                    break;
                case "Aerial Map":
                    body.append(row("Latitude", p.get("latitude"))).append(row("Longitude", p.get("longitude")));
                    break;
                case "Property History":
                    body.append(row("Last sale", p.getString("saleDate") + " " + money(p.getDouble("salePrice"))))
                            .append(row("Assessed value", money(p.getDouble("assessedValue"))));
                    break;
                default:
                    body.append(row("Owner", p.getString("owner"))).append(row("APN", p.getString("apn")))
                            .append(row("County", p.getString("county")))
                            .append(row("Bedrooms / baths", p.get("bedrooms") + " / " + p.get("bathrooms")))
                            .append(row("Living area", p.get("sqft") + " sq ft"))
                            .append(row("Year built", p.get("yearBuilt")));
            }
            body.append("</table>");
        }
        return page("Property Profile", body.toString());
    }

    /** The tax report: this year's tax and rate from the record, and the tax at the purchase price if one was given. */
    static String taxReportPage(JSONObject p, String purchasePrice) {
        double assessed = p.getDouble("assessedValue");
        double tax = p.getDouble("taxAmount");
        double rate = tax / assessed;
        StringBuilder body = new StringBuilder("<table>")
                .append(row("Property", p.getString("address") + ", " + p.getString("city") + ", " + p.getString("state")))
                .append(row("APN", p.getString("apn"))).append(row("Owner", p.getString("owner")))
                .append(row("Assessed value", money(assessed))).append(row("Annual tax", money(tax)))
                .append(row("Effective rate", String.format(Locale.US, "%.3f%%", rate * 100)));
        if (!purchasePrice.isEmpty()) {
            double price = Double.parseDouble(purchasePrice);
            body.append(row("Purchase price", money(price))).append(row("Estimated annual tax", money(price * rate)))
                    .append(row("Estimated monthly tax", money(price * rate / 12)));
        }
        return page("Property Tax Report", body.append("</table>").toString());
    }
}
