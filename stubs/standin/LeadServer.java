package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the lead server: the remote service that collects the lead form, mails the user a
 * validation link and tells whether the user followed it. It runs on this machine (JDK HTTP
 * server) at the app's setting lead_server_url (http://localhost:8765/lead/), keeps the users in
 * memory and sends no e-mail: the link it would mail is given by getValidationLink.
 * <p>
 * Protocol, under the base path:
 * <ul>
 * <li>POST users, form-encoded fields ("email" required; "redirect_url" optional): stores the
 * user, makes its validation link; 200 {"email": ..., "activated": ...}, 400 without an e-mail.</li>
 * <li>GET users?email=...: 200 the same JSON, 404 for an unknown e-mail.</li>
 * <li>GET validate?token=... (the validation link): activates the user, then redirects (302) to
 * its redirect_url, or answers 200 without one; 404 for an unknown token.</li>
 * </ul>
 * Start it with LeadServer.start(8765) (or java standin.LeadServer [port]); stop it with stop().
 */
public class LeadServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String BASE_PATH = "/lead/";

    private final HttpServer mServer;
    private final Map<String, Map<String, String>> mUsers = new HashMap<String, Map<String, String>>();
    private final Set<String> mActivated = new HashSet<String>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, String> mLinks = new HashMap<String, String>();

    private LeadServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext(BASE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static LeadServer start(int port) throws IOException {
        LeadServer server = new LeadServer(port);
        server.mServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The validation link last "mailed" to the user, or null.
     */
    public synchronized String getValidationLink(String email) {
        return mLinks.get(email);
    }

    /**
     * The fields last sent for the user, or null.
     */
    public synchronized Map<String, String> getUserFields(String email) {
        Map<String, String> fields = mUsers.get(email);
        return fields == null ? null : new LinkedHashMap<String, String>(fields);
    }

    private synchronized void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        String method = exchange.getRequestMethod();
        if ("users".equals(path) && "POST".equals(method)) {
            Map<String, String> fields = parseForm(readBody(exchange.getRequestBody()));
            String email = fields.get("email");
            if (email == null || !email.contains("@")) {
                respond(exchange, 400, "text/plain", "e-mail required");
                return;
            }
            mUsers.put(email, fields);
            String token = UUID.randomUUID().toString();
            mTokens.put(token, email);
            mLinks.put(email, "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE_PATH + "validate?token=" + token);
            respond(exchange, 200, "application/json", userJson(email));
        } else if ("users".equals(path) && "GET".equals(method)) {
            String email = parseForm(exchange.getRequestURI().getRawQuery()).get("email");
            if (email == null || !mUsers.containsKey(email)) {
                respond(exchange, 404, "text/plain", "unknown user");
            } else {
                respond(exchange, 200, "application/json", userJson(email));
            }
        } else if ("validate".equals(path) && "GET".equals(method)) {
            String email = mTokens.get(parseForm(exchange.getRequestURI().getRawQuery()).get("token"));
            if (email == null) {
                respond(exchange, 404, "text/plain", "unknown link");
                return;
            }
            mActivated.add(email);
            String redirect = mUsers.get(email).get("redirect_url");
            if (redirect != null) {
                exchange.getResponseHeaders().set("Location", redirect);
                exchange.sendResponseHeaders(302, -1);
            } else {
                respond(exchange, 200, "text/plain", "Account validated");
            }
        } else {
            respond(exchange, 404, "text/plain", "not found");
        }
    }

    private String userJson(String email) {
        return "{\"email\":\"" + email.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"activated\":" + mActivated.contains(email) + "}";
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
