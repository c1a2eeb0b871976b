/*
 * Stand-in sign-in server and Wi-Fi module web server: not the real services, a small HTTP server
 * on 127.0.0.1 that lets the SDK's account actions (com.evralix.gduclient.action) and Wi-Fi module
 * actions (com.evralix.gduclient.wifi) run on this machine. Users that register are kept in memory
 * only; each request prints one line (method, path, the form fields it got, the answer).
 *
 * Run:  java stubs/account/AccountServer.java <port> <wifiName> <wifiChannel>
 *   port         TCP port on 127.0.0.1 (0: any free port; the first line names the port taken)
 *   wifiName     body of GET /goform/Wifissid
 *   wifiChannel  body of GET /goform/WifiChannel
 *
 * Form POSTs, answered {"error": code, "data": ...}:
 *   /register_by_email  email, password, ...      -> a new access token; 3 if the email is taken
 *   /register_by_phone  phone, password, ...      -> a new access token; 3 if the phone is taken
 *   /login              email, password, ...      -> a new access token; 1 unknown email, 2 wrong password
 *   /check_email        email, lang               -> 0 if it can register, 3 if it is taken
 *   /get_verify_code    phone                     -> 0 (no message is sent, no code is checked); 3 if
 *                                                    the phone is taken
 *   /get_user_info      access_token              -> {"user": the registered fields but password};
 *                                                    4 for an unknown token
 * Any other path gets 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        AccountServer server = new AccountServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", exchange -> server.handle(exchange, args[1], args[2]));
        http.start();
        System.out.println("stand-in account server listening on 127.0.0.1:" + http.getAddress().getPort());
    }

    private void handle(HttpExchange exchange, String wifiName, String wifiChannel) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = answer(path, form, wifiName, wifiChannel);
            System.out.println(exchange.getRequestMethod() + " " + path + " " + form + " -> " + answer);
            byte[] body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            System.out.println("error " + e);
        }
    }

    private String answer(String path, Map<String, String> form, String wifiName, String wifiChannel) {
        String email = form.get("email");
        Map<String, String> user = email == null ? null : users.get(email);
        switch (path) {
            case "/goform/Wifissid":
                return wifiName;
            case "/goform/WifiChannel":
                return wifiChannel;
            case "/register_by_email":
            case "/register_by_phone":
                String key = path.equals("/register_by_email") ? email : form.get("phone");
                if (key == null || users.putIfAbsent(key, form) != null) return result(3, null);
                return result(0, token(form));
            case "/login":
                if (user == null) return result(1, null);
                if (!user.get("password").equals(form.get("password"))) return result(2, null);
                return result(0, token(user));
            case "/check_email":
                return result(user == null ? 0 : 3, null);
            case "/get_verify_code":
                return result(users.containsKey(String.valueOf(form.get("phone"))) ? 3 : 0, null);
            case "/get_user_info":
                Map<String, String> owner = tokens.get(String.valueOf(form.get("access_token")));
                if (owner == null) return "{\"error\":4,\"data\":{}}";
                Map<String, String> shown = new LinkedHashMap<>(owner);
                shown.remove("password");
                return "{\"error\":0,\"data\":{\"user\":" + json(shown) + "}}";
            default:
                return null;
        }
    }

    private String token(Map<String, String> user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private static String result(int error, String data) {
        return "{\"error\":" + error + (data == null ? "" : ",\"data\":" + quote(data)) + "}";
    }

    private static String json(Map<String, String> map) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return out.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
