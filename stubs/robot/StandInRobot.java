/*
 * Stand-in for the robot (a device) and for the internet relay that reaches it. It listens on
 * 127.0.0.1 only and speaks the protocol as com.braririo.lib.net speaks it: the relay's
 * login / get_contact_list / logout / pass_message envelopes, the Wi-Fi link's bare frames, the
 * "[msg]" / "[msg-ack]" message layer and the state_data / state_ack file frames. Every answer is
 * worked out from what the app sent.
 *
 * It also answers the app's Wi-Fi discovery probes (UDP). The app itself holds UDP port 7151, so on one
 * machine the robot takes another port and NetworkConfig.discoveryPort names it.
 *
 * Start: java robot.StandInRobot [relayPort=9900] [wifiPort=9999] [discoveryPort=7152] [miboId=robot1] [password=1234]
 */
package robot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StandInRobot {
    static final String HOME = "com.braririo.app.home";
    static final String CODING = "com.braririo.app.microcoding";
    static final String PRESENTER = "com.braririo.android.kiwigarden.microcoding.MicroCodingNewProgramPresenter";

    private final String miboId;
    private final String passwordHash;
    private final String robotId;
    private String foreground = HOME;
    private String admin = "";
    private final Set<String> users = new LinkedHashSet<>();
    private final Map<String, Incoming> incoming = new HashMap<>();
    private final List<Link> links = new ArrayList<>();
    private DatagramSocket probes;

    /** Every message the app sent (the JSON after "[msg]", or a file's description), in order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** Files the app transferred, by file name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public StandInRobot(String miboId, String password) {
        this.miboId = miboId;
        this.passwordHash = sha256(password);
        this.robotId = "0-" + miboId;
    }

    public static void main(String[] args) throws Exception {
        int relayPort = args.length > 0 ? Integer.parseInt(args[0]) : 9900;
        int wifiPort = args.length > 1 ? Integer.parseInt(args[1]) : 9999;
        int discoveryPort = args.length > 2 ? Integer.parseInt(args[2]) : 7152;
        StandInRobot robot = new StandInRobot(args.length > 3 ? args[3] : "robot1", args.length > 4 ? args[4] : "1234");
        robot.listen(relayPort, true);
        robot.listen(wifiPort, false);
        robot.answerProbes(discoveryPort);
        System.out.println("Stand-in robot on 127.0.0.1: relay port " + relayPort + ", Wi-Fi port " + wifiPort
                + ", discovery port " + discoveryPort);
    }

    /** Listens on 127.0.0.1:port as the relay (true) or as the robot's Wi-Fi link (false). */
    public void listen(int port, boolean relay) throws Exception {
        Link link = new Link(port, relay);
        link.setReuseAddr(true);
        link.start();
        if (!link.started.await(10, TimeUnit.SECONDS) || link.failure != null) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, link.failure);
        }
        links.add(link);
    }

    /** Answers each discovery probe on 127.0.0.1:port with a probe_ack to its sender. */
    public void answerProbes(int port) throws Exception {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        probes = socket;
        Thread thread = new Thread(() -> {
            JsonObject ack = new JsonObject();
            ack.addProperty("cmd", "probe_ack");
            ack.addProperty("peer_name", "StandInRobot");
            ack.addProperty("peer_serial", robotId);
            ack.addProperty("device_type", "robot");
            byte[] reply = ack.toString().getBytes(StandardCharsets.UTF_8);
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
                    socket.receive(packet);
                    JsonElement probe = parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    if ("probe".equals(str(probe.getAsJsonObject(), "cmd"))) {
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                }
            } catch (Exception closed) {
                // the socket was closed by stop()
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws Exception {
        for (Link link : links) {
            link.stop(1000); // stop() would wait without end for the socket thread
        }
        links.clear();
        if (probes != null) {
            probes.close();
        }
    }

    /** Answers one text of the message layer with the texts to send back (a test carries them over Bluetooth). */
    public synchronized List<String> answer(String text) {
        List<String> out = new ArrayList<>();
        if (!text.startsWith("[msg]")) {
            return out; // an ack of the robot's own message
        }
        String json = text.substring("[msg]".length());
        out.add("[msg-ack]" + json);
        messages.add(json);
        JsonObject content = parse(json).getAsJsonObject().getAsJsonObject("content");
        String sender = str(content, "sender");
        String task = str(content, "task");
        String action = str(content, "action");
        if ("GET_ROBOT_INFO".equals(task)) {
            String user = str(content, "requestUser");
            if (user != null) {
                users.add(user);
                admin = admin.isEmpty() ? user : admin;
            }
            JsonObject robot = new JsonObject();
            robot.addProperty("name", "StandInRobot");
            robot.addProperty("displayName", "Stand-in robot");
            robot.addProperty("id", robotId);
            robot.addProperty("ipAddress", "127.0.0.1");
            out.add(message(sender, "mibo_id", miboId, "robot", robot.toString(), "admin", admin, "unresolved_contacts", "[]"));
        } else if ("GET_FOREGROUND_APP_INFO".equals(task)) {
            out.add(message(sender, "package", foreground));
        } else if ("QUERY_CONTACT".equals(task)) {
            JsonArray contacts = new JsonArray();
            for (String user : users) {
                JsonObject contact = new JsonObject();
                contact.addProperty("faceId", contacts.size() + 1);
                contact.addProperty("nickName", user);
                contact.addProperty("isRecognized", true);
                contacts.add(contact);
            }
            out.add(message(sender, "contact_list", contacts.toString()));
        }
        if ("START".equals(action)) {
            foreground = CODING;
        } else if ("QUIT".equals(action)) {
            foreground = HOME;
        } else if ("PLAY".equals(action) || "PLAY_LEVEL".equals(action)) {
            JsonElement actions = actionsOf(str(content, "json"));
            for (String id : blockIds(actions, new ArrayList<String>())) {
                out.add(message(PRESENTER, "action", "HIGHLIGHT_BLOCK", "blockId", id, "isHighlight", true, "isAnswer", false));
                out.add(message(PRESENTER, "action", "HIGHLIGHT_BLOCK", "blockId", id, "isHighlight", false, "isAnswer", false));
            }
            if ("PLAY_LEVEL".equals(action)) {
                boolean passed = !actions.isJsonNull() && withoutIds(actions).equals(withoutIds(actionsOf(str(content, "answer"))));
                out.add(message(PRESENTER, "action", "IS_PASSED", "isPassed", passed));
            }
        } else if ("UPDATE".equals(action) && files.containsKey(str(content, "tempFileName"))) {
            files.put(str(content, "originFileName"), files.remove(str(content, "tempFileName")));
        } else if ("START_PLAYING_AUDIO".equals(action)) {
            boolean known = files.containsKey(String.valueOf(str(content, "fileName")));
            out.add(message(PRESENTER, "action", known ? "PREVIEW_PLAYING" : "PREVIEW_STOPPED"));
        } else if ("STOP_PLAYING_AUDIO".equals(action)) {
            out.add(message(PRESENTER, "action", "PREVIEW_STOPPED"));
        }
        return out;
    }

    /** Takes one file frame, [2-byte length][header][2-byte length][payload], and returns its ack. */
    synchronized String receiveFrame(byte[] frame) {
        int headerLength = ((frame[0] & 0xff) << 8) | (frame[1] & 0xff);
        JsonObject header = parse(new String(frame, 2, headerLength, StandardCharsets.UTF_8)).getAsJsonObject();
        int payloadLength = ((frame[2 + headerLength] & 0xff) << 8) | (frame[3 + headerLength] & 0xff);
        String sid = str(header, "sid");
        Incoming file = incoming.get(sid);
        if (file == null) {
            file = new Incoming(str(header, "desc"), str(header, "src"), header.has("size") ? header.get("size").getAsInt() : 0);
            incoming.put(sid, file);
        }
        file.data.write(frame, 4 + headerLength, payloadLength);
        if (file.data.size() >= file.size) {
            incoming.remove(sid);
            JsonObject content = parse(file.description).getAsJsonObject().getAsJsonObject("content");
            String name = str(content, "fileName");
            files.put(name != null ? name : file.source.substring(file.source.lastIndexOf('/') + 1), file.data.toByteArray());
            messages.add(file.description);
        }
        JsonObject ack = new JsonObject();
        ack.addProperty("cmd", "state_ack");
        ack.addProperty("sid", sid);
        ack.add("from", header.get("to"));
        ack.add("to", header.get("from"));
        return ack.toString();
    }

    private static String message(String target, Object... pairs) {
        JsonObject content = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Boolean) {
                content.addProperty((String) pairs[i], (Boolean) pairs[i + 1]);
            } else {
                content.addProperty((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        JsonArray targets = new JsonArray();
        targets.add(target);
        JsonObject json = new JsonObject();
        json.add("targets", targets);
        json.add("content", content);
        return "[msg]" + json;
    }

    private static JsonElement actionsOf(String program) {
        try {
            JsonElement json = parse(program);
            return json.isJsonObject() && json.getAsJsonObject().has("actions") ? json.getAsJsonObject().get("actions") : json;
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    private static List<String> blockIds(JsonElement json, List<String> ids) {
        if (json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                blockIds(item, ids);
            }
        } else if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
                if (member.getKey().equals("id") && member.getValue().isJsonPrimitive()) {
                    ids.add(member.getValue().getAsString());
                } else {
                    blockIds(member.getValue(), ids);
                }
            }
        }
        return ids;
    }

    private static JsonElement withoutIds(JsonElement json) {
        if (json.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : json.getAsJsonArray()) {
                copy.add(withoutIds(item));
            }
            return copy;
        } else if (json.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
                if (!member.getKey().equals("id")) {
                    copy.add(member.getKey(), withoutIds(member.getValue()));
                }
            }
            return copy;
        }
        return json;
    }

    private static JsonElement parse(String json) {
        if (json == null || json.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        return new JsonParser().parse(json);
    }

    private static String str(JsonObject json, String name) {
        JsonElement value = json == null ? null : json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Incoming {
        final String description;
        final String source;
        final int size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Incoming(String description, String source, int size) {
            this.description = description;
            this.source = source;
            this.size = size;
        }
    }

    /** One listening socket: the relay, whose clients log in with the robot's id and password, or the Wi-Fi link. */
    private class Link extends WebSocketServer {
        final boolean relay;
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Link(int port, boolean relay) {
            super(new InetSocketAddress("127.0.0.1", port));
            this.relay = relay;
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (!relay) {
                for (String reply : answer(text)) {
                    socket.send(reply);
                }
                return;
            }
            JsonObject command = parse(text).getAsJsonObject();
            JsonObject data = command.getAsJsonObject("data");
            switch (str(command, "cmd")) {
                case "login":
                    boolean accepted = miboId.equals(str(data, "miboId")) && passwordHash.equals(str(data, "password"));
                    if (accepted) {
                        socket.setAttachment(str(data, "clientId"));
                        synchronized (StandInRobot.this) {
                            users.add(str(data, "user"));
                        }
                    }
                    socket.send(contactList(socket, "login"));
                    break;
                case "get_contact_list":
                    socket.send(contactList(socket, "get_contact_list"));
                    break;
                case "logout":
                    socket.setAttachment(null);
                    break;
                case "pass_message":
                    if (socket.getAttachment() != null) {
                        for (String reply : answer(str(data, "msg"))) {
                            socket.send(pass(socket, reply));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteBuffer bytes) {
            byte[] frame = new byte[bytes.remaining()];
            bytes.get(frame);
            if (!relay) {
                socket.send(receiveFrame(frame));
            } else if (socket.getAttachment() != null) {
                socket.send(pass(socket, receiveFrame(frame)));
            }
        }

        /** The relay lists the robot to a client that logged in with its id and password, and no one else. */
        private String contactList(WebSocket socket, String cmd) {
            JsonArray list = new JsonArray();
            if (socket.getAttachment() != null) {
                list.add(robotId);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return envelope(cmd, data);
        }

        private String pass(WebSocket socket, String msg) {
            JsonObject data = new JsonObject();
            data.addProperty("from", robotId);
            data.addProperty("to", (String) socket.getAttachment());
            data.addProperty("msg", msg);
            return envelope("pass_message", data);
        }

        private String envelope(String cmd, JsonObject data) {
            JsonObject json = new JsonObject();
            json.addProperty("cmd", cmd);
            json.add("data", data);
            return json.toString();
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket socket, Exception ex) {
            if (socket == null) {
                failure = ex;
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
