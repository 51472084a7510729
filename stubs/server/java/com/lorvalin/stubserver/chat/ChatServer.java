// Stand-in for the customer-service chat servers the com.mitenia module talks to, which cannot be had: plain JDK HTTP
// on 127.0.0.1 plus an MQTT broker (moquette) for the IM push. It serves the server list (serverlist), the agent
// lookup (t2d), the chat session (flashgo: login, keepalive, close), the visitor's messages (httpgo: send), uploads
// (file/imageupload.php), leave-messages (manage/queryservice.php) and the trail (trail/userinfo.php). A test plays
// the agent: agentOnline() puts an agent on a group, sendAsAgent() publishes a reply to the visitor's IM topic.
package com.lorvalin.stubserver.chat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer {
    /** A visitor's chat session with an agent; messages are what the visitor sent, as {msgtype, content, msgid}. */
    public static class Session {
        public final String customerid, settingid, csid, itemparam, clientid;
        public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();

        Session(Map<String, String> f) {
            customerid = f.get("customerid");
            settingid = f.get("settingid");
            csid = f.get("csid");
            itemparam = f.get("itemparam");
            clientid = UUID.randomUUID().toString();
        }
    }

    private final HttpServer http;
    private final Server broker = new Server();
    private final int mqttPort;
    private final Map<String, String> agents = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Map<String, String>> leaveMessages = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> trails = new CopyOnWriteArrayList<>();

    /** Starts both servers on free ports of 127.0.0.1. */
    public ChatServer() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            mqttPort = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        broker.startServer(p);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The address the module's ListAllServers reads (XNSP "serverlist"). */
    public String serverListUrl() {
        return baseUrl() + "serverlist";
    }

    public void stop() {
        http.stop(0);
        broker.stopServer();
    }

    /** Puts agent csid on line for the group settingid; null takes the group's agent off line. */
    public void agentOnline(String settingid, String csid) {
        if (csid == null) {
            agents.remove(settingid);
        } else {
            agents.put(settingid, csid);
        }
    }

    /** The visitor's open session, or null. */
    public Session session(String customerid) {
        for (Session s : sessions.values()) {
            if (s.customerid.equals(customerid)) {
                return s;
            }
        }
        return null;
    }

    public byte[] file(String url) {
        return files.get(url.substring(url.indexOf("id=") + 3).split("&")[0]);
    }

    /** The group's agent writes text to the visitor on the IM topic xn/im/customerid; false with no agent on line. */
    public boolean sendAsAgent(String customerid, String settingid, String text) {
        String csid = agents.get(settingid);
        if (csid == null) {
            return false;
        }
        JSONObject msg = new JSONObject(Map.of("msgid", UUID.randomUUID().toString(), "msgtype", "1", "text", text,
                "settingid", settingid, "csid", csid, "csname", csid, "date", System.currentTimeMillis()));
        broker.internalPublish(MqttMessageBuilders.publish().topicName("xn/im/" + customerid).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(msg.toString().getBytes(StandardCharsets.UTF_8))).build(),
                "agent");
        return true;
    }

    /** Drops every IM connection, as a network break would. */
    public void dropIMClients() {
        broker.listConnectedClients().forEach(c -> broker.disconnectClient(c.getClientID()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> f = form(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, byte[]> parts = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), f, parts);
        } else {
            f.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        Object answer;
        switch (path) {
        case "serverlist": answer = serverList(f); break;
        case "t2d": answer = agents.containsKey(String.valueOf(f.get("settingid")))
                ? new JSONObject(Map.of("status", 1, "userid", agents.get(f.get("settingid"))))
                : new JSONObject(Map.of("status", 0)); break;
        case "flashgo": answer = flash(f); break;
        case "httpgo": answer = send(f); break;
        case "file/imageupload.php": answer = upload(f, parts); break;
        case "file/get": answer = files.get(f.get("id")); break;
        case "manage/queryservice.php": answer = leaveMessage(f); break;
        case "trail/userinfo.php": trails.add(f); answer = new JSONObject(Map.of("code", 0)); break;
        default: answer = null;
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
        if (answer != null) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        }
        ex.close();
    }

    private JSONObject serverList(Map<String, String> f) {
        if (empty(f.get("siteid")) || empty(f.get("customerid"))) {
            return new JSONObject(Map.of("resultcode", 2));
        }
        String b = baseUrl();
        return new JSONObject(Map.of("resultcode", 0, "t2dserver", b + "t2d", "tchatserver", b + "flashgo",
                "fileserver", b + "file", "manageserver", b + "manage/", "trailserver", b + "trail",
                "immqttserver", "tcp://127.0.0.1:" + mqttPort));
    }

    private Object flash(Map<String, String> f) {
        String sid = f.get("sessionid");
        Session s = sid == null ? null : sessions.get(sid);
        boolean own = s != null && s.clientid.equals(f.get("clientid"));
        switch (String.valueOf(f.get("action"))) {
        case "login":
            String csid = agents.get(String.valueOf(f.get("settingid")));
            if (empty(f.get("customerid")) || csid == null || !csid.equals(f.get("csid"))) {
                return new JSONObject(Map.of("error", "no agent"));
            }
            Session created = new Session(f);
            String id = UUID.randomUUID().toString();
            sessions.put(id, created);
            return new JSONObject(Map.of("sessionid", id, "clientid", created.clientid));
        case "keepalive":
            return new JSONObject(Map.of("alive", own));
        case "close":
            if (own) {
                sessions.remove(sid);
            }
            return new JSONObject(Map.of("closed", own));
        default:
            return null;
        }
    }

    private Object send(Map<String, String> f) {
        Session s = sessions.get(String.valueOf(f.get("sessionid")));
        if (s == null || !s.clientid.equals(f.get("clientid")) || empty(f.get("content"))) {
            return null;
        }
        Map<String, String> m = new HashMap<>();
        m.put("msgtype", f.get("msgtype"));
        m.put("content", f.get("content"));
        m.put("msgid", f.get("msgid"));
        s.messages.add(m);
        return "try{xnSendResult([true]);}catch(e){}";
    }

    private JSONObject upload(Map<String, String> f, Map<String, byte[]> parts) {
        byte[] data = parts.get("userfile");
        String name = f.get("userfile");
        if (data == null || data.length == 0 || empty(f.get("siteid"))) {
            return new JSONObject(Map.of("type", 0, "msg", "no file"));
        }
        String id = UUID.randomUUID().toString();
        files.put(id, data);
        String url = baseUrl() + "file/get?id=" + id;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        String size = String.valueOf(data.length / 1024);
        if ("uploadaudio".equals(f.get("action"))) {
            // AMR-NB: a 6-byte header, then 32-byte frames of 20 ms
            String length = String.valueOf(Math.max(1, (data.length - 6) / 32 / 50));
            return new JSONObject(Map.of("type", 3, "msg", "ok", "url", url, "mp3", url, "oldfile", name, "size", size,
                    "extension", ext, "length", length));
        }
        return new JSONObject(Map.of("type", 2, "url", url + "&thumb=1", "sourceurl", url, "oldfile", name, "size", size,
                "extension", ext));
    }

    private JSONObject leaveMessage(Map<String, String> f) {
        if (!"leaveMsg".equals(f.get("t")) || empty(f.get("siteid"))) {
            return new JSONObject(Map.of("code", "2", "msg", "参数错误"));
        }
        if (empty(f.get("msg_content")) || empty(f.get("msg_name"))
                || empty(f.get("msg_tel")) && empty(f.get("msg_email"))) {
            return new JSONObject(Map.of("code", "1", "msg", "留言不完整"));
        }
        leaveMessages.add(f);
        return new JSONObject(Map.of("code", "0", "msg", "留言成功"));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                String[] p = kv.split("=", 2);
                m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                        p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }

    /** Text parts go to fields; file parts to files, their file name to fields. */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0) {
                continue;
            }
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(head + 4, part.length() - 2);
            int fn = part.indexOf("filename=\"");
            if (fn >= 0 && fn < head) {
                fields.put(name, part.substring(fn + 10, part.indexOf('"', fn + 10)));
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
