/* Stand-in back end (see StandInServer): property search, details, profiles, tax reports and title orders. */
package standin;

import org.json.JSONObject;

import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class Properties {

    static void register() {
    }
}
