/*
 * Stand-in back end (see StandInServer): farms, their properties, notes, exports and shares.
 *
 * Data (stubs/server/data/farms.json): "farms" [{farmID, memberID, farmname, lastedited,
 * emailNotification, lastcheckeddate, props: [{farmPropID, propID, leadstatus, leadscore,
 * lastrefresh}]}], "farmNotes" [{noteID, memberID, farmPropID, propID, dateEdited, noteText}] and
 * "farmCredits" [{memberID, prolim, procur}] (the member's monthly farm credits: limit and used).
 * A farm property's facts come from "properties" (properties.json) by propID.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.DB;
import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class Farms {

    static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss", Locale.US);
    private static final Pattern SHAPE = Pattern.compile("<Shape>(.*?)</Shape>");
    private static final Pattern POINT = Pattern.compile(
            "<Latitude>([-0-9.Ee]+)</Latitude>\\s*<Longitude>([-0-9.Ee]+)</Longitude>");
    private static final DecimalFormat RATE = new DecimalFormat("0.#");

    /** The data's use codes as the app's filter codes (FarmFilterActivity) and descriptions. */
    private static final String[][] USE_CODES = {
            {"SFR", "1001", "Single Family Residential"},
            {"CONDO", "1004", "Residential condominium"},
            {"PUD", "1114", "Planned Unit Development (PUD) (Residential)"},
    };

    static void register() {
        route("/mobilefarmgetcount.asp", request -> {
            JSONObject user = member(request.get("memberID"));
            if (user == null) {
                return status("Please log in again");
            }
            List<JSONObject> found = matching(request);
            if (found.isEmpty()) {
                return status("No properties were found in this area");
            }
            JSONObject credits = credits(user);
            return status("Success").put("matchcount", found.size())
                    .put("procur", credits.getInt("procur")).put("prolim", credits.getInt("prolim"))
                    .put("turnoverrate", RATE.format(100.0 * soldWithin(found, 1) / found.size()))
                    .put("owneroccupancy", RATE.format(100.0 * ownerOccupied(found) / found.size()));
        });

        route("/mobilefarmgetfarm.asp", request -> {
            JSONObject user = member(request.get("memberID"));
            if (user == null) {
                return status("Please log in again");
            }
            List<JSONObject> found = matching(request);
            if (found.isEmpty()) {
                return status("No properties were found in this area");
            }
            JSONObject credits = credits(user);
            int required = found.size() / 100 + 1;
            if (credits.getInt("prolim") - credits.getInt("procur") < required) {
                return status("Not enough credits are available for this farm");
            }
            String name = request.get("farmname").trim();
            JSONObject farm = new JSONObject().put("farmID", nextId("farms", "farmID", 100))
                    .put("memberID", user.getString("memberID"))
                    .put("farmname", name.isEmpty() ? "Untitled" : name)
                    .put("lastedited", LocalDate.now().format(APP_DATE))
                    .put("emailNotification", "False").put("lastcheckeddate", "");
            JSONArray props = new JSONArray();
            for (JSONObject p : found) {
                props.put(new JSONObject().put("farmPropID", nextFarmPropId() + props.length())
                        .put("propID", p.getString("propID")).put("leadstatus", "Unknown")
                        .put("leadscore", 1).put("lastrefresh", ""));
            }
            farm.put("props", props);
            DB.getJSONArray("farms").put(farm);
            credits.put("procur", credits.getInt("procur") + required);
            return status("Success").put("farmID", farm.getInt("farmID")).put("matchcount", found.size());
        });

        route("/mobilefarmturnoverstats.asp", request -> {
            if (member(request.get("memberID")) == null) {
                return status("Please log in again");
            }
            List<JSONObject> found = inside(request.get("Polygons"));
            if (found.isEmpty()) {
                return status("No properties were found in this area");
            }
            JSONObject answer = status("Success");
            for (int years : new int[] {15, 10, 5, 1}) {
                answer.put("turnoverrate" + years + "year",
                        RATE.format(100.0 * soldWithin(found, years) / found.size() / years));
            }
            return answer;
        });

        route("/mobilemyfarms.asp", request -> {
            JSONObject user = member(request.get("id"));
            if (user == null) {
                return status("Please log in again");
            }
            JSONArray list = new JSONArray();
            for (JSONObject farm : farmsOf(user)) {
                list.put(new JSONObject().put("farmname", farm.getString("farmname"))
                        .put("lastedited", farm.getString("lastedited"))
                        .put("farmrecs", farm.getJSONArray("props").length())
                        .put("farmID", farm.getInt("farmID"))
                        .put("emailNotification", farm.getString("emailNotification")));
            }
            return status("Success").put("farms", list);
        });

        route("/mobilemyfarmdelete.asp", request -> {
            JSONObject farm = farm(request.get("id"), request.get("fid"));
            if (farm == null) {
                return status("Farm not found");
            }
            JSONArray farms = DB.getJSONArray("farms");
            for (int i = 0; i < farms.length(); i++) {
                if (farms.getJSONObject(i) == farm) {
                    farms.remove(i);
                    break;
                }
            }
            return status("Success");
        });

        StandInServer.Route farmProperties = request -> {
            JSONObject farm = farm(request.get("id"), request.get("fid"));
            if (farm == null) {
                return status("Farm not found").put("farmprops", new JSONArray());
            }
            List<JSONObject> rows = new ArrayList<>();
            JSONArray props = farm.getJSONArray("props");
            for (int i = 0; i < props.length(); i++) {
                rows.add(farmProperty(props.getJSONObject(i)));
            }
            rows.sort(order(request.get("sort")));
            return status("Success").put("farmprops", new JSONArray(rows));
        };
        route("/mobilemycustomfarm.asp", farmProperties);
        route("/mobilemycustomfarm_1104.asp", farmProperties);

        route("/mobiledeleteitem.asp", request -> {
            if (!request.get("ty").equalsIgnoreCase("farmrec")) {
                return status("Unknown item type");
            }
            JSONObject[] found = farmProp(request.get("id"), request.get("fpid"));
            if (found == null) {
                return status("Farm property not found");
            }
            JSONArray props = found[0].getJSONArray("props");
            for (int i = 0; i < props.length(); i++) {
                if (props.getJSONObject(i) == found[1]) {
                    props.remove(i);
                    break;
                }
            }
            found[0].put("lastedited", LocalDate.now().format(APP_DATE));
            return status("Success");
        });

        route("/mobilefarmgetfarmratesdb.cshtml", request -> {
            JSONObject farm = farm(request.get("uid"), request.get("farmID"));
            if (farm == null) {
                return status("Farm not found").put("TotalProperties", "");
            }
            return rates(farm).put("lastcheckeddate", farm.getString("lastcheckeddate"));
        });

        route("/mobileapi/mobilefarmgetfarmrates.asp", request -> {
            JSONObject farm = farm(request.get("uid"), request.get("farmID"));
            if (farm == null) {
                return status("Farm not found").put("TotalProperties", "");
            }
            farm.put("lastcheckeddate", LocalDateTime.now().format(APP_TIME));
            return rates(farm);
        });

        route("/mobileemailnotification.cshtml", request -> {
            JSONObject farm = farm(request.get("mid"), request.get("fid"));
            String pref = request.get("pref");
            if (farm == null || !(pref.equals("1") || pref.equals("0"))) {
                return status("Farm not found");
            }
            farm.put("emailNotification", pref.equals("1") ? "True" : "False");
            return status("Success");
        });

        route("/mobilefarmdetails.asp", request -> {
            JSONObject[] found = farmProp(request.get("id"), request.get("fpropID"));
            if (found == null) {
                return new JSONObject().put("farmpropdetails", new JSONArray());
            }
            JSONObject p = property(found[1].getString("propID"));
            JSONObject details = new JSONObject().put("yearbuilt", p.opt("yearBuilt").toString())
                    .put("saledate", appDate(p.optString("saleDate")))
                    .put("salesprice", p.has("salePrice") ? String.valueOf(p.getLong("salePrice")) : "")
                    .put("zoning", "").put("powner2", "")
                    .put("leadscore", String.valueOf(found[1].getInt("leadscore")))
                    .put("leadstatus", found[1].getString("leadstatus"));
            return new JSONObject().put("farmpropdetails", new JSONArray().put(details));
        });

        route("/mobilefarmpropupdate.asp", request -> {
            JSONObject[] found = farmProp(request.get("id"), request.get("fpropid"));
            int score;
            try {
                score = Integer.parseInt(request.get("sc"));
            } catch (NumberFormatException e) {
                score = 0;
            }
            if (found == null || score < 1 || score > 5 || request.get("status").isEmpty()) {
                return status("Farm property not found");
            }
            found[1].put("leadscore", score).put("leadstatus", request.get("status"));
            return status("Success");
        });

        route("/mobilegetpropnotes.asp", request -> {
            JSONObject user = member(request.get("id"));
            if (user == null) {
                return status("Please log in again");
            }
            String fid = request.get("fid");
            String pid = request.get("pid");
            JSONArray list = new JSONArray();
            JSONArray notes = DB.getJSONArray("farmNotes");
            for (int i = 0; i < notes.length(); i++) {
                JSONObject note = notes.getJSONObject(i);
                boolean forFarmProp = !fid.isEmpty() && !fid.equals("0") && fid.equals(note.optString("farmPropID"));
                boolean forProp = !pid.isEmpty() && !pid.equals("0") && pid.equals(note.optString("propID"));
                if (note.getString("memberID").equals(user.getString("memberID")) && (forFarmProp || forProp)) {
                    list.put(new JSONObject().put("noteID", String.valueOf(note.getInt("noteID")))
                            .put("farmPropID", String.valueOf(note.getInt("farmPropID")))
                            .put("propID", note.getString("propID"))
                            .put("dateEdited", note.getString("dateEdited"))
                            .put("noteText", note.getString("noteText")));
                }
            }
            return status("Success").put("notes", list);
        });

        route("/mobilesavenote.asp", request -> {
            JSONObject user = member(request.get("memberID"));
            String text = request.get("noteText").trim();
            if (user == null || text.isEmpty()) {
                return status(user == null ? "Please log in again" : "The note is empty");
            }
            String memberID = user.getString("memberID");
            String today = LocalDate.now().format(APP_DATE);
            if (request.get("noteID").equals("-99")) {
                int farmPropID = toInt(request.get("farmPropID"));
                String propID = request.get("propID");
                JSONObject[] found = farmPropID == 0 ? null : farmProp(memberID, String.valueOf(farmPropID));
                if (found != null) {
                    propID = found[1].getString("propID");
                } else if (farmPropID != 0 || property(propID) == null) {
                    return status("Property not found");
                }
                DB.getJSONArray("farmNotes").put(new JSONObject()
                        .put("noteID", nextId("farmNotes", "noteID", 0)).put("memberID", memberID)
                        .put("farmPropID", farmPropID).put("propID", propID)
                        .put("dateEdited", today).put("noteText", text));
                return status("Success");
            }
            JSONObject note = find("farmNotes", "noteID", request.get("noteID"));
            if (note == null || !note.getString("memberID").equals(memberID)) {
                return status("Note not found");
            }
            note.put("noteText", text).put("dateEdited", today);
            return status("Success");
        });

        route("/mobilefarmsharefarm.asp", request -> {
            JSONObject farm = farm(request.get("smid"), request.get("fid"));
            if (farm == null) {
                return status("Failure").put("ActionPerformed", "The farm was not found.");
            }
            JSONObject to = find("users", "email", request.get("memail").trim());
            if (to == null) {
                return status("Failure").put("ActionPerformed",
                        "No member was found with the e-mail " + request.get("memail").trim() + ".");
            }
            JSONObject copy = new JSONObject(farm.toString())
                    .put("farmID", nextId("farms", "farmID", 100)).put("memberID", to.getString("memberID"))
                    .put("lastedited", LocalDate.now().format(APP_DATE)).put("emailNotification", "False");
            JSONArray props = copy.getJSONArray("props");
            int first = nextFarmPropId();
            for (int i = 0; i < props.length(); i++) {
                props.getJSONObject(i).put("farmPropID", first + i);
            }
            DB.getJSONArray("farms").put(copy);
            return status("Success").put("ActionPerformed",
                    "The farm " + farm.getString("farmname") + " was shared with " + to.getString("agName") + ".");
        });

        route("/mobilefarmexportcd.asp", request -> {
            JSONObject farm = farm(request.get("mid"), request.get("fid"));
            if (farm == null) {
                return "Farm not found";
            }
            StringBuilder csv = new StringBuilder("Address,City,State,Zip,Owner,APN,Status,Score\n");
            JSONArray props = farm.getJSONArray("props");
            for (int i = 0; i < props.length(); i++) {
                JSONObject row = farmProperty(props.getJSONObject(i));
                for (String key : new String[] {"propaddress", "pcity", "pstate", "pzip", "powner", "papn", "leadstatus"}) {
                    csv.append('"').append(row.getString(key).replace("\"", "\"\"")).append("\",");
                }
                csv.append(row.getString("leadscore")).append('\n');
            }
            return csv.toString();
        });
    }

    /** The user with this member ID, or null. */
    static JSONObject member(String memberID) {
        return memberID.isEmpty() ? null : find("users", "memberID", memberID);
    }

    static JSONObject property(String propID) {
        return find("properties", "propID", propID);
    }

    static List<JSONObject> farmsOf(JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray farms = DB.getJSONArray("farms");
        for (int i = 0; i < farms.length(); i++) {
            if (farms.getJSONObject(i).getString("memberID").equals(user.getString("memberID"))) {
                list.add(farms.getJSONObject(i));
            }
        }
        return list;
    }

    /** The member's farm with this ID, or null. */
    static JSONObject farm(String memberID, String farmID) {
        JSONObject user = member(memberID);
        if (user == null) {
            return null;
        }
        for (JSONObject farm : farmsOf(user)) {
            if (String.valueOf(farm.getInt("farmID")).equals(farmID.trim())) {
                return farm;
            }
        }
        return null;
    }

    /** The member's farm and its farm property with this ID, or null. */
    static JSONObject[] farmProp(String memberID, String farmPropID) {
        JSONObject user = member(memberID);
        if (user == null) {
            return null;
        }
        for (JSONObject farm : farmsOf(user)) {
            JSONArray props = farm.getJSONArray("props");
            for (int i = 0; i < props.length(); i++) {
                if (String.valueOf(props.getJSONObject(i).getInt("farmPropID")).equals(farmPropID.trim())) {
                    return new JSONObject[] {farm, props.getJSONObject(i)};
                }
            }
        }
        return null;
    }

    static JSONObject credits(JSONObject user) {
        JSONObject credits = find("farmCredits", "memberID", user.getString("memberID"));
        if (credits == null) {
            credits = new JSONObject().put("memberID", user.getString("memberID")).put("prolim", 0).put("procur", 0);
            DB.getJSONArray("farmCredits").put(credits);
        }
        return credits;
    }

    static int nextId(String array, String key, int floor) {
        int max = floor;
        JSONArray items = DB.getJSONArray(array);
        for (int i = 0; i < items.length(); i++) {
            max = Math.max(max, items.getJSONObject(i).getInt(key));
        }
        return max + 1;
    }

    static int nextFarmPropId() {
        int max = 7000;
        JSONArray farms = DB.getJSONArray("farms");
        for (int i = 0; i < farms.length(); i++) {
            JSONArray props = farms.getJSONObject(i).getJSONArray("props");
            for (int j = 0; j < props.length(); j++) {
                max = Math.max(max, props.getJSONObject(j).getInt("farmPropID"));
            }
        }
        return max + 1;
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The properties inside any of the posted shapes (the app's Polygons XML), in data order. */
    static List<JSONObject> inside(String polygons) {
        List<List<double[]>> shapes = new ArrayList<>();
        Matcher shape = SHAPE.matcher(polygons);
        while (shape.find()) {
            List<double[]> ring = new ArrayList<>();
            Matcher point = POINT.matcher(shape.group(1));
            while (point.find()) {
                ring.add(new double[] {Double.parseDouble(point.group(2)), Double.parseDouble(point.group(1))});
            }
            if (ring.size() >= 3) {
                shapes.add(ring);
            }
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray props = DB.getJSONArray("properties");
        for (int i = 0; i < props.length(); i++) {
            JSONObject p = props.getJSONObject(i);
            for (List<double[]> ring : shapes) {
                if (contains(ring, p.getDouble("longitude"), p.getDouble("latitude"))) {
                    found.add(p);
                    break;
                }
            }
        }
        return found;
    }

    /** Even-odd ray test of (x, y) against the ring. */
    static boolean contains(List<double[]> ring, double x, double y) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double[] a = ring.get(i);
            double[] b = ring.get(j);
            if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0]) {
                in = !in;
            }
        }
        return in;
    }

    /** The properties inside the posted shapes that pass the posted filters (empty ones do not narrow). */
    static List<JSONObject> matching(StandInServer.Request request) {
        List<JSONObject> found = new ArrayList<>();
        String owner = request.get("filterOwnerOcc");
        String types = request.get("filterPropType");
        LocalDate from = parseAppDate(request.get("filterTransDateStart"));
        LocalDate to = parseAppDate(request.get("filterTransDateEnd"));
        for (JSONObject p : inside(request.get("Polygons"))) {
            if (owner.equalsIgnoreCase("Yes") && !p.optString("ownerOcc").equalsIgnoreCase("Y")
                    || owner.equalsIgnoreCase("No") && p.optString("ownerOcc").equalsIgnoreCase("Y")) {
                continue;
            }
            if (!types.isEmpty() && !List.of(types.split(",")).contains(code(p.optString("useCode"))[1])) {
                continue;
            }
            LocalDate sold = p.optString("saleDate").isEmpty() ? null : LocalDate.parse(p.getString("saleDate"));
            if ((from != null || to != null) && (sold == null || from != null && sold.isBefore(from)
                    || to != null && sold.isAfter(to))) {
                continue;
            }
            if (!within(p.optDouble("bedrooms", 0), request.get("filterBedMin"), request.get("filterBedMax"))
                    || !within(p.optDouble("sqft", 0), request.get("filterSQFTMin"), request.get("filterSQFTMax"))) {
                continue;
            }
            found.add(p);
        }
        return found;
    }

    private static boolean within(double value, String min, String max) {
        try {
            if (!min.trim().isEmpty() && value < Double.parseDouble(min.trim())) {
                return false;
            }
            return max.trim().isEmpty() || value <= Double.parseDouble(max.trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }

    static String[] code(String useCode) {
        for (String[] row : USE_CODES) {
            if (row[0].equalsIgnoreCase(useCode)) {
                return row;
            }
        }
        return new String[] {useCode, "", useCode};
    }

    static LocalDate parseAppDate(String text) {
        try {
            return text.trim().isEmpty() ? null : LocalDate.parse(text.trim(), APP_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String appDate(String isoDate) {
        return isoDate.isEmpty() ? "" : LocalDate.parse(isoDate).format(APP_DATE);
    }

    static int soldWithin(List<JSONObject> props, int years) {
        LocalDate since = LocalDate.now().minusYears(years);
        int sold = 0;
        for (JSONObject p : props) {
            if (!p.optString("saleDate").isEmpty() && LocalDate.parse(p.getString("saleDate")).isAfter(since)) {
                sold++;
            }
        }
        return sold;
    }

    static int ownerOccupied(List<JSONObject> props) {
        int count = 0;
        for (JSONObject p : props) {
            if (p.optString("ownerOcc").equalsIgnoreCase("Y")) {
                count++;
            }
        }
        return count;
    }

    /** The farm's rates as the dashboard reads them ("" for a farm with no properties). */
    static JSONObject rates(JSONObject farm) {
        List<JSONObject> props = new ArrayList<>();
        JSONArray items = farm.getJSONArray("props");
        for (int i = 0; i < items.length(); i++) {
            JSONObject p = property(items.getJSONObject(i).getString("propID"));
            if (p != null) {
                props.add(p);
            }
        }
        if (props.isEmpty()) {
            return status("Success").put("TotalProperties", "");
        }
        double price = 0;
        long years = 0;
        int sales = 0;
        for (JSONObject p : props) {
            if (!p.optString("saleDate").isEmpty()) {
                price += p.optDouble("salePrice", 0);
                years += ChronoUnit.YEARS.between(LocalDate.parse(p.getString("saleDate")), LocalDate.now());
                sales++;
            }
        }
        return status("Success").put("TotalProperties", props.size())
                .put("OwnerOccupancy", ownerOccupied(props)).put("SoldInLastYear", soldWithin(props, 1))
                .put("averageSalesPrice", sales == 0 ? 0 : Math.round(price / sales))
                .put("averageYearsOwned", sales == 0 ? 0 : Math.round((double) years / sales));
    }

    /** One farm property with every key the farm list, map and focus screens read. */
    static JSONObject farmProperty(JSONObject fp) {
        JSONObject p = property(fp.getString("propID"));
        int notes = 0;
        JSONArray all = DB.getJSONArray("farmNotes");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("farmPropID") == fp.getInt("farmPropID")) {
                notes++;
            }
        }
        DecimalFormat number = new DecimalFormat("0.##");
        return new JSONObject().put("farmPropID", String.valueOf(fp.getInt("farmPropID")))
                .put("propaddress", p.getString("address")).put("propaddress2", "")
                .put("pcity", p.getString("city")).put("pstate", p.getString("state")).put("pzip", p.getString("zip"))
                .put("powner", p.getString("owner")).put("papn", p.getString("apn"))
                .put("salesprice", p.has("salePrice") ? String.valueOf(p.getLong("salePrice")) : "")
                .put("saledate", appDate(p.optString("saleDate")))
                .put("pbr", number.format(p.getDouble("bedrooms"))).put("pba", number.format(p.getDouble("bathrooms")))
                .put("psqft", String.valueOf(p.getInt("sqft")))
                .put("leadscore", String.valueOf(fp.getInt("leadscore"))).put("leadstatus", fp.getString("leadstatus"))
                .put("notetotal", String.valueOf(notes)).put("ownerocc", p.optString("ownerOcc"))
                .put("latitude", String.valueOf(p.getDouble("latitude")))
                .put("longitude", String.valueOf(p.getDouble("longitude")))
                .put("lastrefresh", fp.optString("lastrefresh"))
                .put("lotarea", String.valueOf(p.opt("lotArea"))).put("lotareaunit", p.optString("lotUnit"))
                .put("numofstory", String.valueOf(p.opt("stories")))
                .put("pool", p.optString("pool").equalsIgnoreCase("Y") ? "Y" : "")
                .put("usecode", code(p.optString("useCode"))[2])
                .put("yearbuilt", String.valueOf(p.opt("yearBuilt")));
    }

    /** The order the sort parameter names; address ascending when it names none. */
    static Comparator<JSONObject> order(String sort) {
        Comparator<JSONObject> address = Comparator
                .comparing((JSONObject r) -> r.getString("propaddress").replaceFirst("^[0-9]+\\s*", ""))
                .thenComparingInt(r -> toInt(r.getString("propaddress").replaceFirst("\\s.*", "")));
        switch (sort.toLowerCase(Locale.US)) {
            case "addressd":
                return address.reversed();
            case "leadscore":
                return Comparator.comparingInt((JSONObject r) -> -toInt(r.getString("leadscore"))).thenComparing(address);
            case "leadstatus":
                return Comparator.comparing((JSONObject r) -> r.getString("leadstatus")).thenComparing(address);
            case "notes":
                return Comparator.comparingInt((JSONObject r) -> -toInt(r.getString("notetotal"))).thenComparing(address);
            case "spsqft":
                return Comparator.comparingDouble((JSONObject r) -> -pricePerSqft(r)).thenComparing(address);
            case "likelytosell":
                return Comparator.comparing((JSONObject r) -> r.getString("saledate").isEmpty() ? LocalDate.MIN
                        : LocalDate.parse(r.getString("saledate"), APP_DATE)).thenComparing(address);
            default:
                return address;
        }
    }

    private static double pricePerSqft(JSONObject row) {
        int sqft = toInt(row.getString("psqft"));
        return sqft == 0 || row.getString("salesprice").isEmpty() ? 0 : Double.parseDouble(row.getString("salesprice")) / sqft;
    }
}
