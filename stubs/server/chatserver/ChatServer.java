// Stand-in for the chat SDK's servers: over HTTP the flash server (whose addresses point at this
// server), chat-window settings, requestchat, upload, leave message and its settings, trail,
// statistics, goods info and link preview; over MQTT (an embedded Moquette broker on PORT+1, or a
// broker already listening there) the chat server. The agent side is driven from the console, one
// command a line: status online|queued|offline, queue N, text [NAME=VALUE ...] WORDS, robot on|off,
// evaluation on|off, picture|voice|video|file PATH, goods ITEMID PRICE NAME (also sent to a visitor in
// the chat as a card); it prints what the visitor sends as it arrives. Run: mvn -q exec:java
// -Dexec.classpathScope=test -Dexec.mainClass=chatserver.ChatServer -Dexec.args=PORT
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class ChatServer {
    /** What reached the server, one "kind detail" line each: visitor, upload, leave, trail, statistic. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** online, queued or offline: what requestchat answers */
    public volatile String agentStatus = "online";
    public volatile int queue = 1;
    /** Set by "robot on": the session's scene is the robot's (scene mode 1). */
    public volatile boolean robot;
    /** Cleared by "evaluation off": the session's scene offers no evaluation. */
    public volatile boolean evaluation = true;
    /** The scene's product info; null leaves the key out, as for a chat about no product. */
    public volatile String productInfo = "{}";
    final int port;
    /** What the server serves under /files/. */
    public final File files;
    final HttpServer http;
    final Server broker = new Server();
    final MqttAsyncClient mqtt;
    final Map<String, String[]> goods = new ConcurrentHashMap<>();
    /** visitor uid: the conversation, each entry [time, sender, user JSON, message XML] */
    final Map<String, List<Object[]>> histories = new ConcurrentHashMap<>();
    /** publish topic: the visitor {uid, push topic, session id} */
    final Map<String, String[]> visitors = new ConcurrentHashMap<>();
    volatile String[] visitor;
    volatile String site = "";
    /** Set by main: what the visitor sends is printed on the console. */
    volatile boolean console;
    int sent;

    public ChatServer(int port) throws Exception {
        this.port = port;
        files = Files.createTempDirectory("chatserver").toFile();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port + 1));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("netty.so_reuseaddr", "true");
        config.setProperty("netty.mqtt.message_size", "1048576");
        try {
            broker.startServer(config);
        } catch (Exception e) {
            System.err.println("Moquette did not start, using the broker on port " + (port + 1) + ": " + e);
        }
        mqtt = new MqttAsyncClient("tcp://127.0.0.1:" + (port + 1), "chatserver" + port, new MemoryPersistence());
        mqtt.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                try {
                    onMqtt(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        mqtt.connect().waitForCompletion(10000);
        mqtt.subscribe("S/#", 1).waitForCompletion(10000);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        http.start();
    }

    public static void main(String[] args) throws Exception {
        ChatServer server = new ChatServer(Integer.parseInt(args[0]));
        server.console = true;
        System.out.println("chat server on http://127.0.0.1:" + args[0] + ", MQTT on " + (server.port + 1));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            System.out.println(server.command(line));
        }
        server.stop();
    }

    public void stop() {
        http.stop(0);
        try {
            mqtt.disconnect().waitForCompletion(5000);
            mqtt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        broker.stopServer();
    }

    /** One agent-side console command; returns what it did. */
    public String command(String line) throws Exception {
        String[] words = line.trim().split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        String ts = System.currentTimeMillis() + "_" + sent++;
        switch (words[0]) {
            case "status":
                agentStatus = arg;
                return "agent " + arg;
            case "queue":
                queue = Integer.parseInt(arg);
                return "queue " + arg;
            case "goods":
                String[] item = arg.split(" ", 3);
                goods.put(item[0], new String[]{item[2], item[1]});
                return visitor == null ? "goods " + item[0] : toVisitor("<msg type=\"7\" msgid=\"a" + ts + "\" title=\""
                        + escape(item[2]) + "\" desc=\"" + escape(item[1]) + "\" url=\"" + base() + "/goods/" + item[0] + "\">" + escape(item[2]) + "</msg>");
            case "text":
                // leading NAME=VALUE words are attributes of the message (systype=3, xnlink=true); \n starts a line
                String attrs = "";
                for (; arg.matches("\\w+=\\S* .*"); arg = arg.substring(arg.indexOf(' ') + 1)) {
                    attrs += " " + arg.substring(0, arg.indexOf(' ')).replaceFirst("=(.*)", "=\"$1\"");
                }
                return toVisitor("<msg type=\"1\" msgid=\"a" + ts + "\"" + attrs + " fontsize=\"12\" color=\"0x000000\" italic=\"false\""
                        + " bold=\"false\" underline=\"false\">" + escape(arg).replace("\\n", "\n") + "</msg>");
            case "robot":
                robot = arg.equals("on");
                if (visitor != null) {
                    publishScene(visitor);
                }
                return "robot " + (robot ? "on" : "off");
            case "evaluation":
                evaluation = arg.equals("on");
                if (visitor != null) {
                    publishScene(visitor);
                }
                return "evaluation " + (evaluation ? "on" : "off");
        }
        File source = new File(arg);
        String name = source.getName();
        String url = base() + "/files/" + store(name, Files.readAllBytes(source.toPath()));
        String size = String.valueOf(source.length());
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (words[0]) {
            case "picture":
                return toVisitor("<msg type=\"2\" msgid=\"a" + ts + "\" url=\"" + url + "\" emotion=\"0\" oldfile=\"" + name
                        + "\" size=\"" + size + "\" extension=\"" + ext + "\" sourceurl=\"" + url + "\">picture</msg>");
            case "voice":
                return toVisitor("<msg type=\"6\" msgid=\"a" + ts + "\" url=\"" + url + "\" size=\"" + size + "\" length=\""
                        + amrSeconds(source) + "\" extension=\"" + ext + "\" sourceurl=\"" + url + "\">voice</msg>");
            case "video":
                return toVisitor("<msg type=\"8\" msgid=\"a" + ts + "\" url=\"" + url + "\" pictureurl=\"\" oldfile=\"" + name
                        + "\" size=\"" + size + "\" length=\"0\" extension=\"" + ext + "\" from=\"1\">video</msg>");
            case "file":
                return toVisitor("<msg type=\"4\" msgid=\"a" + ts + "\" url=\"" + url + "\" oldfile=\"" + name + "\" size=\""
                        + size + "\" extension=\"" + ext + "\">" + escape(name) + "</msg>");
            default:
                return "unknown command";
        }
    }

    String base() {
        return "http://127.0.0.1:" + port;
    }

    String agentUid() {
        return site + "_ISME9754_T2D_agent";
    }

    String agentJson(int status) {
        return new JSONObject(Map.of("userid", agentUid(), "externalname", "Agent Wang", "status", status,
                "num", queue, "usertype", 0)).toString();
    }

    String toVisitor(String xml) throws Exception {
        String[] v = visitor;
        if (v == null) {
            return "no visitor";
        }
        long now = System.currentTimeMillis();
        history(v[0]).add(new Object[]{now, agentUid(), agentJson(1), xml});
        publish(v[1], rpc("remoteSendMessage", now, agentUid(), agentJson(1), xml));
        return "sent " + xml;
    }

    List<Object[]> history(String uid) {
        return histories.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
    }

    void onMqtt(String topic, String payload) throws Exception {
        JSONObject call = new JSONObject(payload);
        String method = call.getString("method");
        JSONArray params = call.getJSONArray("params");
        if (topic.startsWith("S/ROUTE/")) {
            // requestServer [uid, deviceId, appId, kfId, sessionId]: the visitor's topics
            String device = params.getString(1);
            String publish = "S/" + topic.substring(8) + "/" + device;
            String session = params.optString(4).isEmpty() ? "s" + System.currentTimeMillis() : params.getString(4);
            visitors.put(publish, new String[]{params.getString(0), "C/" + device + "/push", session});
            publish("C/" + device, rpc("responseServer", publish, "C/" + device + "/ack", "C/" + device + "/push",
                    params.getString(2), session));
            return;
        }
        String[] v = visitors.get(topic);
        if (v == null) {
            return;
        }
        if (method.equals("roomConnect")) {
            visitor = v;
            publish(v[1], rpc("LoginResult", true, "room_" + v[2], "{\"connectable\":true}", v[2], "",
                    System.currentTimeMillis()));
            publishScene(v);
            List<Object[]> earlier = history(v[0]);
            if (!earlier.isEmpty()) {
                JSONArray list = new JSONArray().put(earlier.size());
                for (Object[] entry : earlier) {
                    for (Object field : entry) {
                        list.put(field);
                    }
                }
                publish(v[1], rpc("remoteHistroyMessage", gzipBase64(list.toString())));
            }
        } else if (method.equals("remoteSendMessage")) {
            // [fromUid, to, topic, xml, time]
            String xml = params.getString(3);
            history(v[0]).add(new Object[]{params.getLong(4), v[0], "{\"userid\":\"" + v[0] + "\"}", xml});
            events.add("visitor " + xml);
            show("visitor " + describe(xml));
        } else if (!method.equals("remoteKeepAlive")) {
            events.add(method + " " + params);
            if (method.equals("remoteEndConnection") && v == visitor) {
                visitor = null;
                show("visitor ended the chat");
            }
        }
    }

    /** The session's scene: the robot's (scene mode 1) or a human agent's (0), evaluation enabled or not. */
    void publishScene(String[] v) throws Exception {
        publish(v[1], rpc("remoteNotifySessionScene", gzipBase64(new JSONObject(Map.of("scenemode", robot ? 1 : 0,
                "enableevaluation", evaluation ? 1 : 0, "evaluable", 1, "sessionid", v[2])).putOpt("productinfo", productInfo).toString())));
    }

    void show(String line) {
        if (console) {
            System.out.println(line);
        }
    }

    /** A visitor's message as the agent reads it: its kind, then its text, file and address, or its fields. */
    static String describe(String xml) {
        String body = xml.replaceAll("(?s)^<msg[^>]*>|</msg>$", "");
        String file = attr(xml, "oldfile") + " " + attr(xml, "url");
        switch (attr(xml, "type")) {
            case "1":
                return "text " + body.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            case "2":
                return "picture " + file;
            case "4":
                return "file " + file;
            case "6":
                return "voice " + attr(xml, "length") + "s " + attr(xml, "url");
            case "8":
                return "video " + file;
        }
        Matcher evaluate = Pattern.compile("(?s)<evaluate>(.*)</evaluate>").matcher(body);
        if (!evaluate.find()) {
            return "notice " + body.replaceAll("<[^>]+>", " ").replaceAll(" +", " ").trim();
        }
        StringBuilder fields = new StringBuilder("evaluation");
        try {
            JSONArray list = new JSONArray(evaluate.group(1));
            for (int i = 0; i < list.length(); i++) {
                Object value = list.getJSONObject(i).opt("value");
                fields.append(' ').append(list.getJSONObject(i).optString("name")).append('=')
                        .append(value instanceof JSONObject ? ((JSONObject) value).opt("value") : value);
            }
        } catch (Exception e) {
            fields.append(' ').append(evaluate.group(1));
        }
        return fields.toString();
    }

    static String attr(String xml, String name) {
        Matcher m = Pattern.compile("^<msg[^>]* " + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1).replace("&amp;", "&") : "";
    }

    void publish(String topic, String payload) throws Exception {
        mqtt.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    static String rpc(String method, Object... params) {
        JSONArray list = new JSONArray();
        for (Object param : params) {
            list.put(param);
        }
        return "{\"method\":\"" + method + "\",\"params\":" + list + "}";
    }

    void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replace("//", "/");
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String reply;
        if (path.endsWith("/getflashserver.php")) {
            site = query.getOrDefault("siteid", site);
            String mqttBase = "tcp://127.0.0.1:" + (port + 1);
            reply = "<flashserver><result>1</result><t2dstatus>1</t2dstatus>"
                    + "<t2dserver2>" + base() + "/t2d/chat.php</t2dserver2>"
                    + "<tchatmqttserver>" + mqttBase + "/tchat</tchatmqttserver>"
                    + "<immqttserver>" + mqttBase + "/im</immqttserver>"
                    + "<fileserver>" + base() + "/upload</fileserver>"
                    + "<manageserver>" + base() + "/manage/</manageserver>"
                    + "<trailserver>" + base() + "/trail</trailserver>"
                    + "<imserver2>" + base() + "/im/webinfo.php</imserver2>"
                    + "<coopurl>" + base() + "/coop</coopurl></flashserver>";
        } else if (path.contains("/config/6/")) {
            reply = "{\"autoconnect\":1,\"ifopen_greet\":1,\"greet_detail\":\"Hello, how can we help?\"}";
        } else if ("requestchat".equals(query.get("query"))) {
            site = query.getOrDefault("siteid", site);
            reply = agentJson(agentStatus.equals("online") ? 1 : agentStatus.equals("queued") ? 3 : 0);
        } else if ("getwebinfo".equals(query.get("query"))) {
            reply = preview(query.get("weburl"));
        } else if (path.endsWith("/imageupload.php")) {
            reply = upload(query.get("action"), exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.endsWith("/queryservice.php")) {
            events.add("leave " + query.get("msg_name") + ": " + query.get("msg_content"));
            show("leave from " + query.get("msg_name") + ", tel " + query.getOrDefault("msg_tel", "-") + ", email "
                    + query.getOrDefault("msg_email", "-") + ": " + query.get("msg_content"));
            reply = "1";
        } else if (path.endsWith("/comment/getreplylist")) {
            reply = "{\"status\":{\"code\":\"0000001\",\"message\":\"ok\",\"data\":{\"isopen\":1,\"leavewords\":"
                    + "\"Please leave a message\",\"isannounce\":1,\"lwsetting\":[{\"title\":\"name\",\"required\":1,"
                    + "\"show\":1},{\"title\":\"phone\",\"required\":0,\"show\":1},{\"title\":\"message\","
                    + "\"required\":1,\"show\":1}]}}}";
        } else if (path.endsWith("/userinfo.php")) {
            events.add("trail " + query.get("ttl"));
            reply = "1";
        } else if (path.endsWith("/statistic.php")) {
            events.add("statistic " + query.get("action"));
            reply = "1";
        } else if (path.endsWith("/goodsinfo/api.php")) {
            String[] item = goods.get(String.valueOf(query.get("itemid")));
            reply = item == null ? "{\"item\":{}}" : new JSONObject().put("item", new JSONObject(Map.of("name", item[0],
                    "siteprice", item[1], "imageurl", "", "url", base() + "/goods/" + query.get("itemid")))).toString();
        } else if (path.startsWith("/files/") && new File(files, path.substring(7)).isFile()) {
            byte[] data = Files.readAllBytes(new File(files, path.substring(7)).toPath());
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            return;
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
    }

    /** Stores the multipart part "userfile" and answers what the SDK reads for the action. */
    String upload(String action, String contentType, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int start = text.indexOf(boundary);
        int headEnd = text.indexOf("\r\n\r\n", start) + 4;
        int end = text.indexOf("\r\n" + boundary, headEnd);
        Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(start, headEnd));
        String name = fileName.find() ? new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8) : "upload";
        byte[] data = new byte[end - headEnd];
        System.arraycopy(body, headEnd, data, 0, data.length);
        String url = base() + "/files/" + store(name, data);
        events.add("upload " + name + " " + data.length);
        JSONObject reply = new JSONObject().put("url", url).put("oldfile", name).put("size", String.valueOf(data.length));
        if ("uploadimage".equals(action)) {
            reply.put("sourceurl", url);
        } else if ("uploadaudio".equals(action)) {
            reply.put("mp3", url).put("length", amrSeconds(new File(files, url.substring(url.lastIndexOf('/') + 1))));
        }
        // a video message's preview picture and its clip come through here one after the other
        reply.put("type", name.endsWith(".mp4") ? "8" : "1");
        return reply.toString();
    }

    String store(String name, byte[] data) throws IOException {
        String stored = System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(files, stored).toPath(), data);
        return stored;
    }

    /** Length of an AMR-NB file in seconds: 20 ms a frame, the frame size following its mode. */
    static int amrSeconds(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        int[] sizes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
        int frames = 0;
        for (int i = 6; i < data.length; i += sizes[(data[i] >> 3) & 15]) {
            frames++;
        }
        return frames * 20 / 1000;
    }

    /** Title, description and image of the web page at the address. */
    static String preview(String address) throws Exception {
        JSONObject reply = new JSONObject().put("url", address);
        if (!address.matches("(?i)https?://.*")) {
            address = address.matches("(?i)[a-z]+://.*") ? null : "http://" + address;
        }
        if (address == null) {
            return reply.toString();
        }
        HttpURLConnection page = (HttpURLConnection) new URL(address).openConnection();
        page.setConnectTimeout(5000);
        page.setReadTimeout(5000);
        try (InputStream in = page.getInputStream()) {
            String html = new String(in.readNBytes(65536), StandardCharsets.UTF_8);
            Matcher title = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
            reply.put("title", title.find() ? title.group(1).trim() : "");
            reply.put("description", meta(html, "description"));
            reply.put("imageurl", meta(html, "og:image"));
        }
        return reply.toString();
    }

    static String meta(String html, String name) {
        Matcher m = Pattern.compile("(?is)<meta[^>]+(?:name|property)=\"" + name + "\"[^>]+content=\"([^\"]*)\"").matcher(html);
        return m.find() ? m.group(1) : "";
    }

    static String gzipBase64(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
