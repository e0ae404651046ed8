/* Stand-in back end (see StandInServer): news, documents, contacts, settings and calculators. */
package standin;

import org.json.JSONObject;

import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class Info {

    static void register() {
    }
}
