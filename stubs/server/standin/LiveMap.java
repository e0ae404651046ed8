/* Stand-in back end (see StandInServer): neighbourhood polygons of the live map. */
package standin;

import org.json.JSONObject;

import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class LiveMap {

    static void register() {
    }
}
