/* Stand-in back end (see StandInServer): news, documents, contacts, settings and calculators. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.DB;
import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class Info {

    static void register() {
        // Contact us (ContactUs): the member's sales rep.
        route("/mobilecontact.asp", request -> {
            JSONObject user = member(request.get("u"), request.get("id"));
            JSONObject rep = user == null ? null : find("salesReps", "repID", user.optString("repID"));
            if (rep == null) {
                return status("Unknown member");
            }
            JSONObject answer = status("Success");
            for (String key : new String[] {"repfirst", "replast", "email", "phone", "phone2", "officeaddress",
                    "officeaddress2", "officecity", "officestate", "officezip", "photo"}) {
                answer.put(key, rep.getString(key));
            }
            return answer;
        });

        // Each rep's photo (ContactUs, /repphotos/<photo>): a small picture in the rep's colour.
        JSONArray reps = DB.getJSONArray("salesReps");
        for (int i = 0; i < reps.length(); i++) {
            JSONArray color = reps.getJSONObject(i).getJSONArray("photoColor");
            route("/repphotos/" + reps.getJSONObject(i).getString("photo"),
                    request -> bitmap(10, 10, color.getInt(0), color.getInt(1), color.getInt(2)));
        }

        // The news feed (RssFeedActivity through Downloader): an RSS document of the news items
        // holding every word and quoted phrase of q.
        route("/news/feeds", request -> {
            List<String> terms = new ArrayList<>();
            Matcher m = Pattern.compile("\"([^\"]*)\"?|([^\\s\"]+)").matcher(request.get("q").replace('+', ' '));
            while (m.find()) {
                String term = (m.group(1) != null ? m.group(1) : m.group(2)).trim().toLowerCase();
                if (!term.isEmpty()) {
                    terms.add(term);
                }
            }
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<rss version=\"2.0\"><channel><title>" + xml(request.get("q")) + " - News</title>"
                    + "<link>https://news.google.com/</link>\n");
            JSONArray items = DB.getJSONArray("newsItems");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String text = (item.getString("title") + " " + item.getString("description")).toLowerCase();
                if (terms.stream().allMatch(text::contains)) {
                    rss.append("<item><title>").append(xml(item.getString("title"))).append("</title><link>")
                            .append(xml(item.getString("link"))).append("</link><description>")
                            .append(xml(item.getString("description"))).append("</description><pubDate>")
                            .append(item.getString("pubDate")).append("</pubDate></item>\n");
                }
            }
            return rss.append("</channel></rss>\n").toString();
        });

        // Document toolbox (DocumentToolbox): one folder of the tree (f, the root when absent),
        // with the items the member may see.
        route("/mobilemydocs.asp", request -> {
            JSONObject user = member(request.get("u"), request.get("id"));
            if (user == null) {
                return status("Unknown member");
            }
            String id = request.get("f").isEmpty() ? "root" : request.get("f");
            JSONObject folder = find("toolboxFolders", "folderID", id);
            if (folder == null || !visible(folder, user)) {
                return status("Folder not found");
            }
            JSONArray items = new JSONArray();
            JSONArray all = folder.getJSONArray("items");
            for (int i = 0; i < all.length(); i++) {
                if (visible(all.getJSONObject(i), user)) {
                    JSONObject item = all.getJSONObject(i);
                    items.put(new JSONObject().put("displayname", item.getString("displayname"))
                            .put("itemtype", item.getString("itemtype")).put("linkaddress", item.getString("linkaddress")));
                }
            }
            return status("Success").put("foldername", folder.getString("foldername"))
                    .put("parentfolder", folder.getString("parentfolder")).put("itemObjects", items);
        });

        // RE documents (REDocuments): the documents of an office code.
        route("/mobileredocumentslist.asp", request -> {
            JSONArray items = new JSONArray();
            JSONArray all = DB.getJSONArray("reDocuments");
            for (int i = 0; i < all.length(); i++) {
                JSONObject doc = all.getJSONObject(i);
                if (doc.getString("ocode").equals(request.get("ocode"))) {
                    items.put(new JSONObject().put("displayname", doc.getString("displayname"))
                            .put("linkaddress", doc.getString("linkaddress")));
                }
            }
            if (items.length() == 0) {
                return status("No documents for office " + request.get("ocode"));
            }
            return status("Success").put("itemObjects", items);
        });

        // Mortgage balance calculator: the year's rate from the table of yearly rates.
        route("/mobileinterestratehistory.asp", request -> {
            JSONObject rate = find("yearlyRates", "year", request.get("y"));
            if (rate == null) {
                return status("No rate for " + request.get("y"));
            }
            return status("Success").put("interestrate", rate.getString("rate"));
        });

        // Mortgage balance calculator: what is left today of a loan of amt at rate % over term
        // years, taken out in month mo of year y (one payment a month since).
        route("/mobilemortgagebalance.asp", request -> {
            double amount, rate;
            int year, month, term;
            try {
                amount = Double.parseDouble(request.get("amt").replace(",", ""));
                rate = Double.parseDouble(request.get("rate"));
                year = Integer.parseInt(request.get("y"));
                month = Integer.parseInt(request.get("mo"));
                term = Integer.parseInt(request.get("term"));
            } catch (NumberFormatException e) {
                return status("Invalid input");
            }
            LocalDate today = LocalDate.now();
            int paid = (today.getYear() - year) * 12 + today.getMonthValue() - month;
            int payments = term * 12;
            if (paid < 0 || payments <= 0 || amount <= 0 || rate < 0) {
                return status("Invalid input");
            }
            double balance;
            if (paid >= payments) {
                balance = 0;
            } else if (rate == 0) {
                balance = amount * (payments - paid) / payments;
            } else {
                double r = rate / 1200;
                balance = amount * (Math.pow(1 + r, payments) - Math.pow(1 + r, paid)) / (Math.pow(1 + r, payments) - 1);
            }
            return status("Success").put("Balance", String.format(Locale.US, "%.2f", balance));
        });
    }

    /** The user with this username and member id, or null. */
    static JSONObject member(String username, String memberID) {
        JSONObject user = find("users", "username", username);
        return user != null && user.getString("memberID").equals(memberID) ? user : null;
    }

    /** A folder or item without a memberID is everyone's; one with it only that member's. */
    private static boolean visible(JSONObject record, JSONObject user) {
        return !record.has("memberID") || record.getString("memberID").equals(user.getString("memberID"));
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A 24-bit BMP of one colour. The server sends Strings as UTF-8, so every byte of the picture
     * is kept below 0x80 (sizes and colour values chosen so) and goes out unchanged.
     */
    static String bitmap(int width, int height, int blue, int green, int red) {
        int row = (width * 3 + 3) / 4 * 4;
        int[] header = {'B', 'M'};
        StringBuilder out = new StringBuilder();
        for (int b : header) {
            out.append((char) b);
        }
        int[][] fields = {{54 + row * height, 4}, {0, 4}, {54, 4}, {40, 4}, {width, 4}, {height, 4}, {1, 2},
                {24, 2}, {0, 4}, {row * height, 4}, {0, 4}, {0, 4}, {0, 4}, {0, 4}};
        for (int[] field : fields) {
            for (int i = 0; i < field[1]; i++) {
                out.append((char) ((field[0] >> (8 * i)) & 0xff));
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out.append((char) blue).append((char) green).append((char) red);
            }
            for (int p = width * 3; p < row; p++) {
                out.append((char) 0);
            }
        }
        for (int i = 0; i < out.length(); i++) {
            if (out.charAt(i) >= 0x80) {
                throw new IllegalArgumentException("picture byte " + i + " above 0x7f");
            }
        }
        return out.toString();
    }
}
