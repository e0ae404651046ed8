/*
 * Stand-in for the app's back end: the HTTPS servers behind every host name the app's URLs use are not
 * available here. This one program answers all of them on 127.0.0.1:443 (stubs/hosts points the names
 * here; its certificate, made by scripts/prepare.sh, covers them). Requests are routed by path alone,
 * since the same path is called under several host names. Data lives in memory, seeded from the JSON
 * files in stubs/server/data/ (their top-level keys merged into one object).
 *
 * Usage: java -cp target/server-classes:target/server-lib/* standin.StandInServer [port] [dataDir] [keystore]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One path's handler: answers a JSONObject (sent as JSON) or a String (sent as it is). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A request as the app sends it: query parameters, and a JSON body when there is one. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final String body;
        public final JSONObject json;

        Request(String method, String path, String rawQuery, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(key), decode(value));
                }
            }
            String trimmed = body.trim();
            this.json = trimmed.startsWith("{") ? new JSONObject(trimmed) : new JSONObject();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** A value from the JSON body or, failing that, the query string; "" when absent. */
        public String get(String key) {
            if (json.has(key) && !json.isNull(key)) {
                return String.valueOf(json.get(key));
            }
            String value = query.get(key);
            return value == null ? "" : value;
        }
    }

    static final Map<String, Route> ROUTES = new HashMap<>();
    /** All data, the data files' top-level keys merged; handlers run one at a time under its lock. */
    public static final JSONObject DB = new JSONObject();

    public static void route(String path, Route handler) {
        ROUTES.put(path.toLowerCase(), handler);
    }

    public static JSONObject status(String status) {
        return new JSONObject().put("Status", status);
    }

    /** The first object of the named array whose key holds the value (compared as text), or null. */
    public static JSONObject find(String array, String key, Object value) {
        JSONArray items = DB.optJSONArray(array);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (String.valueOf(value).equalsIgnoreCase(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        String keyStore = args.length > 2 ? args[2] : "target/keys/server.p12";

        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files) {
            JSONObject part = new JSONObject(Files.readString(file.toPath()));
            for (String key : part.keySet()) {
                DB.put(key, part.get(key));
            }
        }
        Accounts.register();
        Info.register();
        Properties.register();
        Farms.register();
        FarmFocus.register();
        LiveMap.register();
        NetAdvantage.register();

        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", StandInServer::serve);
        server.start();
        System.out.println("stand-in server listening on 127.0.0.1:" + port);
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().toLowerCase();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Route route = ROUTES.get(path);
            int code = 200;
            Object answer;
            if (route == null) {
                code = 404;
                answer = status("Unknown path " + path);
            } else {
                try {
                    Request request = new Request(exchange.getRequestMethod(), path,
                            exchange.getRequestURI().getRawQuery(), body);
                    synchronized (DB) {
                        answer = route.handle(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 500;
                    answer = status("Error: " + e);
                }
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
            byte[] out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    answer instanceof JSONObject ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }
}
