/* Stand-in back end (see StandInServer): Net Advantage reports, fees, costs and quick net sheets. */
package standin;

import org.json.JSONObject;

import static standin.StandInServer.find;
import static standin.StandInServer.route;
import static standin.StandInServer.status;

class NetAdvantage {

    static void register() {
    }
}
