/* Stand-in back end (see StandInServer): farms, their properties, notes, exports and shares. */
package standin;

import org.json.JSONObject;

import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class Farms {

    static void register() {
    }
}
