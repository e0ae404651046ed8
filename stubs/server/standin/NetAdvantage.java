/* Stand-in back end (see StandInServer): Net Advantage reports, fees, costs and quick net sheets. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static standin.StandInServer.DB;
import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class NetAdvantage {

    /** A report's keys as the load, the history and the save carry them: strings, loanTerm apart. */
    static final String[] KEYS = {"description", "saleamt", "loanamt", "downpayment", "downpaymenttype",
            "closingDate", "interestRate", "propTaxDue", "propTaxType", "propTaxPaid", "HOADue", "titleFee",
            "titleFeeLender", "escrowFee", "loanFee", "loanFeeType", "transferTax", "transferTaxCity", "loanBalance",
            "repType", "createdBy", "createdFor", "secKey", "payoff1Amt", "payoff1InterestRate", "payoff2Amt",
            "payoff2InterestRate", "escrowDiv", "titleDiv", "titleDivLender", "ttaxDiv", "ttaxDivCity", "docPages",
            "buyAgComm", "sellAgComm", "buyAgType", "sellAgType", "creditBack", "isQuick", "loanType"};
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/yyyy");
    static final Random RANDOM = new Random();

    static void register() {
        route("/mobilenetadvsummary.asp", request -> {
            JSONObject user = member(request.get("u"), request.get("id"));
            if (user == null) {
                return status("Invalid user");
            }
            JSONArray rows = new JSONArray();
            for (JSONObject report : reports(user)) {
                if (report.optString("propID").equals(request.get("pid"))) {
                    rows.put(new JSONObject().put("netadvID", report.getString("netadvID"))
                            .put("propID", report.optString("propID")).put("description", report.optString("description"))
                            .put("dateadded", report.optString("dateadded")).put("reptype", side(report.optString("repType")))
                            .put("seckey", report.optString("secKey")));
                }
            }
            return rows.length() == 0 ? status("No reports for this property") : status("Success").put("reports", rows);
        });

        route("/mobilenetadvbuild.asp", request -> {
            JSONObject user = member(request.get("u"), request.get("id"));
            String side = side(request.get("rt"));
            if (user == null) {
                return status("Invalid user");
            }
            if (side.isEmpty()) {
                return status("Choose a report type");
            }
            // A searched property comes without its ID (the results screen keeps none): found by APN or address.
            JSONObject property = Properties.locate(request.get("pid"), request.get("papn"), request.get("pa"), request.get("pz"));
            if (property == null) {
                property = newProperty(request.get("pa"), request.get("pz"), "false").put("city", request.get("pc"))
                        .put("state", request.get("ps")).put("county", request.get("pco"))
                        .put("apn", request.get("papn")).put("owner", request.get("po")).put("fips", request.get("fips"));
            }
            JSONObject report = newReport(user, property, side, request.get("rn"));
            report.put("createdBy", request.get("cb")).put("createdFor", request.get("cf"));
            return new JSONObject().put("netadvID", report.getString("netadvID")).put("seckey", report.getString("secKey"))
                    .put("propID", report.getString("propID")).put("transtax", report.getString("transferTax"))
                    .put("proptaxrate", report.getString("propTaxDue"))
                    .put("buyerAgentComm", report.getString("buyAgComm")).put("sellerAgentComm", report.getString("sellAgComm"))
                    .put("buyerAgentType", report.getString("buyAgType")).put("sellerAgentType", report.getString("sellAgType"))
                    .put("titlediv", report.getString("titleDiv"));
        });

        route("/mobilenetadvload.asp", request -> {
            JSONObject report = report(member(request.get("u"), request.get("id")), request.get("netadvID"));
            return report == null ? status("Report not found") : fields(report).put("Status", "Success");
        });

        route("/mobilenetadvupdate2_96.asp", request -> {
            JSONObject body = request.json;
            JSONObject report = null;
            for (JSONObject each : all("netAdvReports")) {
                if (each.getString("netadvID").equals(body.optString("netAdvID"))
                        && each.getString("memberID").equals(body.optString("memberID"))) {
                    report = each;
                }
            }
            if (report == null) {
                return status("Report not found");
            }
            for (String key : KEYS) {
                if (body.has(key) && !key.equals("secKey")) {
                    report.put(key, body.get(key).toString());
                }
            }
            if (body.has("loanTerm")) {
                report.put("loanTerm", body.optInt("loanTerm"));
            }
            return status("Success");
        });

        route("/mobilenetadvhistory.asp", request -> {
            JSONObject user = member(request.get("u"), request.get("id"));
            if (user == null) {
                return status("Invalid user");
            }
            JSONArray rows = new JSONArray();
            for (JSONObject report : reports(user)) {
                JSONObject row = fields(report).put("netadvID", report.getString("netadvID"));
                row.put("loanTerm", String.valueOf(row.getInt("loanTerm")));
                JSONObject property = property(report.optString("propID"));
                for (String[] key : new String[][] {{"propaddress", "address"}, {"propaddress2", "address2"},
                        {"propcity", "city"}, {"propstate", "state"}, {"propzip", "zip"}, {"propapn", "apn"},
                        {"propcounty", "county"}, {"propowner", "owner"}}) {
                    row.put(key[0], property.optString(key[1]));
                }
                row.put("propID", report.optString("propID")).put("netadvquick", property.optString("netadvquick", "false"));
                rows.put(row);
            }
            return status("Success").put("reports", rows);
        });

        route("/mobilenetadvdelete_1025.asp", request -> {
            JSONObject report = report(member(request.get("u"), request.get("id")), request.get("nid"));
            if (report == null) {
                return status("Report not found");
            }
            remove("netAdvReports", report);
            for (JSONObject cost : all("netAdvCosts")) {
                if (cost.getString("netAdvID").equals(report.getString("netadvID"))) {
                    remove("netAdvCosts", cost);
                }
            }
            JSONObject quick = find("netAdvProperties", "propID", report.optString("propID"));
            if (quick != null && find("netAdvReports", "propID", report.optString("propID")) == null) {
                remove("netAdvProperties", quick);
            }
            return status("Success");
        });

        StandInServer.Route rate = request -> {
            if (member(request.get("u"), request.get("id")) == null) {
                return status("Invalid user");
            }
            boolean refi = request.get("refi").equalsIgnoreCase("yes");
            double price = number(request.get("insamt"));
            double loan = number(request.get("concamt"));
            if (refi ? loan <= 0 : price <= 0) {
                return status(refi ? "Loan amount required" : "Sales price required");
            }
            double[] fees = fees(price, loan, refi);
            JSONObject area = area(request.get("zip"));
            return status("Success").put("titlefee", money(fees[0])).put("escrowfee", money(fees[1]))
                    .put("titlefeeconc", fees[2] < 0 ? "n/a" : money(fees[2]))
                    .put("propstate", area.optString("state")).put("propcounty", area.optString("county"));
        };
        route("/mobilenetadvantagegetrate.asp", rate);
        route("/mobilegetrate.asp", rate);

        route("/mobilenetadvgetcosts.asp", request -> {
            JSONObject report = report(member(request.get("u"), request.get("id")), request.get("nid"));
            String side = side(request.get("rt"));
            if (report == null || side.isEmpty()) {
                return status("Report not found");
            }
            return status("Success").put("costs", costs(report, side, request.get("lt")));
        });

        route("/mobilenetadvupdatecost.asp", request -> {
            JSONObject report = report(member(request.get("u"), request.get("p")), request.get("nid"));
            if (report == null) {
                return status("Report not found");
            }
            String op = request.get("op");
            String label = request.get("fee").trim();
            double amount = number(request.get("amt"));
            JSONObject cost = null;
            for (JSONObject each : all("netAdvCosts")) {
                if (each.getString("netAdvID").equals(report.getString("netadvID"))
                        && each.getString("feeID").equals(request.get("cid"))) {
                    cost = each;
                }
            }
            if (!op.equals("add") && cost == null) {
                return status("Only costs added to the report can be changed");
            }
            if (op.equals("remove")) {
                remove("netAdvCosts", cost);
                return status("Success");
            }
            if (label.isEmpty() || request.get("amt").trim().isEmpty() || Double.isNaN(amount)
                    || !(op.equals("add") || op.equals("edit"))) {
                return status("Enter the cost's name and amount");
            }
            if (cost == null) {
                cost = new JSONObject().put("feeID", nextId("netAdvCosts", "feeID", 1))
                        .put("netAdvID", report.getString("netadvID")).put("feeowner", side(request.get("rt")));
                DB.getJSONArray("netAdvCosts").put(cost);
            }
            cost.put("feelabel", label).put("feeamount", plain(amount));
            return status("Success");
        });

        route("/quicknetsheet_1219.asp", request -> {
            JSONObject user = member(request.get("u"), request.get("id"));
            String side = side(request.get("rt"));
            if (user == null) {
                return status("Invalid user");
            }
            String[] required = side.equals("Buyer") ? new String[] {"sp", "sales price", "dp", "down payment",
                    "la", "loan amount", "ir", "interest rate", "z", "zip code"}
                    : side.equals("Borrower") ? new String[] {"la", "loan amount", "ir", "interest rate",
                    "mb", "mortgage balance", "mi", "mortgage interest rate", "z", "zip code"}
                    : side.equals("Seller") ? new String[] {"sp", "sales price", "z", "zip code"} : null;
            if (required == null) {
                return status("Choose a report type");
            }
            for (int i = 0; i < required.length; i += 2) {
                String value = request.get(required[i]).trim();
                if (value.isEmpty() || (!required[i].equals("z") && Double.isNaN(number(value)))) {
                    return status("Please enter the " + required[i + 1]);
                }
            }
            JSONObject property = newProperty(request.get("pa"), request.get("z").trim(), "true");
            String name = request.get("rn").trim();
            JSONObject report = newReport(user, property, side, name.isEmpty() ? request.get("pa") : name);
            report.put("isQuick", "True").put("saleamt", request.get("sp")).put("loanamt", request.get("la"))
                    .put("interestRate", request.get("ir")).put("payoff1Amt", request.get("mb"))
                    .put("payoff1InterestRate", side.equals("Seller") ? request.get("io") : request.get("mi"));
            if (side.equals("Buyer")) {
                report.put("downpayment", request.get("dp")).put("downpaymenttype", request.get("dpt"))
                        .put("loanType", request.get("lnt"));
            }
            double[] fees = fees(number(request.get("sp")), side.equals("Seller") ? 0 : number(request.get("la")),
                    side.equals("Borrower"));
            report.put("titleFee", plain(fees[0])).put("escrowFee", plain(fees[1]))
                    .put("titleFeeLender", fees[2] < 0 ? "" : plain(fees[2]));
            return status("Success").put("netAdvID", report.getString("netadvID"))
                    .put("propID", property.getString("propID"));
        });

        route("/nd1b/netadvantage_reportlink.asp", request -> {
            JSONObject report = find("netAdvReports", "netadvID", request.get("naid"));
            if (report == null || !report.optString("secKey").equals(request.get("sk"))) {
                return "<html><body><p>Report not found</p></body></html>";
            }
            String side = side(report.optString("repType"));
            StringBuilder page = new StringBuilder("<html><body><h2>" + report.optString("description") + "</h2><p>"
                    + property(report.optString("propID")).optString("address") + "</p><table>");
            double total = 0;
            JSONArray lines = costs(report, side, report.optString("loanType"));
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                total += Double.parseDouble(line.getString("feeamount"));
                page.append("<tr><td>").append(line.getString("feelabel")).append("</td><td>")
                        .append(money(Double.parseDouble(line.getString("feeamount")))).append("</td></tr>");
            }
            double price = value(report, "saleamt");
            double loan = value(report, "loanamt");
            double payoffs = value(report, "payoff1Amt") + value(report, "payoff2Amt");
            String net = side.equals("Buyer") ? "Estimated cash to close: " + money(price - loan + total)
                    : side.equals("Seller") ? "Estimated net to seller: " + money(price - payoffs - total)
                    : "Estimated cash to borrower: " + money(loan - payoffs - total);
            return page.append("</table><p>Total costs: ").append(money(total)).append("</p><p>").append(net)
                    .append("</p></body></html>").toString();
        });

        route("/mobilecustomcosts.asp", request -> {
            if (request.get("id").equals("-1")) {
                return find("users", "username", request.get("u").replace("atsign", "@")) == null
                        ? status("Invalid user") : status("Success").put("customCosts", DB.getJSONArray("netAdvCustomCostDefaults"));
            }
            JSONObject user = member(request.get("u"), request.get("id"));
            if (user == null) {
                return status("Invalid user");
            }
            JSONObject saved = find("netAdvCustomCosts", "memberID", user.getString("memberID"));
            return status("Success").put("customCosts", saved == null ? new JSONArray() : saved.getJSONArray("costs"));
        });

        route("/mobilecustomcostsupdate.asp", request -> {
            JSONObject user = member(request.get("username"), request.get("memberID"));
            JSONArray costs = request.json.optJSONArray("allCosts");
            if (user == null || costs == null) {
                return status(user == null ? "Invalid user" : "No costs sent");
            }
            JSONObject saved = find("netAdvCustomCosts", "memberID", user.getString("memberID"));
            if (saved == null) {
                saved = new JSONObject().put("memberID", user.getString("memberID"));
                DB.getJSONArray("netAdvCustomCosts").put(saved);
            }
            saved.put("costs", costs);
            return status("Success");
        });
    }

    /** The user whose member id and username both match (the app writes "@" as "atsign"), or null. */
    static JSONObject member(String username, String memberID) {
        JSONObject user = find("users", "memberID", memberID);
        return user != null && !memberID.isEmpty()
                && user.getString("username").equalsIgnoreCase(username.replace("atsign", "@")) ? user : null;
    }

    static List<JSONObject> all(String array) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray stored = DB.getJSONArray(array);
        for (int i = 0; i < stored.length(); i++) {
            items.add(stored.getJSONObject(i));
        }
        return items;
    }

    static void remove(String array, JSONObject item) {
        JSONArray stored = DB.getJSONArray(array);
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i) == item) {
                stored.remove(i);
                return;
            }
        }
    }

    static List<JSONObject> reports(JSONObject user) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject report : all("netAdvReports")) {
            if (report.getString("memberID").equals(user.getString("memberID"))) {
                mine.add(report);
            }
        }
        return mine;
    }

    /** The member's report with that id, or null. */
    static JSONObject report(JSONObject user, String netAdvID) {
        for (JSONObject report : user == null ? new ArrayList<JSONObject>() : reports(user)) {
            if (report.getString("netadvID").equals(netAdvID)) {
                return report;
            }
        }
        return null;
    }

    /** Every report key as text ("" when unset), the type as its word and loanTerm as a number. */
    static JSONObject fields(JSONObject report) {
        JSONObject out = new JSONObject();
        for (String key : KEYS) {
            out.put(key, report.optString(key));
        }
        return out.put("repType", side(report.optString("repType"))).put("loanTerm", report.optInt("loanTerm"));
    }

    /** A property in the app's neutral names: the shared records first, then those this area made. */
    static JSONObject property(String propID) {
        JSONObject property = find("properties", "propID", propID);
        if (property == null) {
            property = find("netAdvProperties", "propID", propID);
        }
        return property == null ? new JSONObject() : property;
    }

    static JSONObject newProperty(String address, String zip, String quick) {
        JSONObject area = area(zip);
        JSONObject property = new JSONObject().put("propID", nextId("netAdvProperties", "propID", 9001))
                .put("address", address).put("zip", zip).put("city", area.optString("city"))
                .put("state", area.optString("state")).put("county", area.optString("county"))
                .put("apn", "0000-0000").put("netadvquick", quick);
        DB.getJSONArray("netAdvProperties").put(property);
        return property;
    }

    /** A new report of the member for the property, with the member's defaults and the area's taxes. */
    static JSONObject newReport(JSONObject user, JSONObject property, String side, String description) {
        String memberID = user.getString("memberID");
        JSONObject defaults = find("memberDefaults", "memberID", memberID);
        if (defaults == null) {
            defaults = DB.getJSONObject("standardDefaults");
        }
        JSONObject taxes = DB.getJSONObject("netAdvTransferTax");
        double county = taxes.getJSONObject("countyPerThousand").optDouble(property.optString("county"),
                taxes.getDouble("defaultCountyPerThousand"));
        double city = taxes.getJSONObject("cityPerThousand").optDouble(property.optString("city"), 0);
        boolean refi = side.equals("Borrower");
        JSONObject report = new JSONObject(DB.getJSONObject("netAdvPayerDefaults").toString())
                .put("netadvID", nextId("netAdvReports", "netadvID", 7001)).put("memberID", memberID)
                .put("propID", property.getString("propID")).put("repType", side).put("description", description)
                .put("dateadded", LocalDate.now().format(DATE))
                .put("secKey", Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE))
                .put("closingDate", LocalDate.now().plusDays(defaults.optInt("defaultClosingDays", 30)).format(DATE))
                .put("propTaxDue", defaults.getString("propTaxRate")).put("propTaxType", "percent")
                .put("transferTax", refi ? "0" : String.format(Locale.US, "%.2f", county))
                .put("transferTaxCity", refi ? "0" : String.format(Locale.US, "%.2f", city))
                .put("buyAgComm", defaults.getString("buyerAgentComm")).put("sellAgComm", defaults.getString("sellerAgentComm"))
                .put("buyAgType", "percent").put("sellAgType", "percent")
                .put("docPages", "2").put("isQuick", "0").put("loanType", side.equals("Seller") ? "" : "Conv")
                .put("loanTerm", side.equals("Seller") ? 0 : 30);
        DB.getJSONArray("netAdvReports").put(report);
        return report;
    }

    static String nextId(String array, String key, int first) {
        long next = first;
        for (JSONObject item : all(array)) {
            try {
                next = Math.max(next, Long.parseLong(item.getString(key)) + 1);
            } catch (NumberFormatException e) {
                // not one of the numbered records
            }
        }
        return String.valueOf(next);
    }

    /** "Buyer", "Seller" or "Borrower" from the word or the code 0, 1, 2; "" for anything else. */
    static String side(String type) {
        String[] words = {"Buyer", "Seller", "Borrower"};
        for (int i = 0; i < words.length; i++) {
            if (type.trim().equalsIgnoreCase(words[i]) || type.trim().equals(String.valueOf(i))) {
                return words[i];
            }
        }
        return "";
    }

    static JSONObject area(String zip) {
        JSONObject area = find("netAdvAreas", "zip", zip.trim());
        return area == null ? new JSONObject() : area;
    }

    /** An amount typed or stored ("$1,234.50" too); NaN when it is not a number, 0 when empty. */
    static double number(String text) {
        String plain = text.replace("$", "").replace(",", "").trim();
        try {
            return plain.isEmpty() ? 0 : Double.parseDouble(plain);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static double value(JSONObject report, String key) {
        double value = number(report.optString(key));
        return Double.isNaN(value) ? 0 : value;
    }

    static String money(double amount) {
        return String.format(Locale.US, "$%,.2f", amount);
    }

    static String plain(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** A rate from the fee schedule: its base up to upTo, then perThousand for each started thousand. */
    static double schedule(String name, double amount) {
        JSONObject rate = DB.getJSONObject("netAdvFeeSchedule").getJSONObject(name);
        double above = Math.max(0, amount - rate.getDouble("upTo"));
        return Math.round((rate.getDouble("base") + Math.ceil(above / 1000) * rate.getDouble("perThousand")) * 100) / 100.0;
    }

    /** Title fee, escrow fee and lender's policy fee (-1 when there is none) for a sale or a refinance. */
    static double[] fees(double price, double loan, boolean refi) {
        if (refi) {
            return new double[] {schedule("lenderRefi", loan), schedule("escrowRefi", loan), -1};
        }
        return new double[] {schedule("ownerPolicy", price), schedule("escrowSale", price),
                loan > 0 ? schedule("lenderConcurrent", loan) : -1};
    }

    /** The part a side pays of a fee whose payer is div (Buyer, Seller, Split or a code). */
    static double share(String div, String side) {
        String payer = div.trim().equalsIgnoreCase("Split") || div.trim().equals("2") ? "Split" : side(div);
        return payer.equals("Split") ? 0.5 : payer.equals(side) ? 1 : 0;
    }

    /** The report's cost lines for a side: those computed from its fields, the member's loan costs, those added by hand. */
    static JSONArray costs(JSONObject report, String side, String loanType) {
        JSONArray lines = new JSONArray();
        double price = value(report, "saleamt");
        double loan = value(report, "loanamt");
        boolean borrower = side.equals("Borrower");
        line(lines, side, "escrow", "Escrow Fee", value(report, "escrowFee") * (borrower ? 1 : share(report.optString("escrowDiv"), side)));
        line(lines, side, "ownerTitle", borrower ? "Lender's Title Policy" : "Owner's Title Policy",
                value(report, "titleFee") * (borrower ? 1 : share(report.optString("titleDiv"), side)));
        line(lines, side, "lenderTitle", "Lender's Title Policy",
                borrower ? 0 : value(report, "titleFeeLender") * share(report.optString("titleDivLender"), side));
        line(lines, side, "countyTax", "County Transfer Tax",
                borrower ? 0 : price / 1000 * value(report, "transferTax") * share(report.optString("ttaxDiv"), side));
        line(lines, side, "cityTax", "City Transfer Tax",
                borrower ? 0 : price / 1000 * value(report, "transferTaxCity") * share(report.optString("ttaxDivCity"), side));
        if (!side.equals("Seller")) {
            String feeType = report.optString("loanFeeType");
            boolean flat = feeType.equalsIgnoreCase("flat") || feeType.equals("0");
            line(lines, side, "origination", "Loan Origination Fee",
                    flat ? value(report, "loanFee") : loan * value(report, "loanFee") / 100);
        } else {
            line(lines, side, "buyerAgent", "Buyer's Agent Commission", commission(report, "buyAg", price));
            line(lines, side, "sellerAgent", "Seller's Agent Commission", commission(report, "sellAg", price));
        }
        line(lines, side, "recording", "Recording Fees", value(report, "docPages")
                * DB.getJSONObject("netAdvFeeSchedule").getDouble("recordingPerPage"));
        line(lines, side, "creditBack", "Misc. Credit Back", -value(report, "creditBack"));
        JSONObject saved = find("netAdvCustomCosts", "memberID", report.getString("memberID"));
        JSONArray custom = saved == null || saved.getJSONArray("costs").length() == 0
                ? DB.getJSONArray("netAdvCustomCostDefaults") : saved.getJSONArray("costs");
        String loanKind = side.equals("Seller") || loanType.trim().isEmpty() ? "Conv" : loanType.trim();
        for (int i = 0; i < custom.length(); i++) {
            JSONObject cost = custom.getJSONObject(i);
            if (side(cost.optString("reportType")).equals(side) && cost.optString("loanType").equalsIgnoreCase(loanKind)) {
                line(lines, side, "custom" + i, cost.optString("costName"), value(cost, "amount"));
            }
        }
        for (JSONObject cost : all("netAdvCosts")) {
            if (cost.getString("netAdvID").equals(report.getString("netadvID")) && cost.getString("feeowner").equals(side)) {
                lines.put(new JSONObject().put("feeID", cost.getString("feeID")).put("feelabel", cost.getString("feelabel"))
                        .put("feeamount", cost.getString("feeamount")).put("feeowner", side));
            }
        }
        return lines;
    }

    static double commission(JSONObject report, String who, double price) {
        String type = report.optString(who + "Type");
        double amount = value(report, who + "Comm");
        return type.equalsIgnoreCase("flat") || type.equals("1") ? amount : price * amount / 100;
    }

    static void line(JSONArray lines, String side, String feeID, String label, double amount) {
        if (Math.abs(amount) >= 0.005) {
            lines.put(new JSONObject().put("feeID", feeID).put("feelabel", label).put("feeamount", plain(amount))
                    .put("feeowner", side));
        }
    }
}
