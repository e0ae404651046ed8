/*
 * Stand-in back end (see StandInServer): saved selections (farm focus) of a farm's houses.
 *
 * Data (stubs/server/data/focuslive.json): "savedSelections" [{id, farmID, memberID, SelectionName,
 * dateedited, filters, farmPropIDs}]: a selection names farm properties of one of the member's farms
 * ("farms" of farms.json, whose props carry farmPropID and propID). A property's facts come from
 * "properties" (properties.json) by propID.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static standin.StandInServer.DB;
import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class FarmFocus {

    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    static void register() {
        // FarmFocusActivity: the farm's saved selections; a farm with none answers Reason.
        route("/mobileapi/mobilefarmgetsavedselection.asp", request -> {
            JSONObject farm = Farms.farm(request.get("id"), request.get("farmID"));
            if (farm == null) {
                return new JSONObject().put("Reason", "Farm not found").put("parentfarmname", "")
                        .put("parentfarmrecord", "0");
            }
            JSONArray list = new JSONArray();
            for (JSONObject selection : selectionsOf(farm)) {
                list.put(new JSONObject().put("id", String.valueOf(selection.getInt("id")))
                        .put("SelectionName", selection.getString("SelectionName"))
                        .put("counts", String.valueOf(properties(farm, selection).size()))
                        .put("dateedited", selection.getString("dateedited")));
            }
            JSONObject answer = new JSONObject().put("parentfarmname", farm.getString("farmname"))
                    .put("parentfarmrecord", String.valueOf(farm.getJSONArray("props").length()));
            return list.length() == 0 ? answer.put("Reason", "No saved selections") : answer.put("SavedSelections", list);
        });

        // CreateFarmFocusActivity.saveFocus: the name, the filters (fd) and arrPropID, the ids as
        // "[a, b]" text; only ids of the farm's properties are kept.
        route("/mobileapi/mobilefarmsavesavedselection.asp", request -> {
            JSONObject farm = Farms.farm(request.get("memberID"), request.get("farmID"));
            String name = request.get("SelectionName").trim();
            if (farm == null || name.isEmpty()) {
                return status(farm == null ? "Farm not found" : "Please enter a name");
            }
            JSONArray ids = new JSONArray();
            for (String id : request.get("arrPropID").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (farmProp(farm, id) != null) {
                    ids.put(Integer.parseInt(id));
                }
            }
            int next = 9000;
            JSONArray all = DB.getJSONArray("savedSelections");
            for (int i = 0; i < all.length(); i++) {
                next = Math.max(next, all.getJSONObject(i).getInt("id"));
            }
            JSONObject selection = new JSONObject().put("id", next + 1).put("farmID", farm.getInt("farmID"))
                    .put("memberID", farm.getString("memberID")).put("SelectionName", name)
                    .put("dateedited", LocalDate.now().format(APP_DATE))
                    .put("filters", request.json.optJSONObject("fd") == null ? new JSONObject() : request.json.getJSONObject("fd"))
                    .put("farmPropIDs", ids);
            all.put(selection);
            return status("Success").put("id", next + 1).put("counts", ids.length());
        });

        // FarmFocusActivity's long press; the answer must carry no Reason.
        route("/mobileapi/mobilefarmdeletesavedselection.asp", request -> {
            JSONArray all = DB.getJSONArray("savedSelections");
            for (int i = 0; i < all.length(); i++) {
                JSONObject selection = all.getJSONObject(i);
                if (String.valueOf(selection.getInt("id")).equals(request.get("ssid").trim())
                        && selection.getString("memberID").equals(request.get("id"))) {
                    all.remove(i);
                    return status("Success");
                }
            }
            return status("Saved selection not found");
        });

        // FarmFocusDashboardActivity: the counts its two rates are made of.
        route("/mobileapi/mobilefarmgetsavedselectiondetails.asp", request -> {
            JSONObject farm = Farms.farm(request.get("id"), request.get("fid"));
            JSONObject selection = selection(farm, request.get("ssid"));
            if (selection == null) {
                return status("Saved selection not found");
            }
            int ownerOcc = 0, sold = 0;
            LocalDate yearAgo = LocalDate.now().minusYears(1);
            List<JSONObject> props = properties(farm, selection);
            for (JSONObject fp : props) {
                JSONObject p = find("properties", "propID", fp.getString("propID"));
                ownerOcc += p.optString("ownerOcc").equalsIgnoreCase("Y") ? 1 : 0;
                sold += !p.optString("saleDate").isEmpty() && LocalDate.parse(p.getString("saleDate")).isAfter(yearAgo) ? 1 : 0;
            }
            return status("Success").put("TotalProperties", props.size()).put("OwnerOccupancy", ownerOcc)
                    .put("SoldInLastYear", sold);
        });

        // FarmListFragment and FarmMapFragment of a focus farm: the selection's properties.
        route("/mobileapi/mobilefarmgetsavedselectionproperties.asp", request -> {
            JSONObject farm = Farms.farm(request.get("id"), request.get("fid"));
            JSONObject selection = selection(farm, request.get("ssid"));
            if (selection == null) {
                return status("Saved selection not found").put("farmprops", new JSONArray());
            }
            JSONArray rows = new JSONArray();
            for (JSONObject fp : properties(farm, selection)) {
                rows.put(Farms.farmProperty(fp));
            }
            return status("Success").put("farmprops", rows);
        });
    }

    private static JSONObject farmProp(JSONObject farm, String farmPropID) {
        JSONArray props = farm.getJSONArray("props");
        for (int i = 0; i < props.length(); i++) {
            if (String.valueOf(props.getJSONObject(i).getInt("farmPropID")).equals(farmPropID.trim())) {
                return props.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> selectionsOf(JSONObject farm) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = DB.getJSONArray("savedSelections");
        for (int i = 0; i < all.length(); i++) {
            JSONObject selection = all.getJSONObject(i);
            if (selection.getInt("farmID") == farm.getInt("farmID")
                    && selection.getString("memberID").equals(farm.getString("memberID"))) {
                list.add(selection);
            }
        }
        return list;
    }

    /** The farm's selection with this ID, or null. */
    private static JSONObject selection(JSONObject farm, String ssid) {
        if (farm != null) {
            for (JSONObject selection : selectionsOf(farm)) {
                if (String.valueOf(selection.getInt("id")).equals(ssid.trim())) {
                    return selection;
                }
            }
        }
        return null;
    }

    /** The selection's farm properties still in the farm. */
    private static List<JSONObject> properties(JSONObject farm, JSONObject selection) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = selection.getJSONArray("farmPropIDs");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject fp = farmProp(farm, String.valueOf(ids.getInt(i)));
            if (fp != null) {
                list.add(fp);
            }
        }
        return list;
    }
}
