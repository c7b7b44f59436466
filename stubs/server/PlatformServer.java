// Stand-in for the platform server (the micro-coding service: users, subjects, shared programs and
// their files), which cannot be had here: plain HTTP on loopback, everything in memory. Callers are
// known by the sign-in stand-in's bearer tokens; it also answers the profile as the sign-in server does.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {
    /** The app's own key, sent as the subject of the platform's program list: every public program. */
    static final String APP_KEY = "5a262b45f790bab9f1c35ce4";

    static class Subject {
        String subjectId = newId(), title, desc;

        Subject(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }
    }

    static class Item {
        String microCodingId = newId(), userId, name, title, type, subjectId, codePackage, screenshot1File;
        String updatedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        long viewCount;
        transient byte[] code, screenshot;
    }

    private final List<Subject> subjects = new ArrayList<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();

    /** Args: [port], default 8082. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the subjects seeded. */
    public static HttpServer start(int port) throws IOException {
        PlatformServer s = new PlatformServer();
        s.subjects.add(new Subject("Dance", "Moves to music"));
        s.subjects.add(new Subject("Stories", "Tell a story with lights and speech"));
        s.subjects.add(new Subject("Games", "Play with the robot"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/microCodings/", s::service);
        server.createContext("/v1/files/", s::file);
        server.createContext("/v1/users/", SignInServer::profile);
        server.start();
        return server;
    }

    private void service(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/v1/microCodings/".length()).split("/");
        String method = ex.getRequestMethod();
        Map<String, String> query = SignInServer.query(ex.getRequestURI().getRawQuery());
        JsonObject claims = SignInServer.claims(ex);
        String me = claims == null ? null : claims.get("sub").getAsString().split("\\|", 2)[1];
        Item item = path.length == 2 ? items.get(path[1]) : null;
        if (path[0].equals("subject")) {
            payload(ex, SignInServer.GSON.toJsonTree(subjects));
        } else if (path.length == 1 && path[0].equals("items")) {
            String subject = query.get("subjectId");
            List<Item> list = new ArrayList<>();
            for (Item i : items.values()) {
                if (i.type.equals("public") && (subject == null || subject.equals(APP_KEY) || subject.equals(i.subjectId))) {
                    list.add(0, i);
                }
            }
            payload(ex, SignInServer.GSON.toJsonTree(list));
        } else if (path.length == 2 && path[0].equals("items")) {
            if (item == null || !item.userId.equals(me) && !(method.equals("GET") && item.type.equals("public"))) {
                error(ex, item == null ? 404 : 403, item == null ? "40400" : "40300", "no such program of yours");
            } else if (method.equals("DELETE")) {
                items.remove(item.microCodingId);
                SignInServer.send(ex, 200, "application/json", SignInServer.status("0", "deleted").toString());
            } else {
                item.viewCount++;
                payload(ex, SignInServer.GSON.toJsonTree(item));
            }
        } else if (me == null) {
            error(ex, 401, "40100", "sign in first");
        } else if (path[0].equals("user")) {
            user(ex, method, me);
        } else if (!path[0].equals(me)) {
            error(ex, 403, "40300", "not your programs");
        } else if (path.length == 2 && path[1].equals("items")) {
            List<Item> list = new ArrayList<>();
            for (Item i : items.values()) {
                if (i.userId.equals(me)) {
                    list.add(0, i);
                }
            }
            payload(ex, SignInServer.GSON.toJsonTree(list));
        } else if (path.length == 2 && path[1].equals("item") && method.equals("POST")) {
            upload(ex, me);
        } else {
            error(ex, 404, "40400", "no such item");
        }
    }

    /** GET: the user or null; POST: creates, refused with 50304 when the user exists; PUT: saves. */
    private void user(HttpExchange ex, String method, String me) throws IOException {
        JsonObject user = users.get(me);
        if (method.equals("GET")) {
            payload(ex, user == null ? JsonNull.INSTANCE : user);
            return;
        }
        if (method.equals("POST") && user != null) {
            error(ex, 409, "50304", "user exists");
            return;
        }
        user = user == null ? new JsonObject() : user;
        user.addProperty("userId", me);
        Map<String, byte[]> parts = parts(ex);
        for (String key : new String[]{"name", "gender", "birthday"}) {
            if (parts.containsKey(key)) {
                user.addProperty(key, new String(parts.get(key), StandardCharsets.UTF_8));
            }
        }
        users.put(me, user);
        payload(ex, user);
    }

    /** Creates an item of the caller from the multipart upload, its files served back by URL. */
    private void upload(HttpExchange ex, String me) throws IOException {
        Map<String, byte[]> parts = parts(ex);
        Item item = new Item();
        item.userId = me;
        item.name = text(parts, "editor");
        item.title = text(parts, "title");
        item.type = text(parts, "type");
        item.subjectId = text(parts, "subjectId");
        item.code = parts.get("codePackage");
        item.screenshot = parts.get("screenshot1File");
        if (item.code == null || item.title == null || !"public".equals(item.type) && !"private".equals(item.type)) {
            error(ex, 400, "40000", "codePackage, title and type public or private are required");
            return;
        }
        String files = "http://" + ex.getRequestHeaders().getFirst("Host") + "/v1/files/" + item.microCodingId;
        item.codePackage = files + "/code";
        item.screenshot1File = item.screenshot == null || item.screenshot.length == 0 ? null : files + "/screenshot";
        items.put(item.microCodingId, item);
        payload(ex, SignInServer.GSON.toJsonTree(item));
    }

    /** GET /v1/files/{itemId}/code or /screenshot: the stored bytes. */
    private void file(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        Item item = path.length == 5 ? items.get(path[3]) : null;
        byte[] bytes = item == null ? null : path[4].equals("code") ? item.code : path[4].equals("screenshot") ? item.screenshot : null;
        if (bytes == null) {
            error(ex, 404, "40400", "no such file");
            return;
        }
        SignInServer.send(ex, 200, path[4].equals("code") ? "application/octet-stream" : "image/png", bytes);
    }

    private static void payload(HttpExchange ex, JsonElement payload) throws IOException {
        JsonObject data = new JsonObject();
        data.add("payload", payload);
        JsonObject out = SignInServer.status("0", "ok");
        out.add("data", data);
        SignInServer.send(ex, 200, "application/json", out.toString());
    }

    private static void error(HttpExchange ex, int http, String code, String message) throws IOException {
        SignInServer.send(ex, http, "application/json", SignInServer.status(code, message).toString());
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : null;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
        Map<String, byte[]> parts = new HashMap<>();
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int next = text.indexOf("\r\n" + boundary, at + boundary.length());
            int start = text.indexOf("\r\n\r\n", at);
            if (next < 0 || start < 0 || start > next) {
                break;
            }
            Matcher m = name.matcher(text.substring(at, start));
            if (m.find()) {
                parts.put(m.group(1), text.substring(start + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next + 2;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
