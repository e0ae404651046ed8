/* Stand-in back end (see StandInServer): neighbourhood polygons of the live map. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

import static standin.StandInServer.DB;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class LiveMap {

    static void register() {
        // LiveMapFragment.onCameraIdle: the camera's bounds; answers the polygons (livePolygons of the
        // data) that meet them, each the Base64 of the JSON object the fragment reads.
        route("/mobilegetpolymapsenc.asp", request -> {
            double ylow = Double.parseDouble(request.get("ylow"));
            double yhigh = Double.parseDouble(request.get("yhigh"));
            double xlow = Double.parseDouble(request.get("xlow"));
            double xhigh = Double.parseDouble(request.get("xhigh"));
            JSONArray found = new JSONArray();
            JSONArray polygons = DB.getJSONArray("livePolygons");
            for (int i = 0; i < polygons.length(); i++) {
                JSONObject polygon = polygons.getJSONObject(i);
                JSONArray points = polygon.getJSONArray("points");
                double minY = 90, maxY = -90, minX = 180, maxX = -180;
                for (int j = 0; j < points.length(); j++) {
                    double y = points.getJSONArray(j).getDouble(0);
                    double x = points.getJSONArray(j).getDouble(1);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
                if (maxY >= ylow && minY <= yhigh && maxX >= xlow && minX <= xhigh) {
                    String text = describe(polygon, points).toString();
                    found.put(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
                }
            }
            return status("Success").put("polygons", found);
        });
    }

    /** The fifteen keys LiveMapFragment reads, the totals and rates from the properties inside. */
    private static JSONObject describe(JSONObject polygon, JSONArray points) {
        StringBuilder shape = new StringBuilder("<Shape><Points>");
        double sumY = 0, sumX = 0;
        for (int j = 0; j < points.length(); j++) {
            double y = points.getJSONArray(j).getDouble(0);
            double x = points.getJSONArray(j).getDouble(1);
            shape.append("<Point><Latitude>").append(y).append("</Latitude><Longitude>").append(x)
                    .append("</Longitude></Point>");
            sumY += y;
            sumX += x;
        }
        shape.append("</Points></Shape>");

        int total = 0, ownerOcc = 0, sold = 0;
        LocalDate yearAgo = LocalDate.now().minusYears(1);
        JSONArray properties = DB.getJSONArray("properties");
        for (int i = 0; i < properties.length(); i++) {
            JSONObject property = properties.getJSONObject(i);
            if (inside(points, property.getDouble("latitude"), property.getDouble("longitude"))) {
                total++;
                if ("Y".equals(property.optString("ownerOcc"))) {
                    ownerOcc++;
                }
                String saleDate = property.optString("saleDate");
                if (!saleDate.isEmpty() && LocalDate.parse(saleDate).isAfter(yearAgo)) {
                    sold++;
                }
            }
        }

        JSONObject out = new JSONObject();
        for (String key : new String[] {"polyname", "color", "subdivisionname", "tractname", "neighborhood",
                "lastdateupdate", "zipcode", "polytype"}) {
            out.put(key, polygon.getString(key));
        }
        out.put("polyID", String.valueOf(polygon.getInt("polyID")));
        out.put("shape", shape.toString());
        // "-" when no property of the data lies inside: the fragment then shows no rates.
        out.put("totalproperties", total == 0 ? "-" : String.valueOf(total));
        out.put("ownerOccRate", total == 0 ? "-" : Math.round(100.0 * ownerOcc / total) + "%");
        out.put("turnoverRate", total == 0 ? "-" : Math.round(100.0 * sold / total) + "%");
        out.put("latitude", String.valueOf(sumY / points.length()));
        out.put("longitude", String.valueOf(sumX / points.length()));
        return out;
    }

    /** Even-odd ray test of a point against the polygon's [latitude, longitude] vertices. */
    static boolean inside(JSONArray points, double y, double x) {
        boolean in = false;
        for (int i = 0, j = points.length() - 1; i < points.length(); j = i++) {
            double yi = points.getJSONArray(i).getDouble(0), xi = points.getJSONArray(i).getDouble(1);
            double yj = points.getJSONArray(j).getDouble(0), xj = points.getJSONArray(j).getDouble(1);
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }
}
