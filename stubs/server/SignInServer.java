// Stand-in for the sign-in server (web authorize page, token exchange, account profile), which
// cannot be had here: plain HTTP on loopback, accounts in memory. Tokens are JWT-shaped, signed
// with this stand-in's own key, with "sub" = "<provider>|<account id>".
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves three HTTP routes: an authorize page that signs a user in by the typed name and remembers
 * them by a session cookie, a token exchange that reads the "sub" claim of a posted id token when
 * it has three dot-separated parts, and a profile lookup. Both sign-in routes go through tokens,
 * which finds or creates the account id for the provider and provider user id, then returns an
 * HMAC-SHA256-signed bearer token. Profile answers only when claims recomputes that signature and
 * the account id in the path equals the part of "sub" after the bar; otherwise it returns 401.
 */
public class SignInServer {
    static final Gson GSON = new Gson();
    private static final byte[] KEY = "sign-in stand-in key".getBytes(StandardCharsets.UTF_8);

    /** "<provider>|<provider's user id>" to account id. */
    private final Map<String, String> accounts = new HashMap<>();
    /** Session cookie to the provider's user id signed in with it. */
    private final Map<String, String> sessions = new HashMap<>();

    /** Args: [port], default 8081. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port) throws IOException {
        SignInServer s = new SignInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/oauth2/authorize", s::authorize);
        server.createContext("/v1/oauth2/exchange/token", s::exchange);
        server.createContext("/v1/users/", SignInServer::profile);
        server.start();
        return server;
    }

    /**
     * Without a session: a page that asks for the user name and sends it back with the query. With
     * a name or a session: redirects to redirect_uri?data=<token JSON>, as the app parses it.
     */
    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String user = cookie == null ? null : sessions.get(cookie);
        if (user == null && (user = query.remove("login")) != null && !user.isEmpty()) {
            String session = "session=" + UUID.randomUUID();
            sessions.put(session, user);
            ex.getResponseHeaders().add("Set-Cookie", session + "; Path=/");
        } else if (user == null || user.isEmpty()) {
            StringBuilder page = new StringBuilder("<html><body><form method=\"get\">");
            for (Map.Entry<String, String> e : query.entrySet()) {
                page.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"")
                        .append(e.getValue().replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
            }
            page.append("User name <input name=\"login\"><button>Sign in</button></form></body></html>");
            send(ex, 200, "text/html", page.toString());
            return;
        }
        JsonObject data = tokens(query.get("connection"), user);
        data.addProperty("state", query.get("state"));
        ex.getResponseHeaders().add("Location", query.get("redirect_uri") + "?data=" + data);
        send(ex, 302, "text/plain", "");
    }

    /** Exchanges another provider's id token (its "sub" when it is JWT-shaped) for this server's tokens. */
    private void exchange(HttpExchange ex) throws IOException {
        JsonObject req = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String idToken = req == null || !req.has("idToken") ? "" : req.get("idToken").getAsString();
        if (idToken.isEmpty() || !req.has("connection")) {
            send(ex, 400, "application/json", status("40000", "idToken and connection are required").toString());
            return;
        }
        String user = idToken;
        String[] parts = idToken.split("\\.");
        if (parts.length == 3) {
            JsonObject claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
            user = claims.has("sub") ? claims.get("sub").getAsString() : user;
        }
        JsonObject out = tokens(req.get("connection").getAsString(), user);
        out.addProperty("refresh_token", UUID.randomUUID().toString());
        send(ex, 200, "application/json", out.toString());
    }

    /** The account's tokens; the account is made on its first sign-in. */
    private JsonObject tokens(String provider, String providerUserId) {
        String id = accounts.get(provider + "|" + providerUserId);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            accounts.put(provider + "|" + providerUserId, id);
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "sign-in stand-in");
        claims.addProperty("sub", provider + "|" + id);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 86400);
        JsonObject context = new JsonObject();
        context.addProperty("identity", providerUserId);
        claims.add("context", context);
        String signed = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject out = new JsonObject();
        out.addProperty("access_token", signed + "." + base64(sign(signed)));
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", 86400);
        return out;
    }

    /** GET /v1/users/{userId}/profile, for the holder of a token of that account only. */
    static void profile(HttpExchange ex) throws IOException {
        JsonObject claims = claims(ex);
        String[] path = ex.getRequestURI().getPath().split("/");
        String[] sub = claims == null ? new String[2] : claims.get("sub").getAsString().split("\\|", 2);
        if (path.length != 5 || !path[3].equals(sub[1])) {
            send(ex, 401, "application/json", status("40100", "not signed in as this user").toString());
            return;
        }
        JsonObject identity = new JsonObject();
        identity.addProperty("userId", claims.getAsJsonObject("context").get("identity").getAsString());
        identity.addProperty("isSocial", true);
        identity.addProperty("provider", sub[0]);
        JsonArray identities = new JsonArray();
        identities.add(identity);
        JsonObject data = new JsonObject();
        data.addProperty("userId", sub[1]);
        data.add("name", identity.get("userId"));
        data.add("identities", identities);
        JsonObject out = status("0", "ok");
        out.add("data", data);
        send(ex, 200, "application/json", out.toString());
    }

    /** The claims of the request's bearer token if this server signed it, else null. */
    static JsonObject claims(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] parts = auth == null ? new String[0] : auth.replaceFirst("^Bearer ", "").split("\\.");
        if (parts.length != 3 || !parts[2].equals(base64(sign(parts[0] + "." + parts[1])))) {
            return null;
        }
        return GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
    }

    static JsonObject status(String code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("status", status);
        return out;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
