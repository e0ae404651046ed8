/* Stand-in back end (see StandInServer): saved selections (farm focus) of a farm's houses. */
package standin;

import org.json.JSONObject;

import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class FarmFocus {

    static void register() {
    }
}
