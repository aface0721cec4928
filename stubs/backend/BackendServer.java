package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's backend server, which can't be had here. It answers the app's form POSTs
 * with JSON (errcode 0 and the data, or errcode and errmsg), computing each answer from the request,
 * the data file beside it and the subscriptions that earlier requests made. Live-class times are
 * minutes from the server's start. Pictures under /img/ come from img/ beside it. It prints and
 * keeps one line per request.
 */
public class BackendServer {

    private final Path dir;
    private final JsonObject data;
    private final long startMillis = System.currentTimeMillis();
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private final List<String> served = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public BackendServer(Path dataFile) throws IOException {
        dir = dataFile.toAbsolutePath().getParent();
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        for (JsonElement live : data.getAsJsonArray("liveClasses")) {
            Set<String> uids = new HashSet<>();
            live.getAsJsonObject().getAsJsonArray("subscribers").forEach(uid -> uids.add(uid.getAsString()));
            subscriptions.put(text(live, "liveId"), uids);
        }
    }

    /** Serves on 127.0.0.1 at the port (0: a free one) and answers the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request served, as the line printed for it. */
    public List<String> getServed() {
        return served;
    }

    /** Arguments: the port, and the data file (stubs/backend/data.json by default). */
    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data.json");
        int port = new BackendServer(file).start(Integer.parseInt(args[0]));
        System.out.println("[backend] serving on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/img/")) {
            Path file = dir.resolve("img").resolve(Paths.get(path).getFileName().toString());
            body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            type = "image/png";
        } else {
            Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            served.add(path + " " + params);
            System.out.println("[backend] " + path + " " + params);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JsonObject answer;
            try {
                answer = answer(path, params, base);
            } catch (IllegalArgumentException e) {
                answer = error(1, e.getMessage());
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private JsonObject answer(String path, Map<String, String> p, String base) {
        JsonObject answer = ok();
        switch (path) {
            case "/zypublicclass/getlivedclass": {
                JsonObject live = find("liveClasses", "liveId", need(p, "liveId"), "直播课不存在");
                JsonObject out = new JsonObject();
                out.addProperty("title", text(live, "title"));
                out.addProperty("cover", base + text(live, "cover"));
                out.addProperty("details", text(live, "details"));
                out.addProperty("starttime", time(live, "startMinutes"));
                out.addProperty("endtime", time(live, "endMinutes"));
                out.addProperty("subscribeNumber", String.valueOf(subscribeNumber(live)));
                boolean subscribed = subscriptions.get(text(live, "liveId")).contains(p.getOrDefault("uid", ""));
                out.addProperty("isSubscribe", subscribed ? "1" : "0");
                answer.add("data", out);
                return answer;
            }
            case "/zypublicclass/subscribeliveclass": {
                String uid = need(p, "uid");
                JsonObject live = find("liveClasses", "liveId", need(p, "liveId"), "直播课不存在");
                subscriptions.get(text(live, "liveId")).add(uid);
                answer.addProperty("subscribeNumber", String.valueOf(subscribeNumber(live)));
                return answer;
            }
            case "/zypublicclass/getlivedetail": {
                String uid = need(p, "uid");
                JsonObject live = find("liveClasses", "liveId", need(p, "liveId"), "直播课不存在");
                JsonObject out = new JsonObject();
                for (String key : new String[]{"channelnumber", "ytkCourseid", "title", "talkroomid"}) {
                    out.addProperty(key, text(live, key));
                }
                out.addProperty("cover", base + text(live, "cover"));
                out.addProperty("starttime", time(live, "startMinutes"));
                JsonObject parameters = new JsonObject();
                parameters.addProperty("roomid", text(live, "roomid"));
                parameters.addProperty("sign", sign(text(live, "roomid") + ":" + uid));
                parameters.addProperty("bjy_uid", uid);
                parameters.addProperty("username", p.getOrDefault("name", ""));
                parameters.addProperty("avatar", p.getOrDefault("avatar", ""));
                out.add("parameters", parameters);
                answer.add("data", out);
                return answer;
            }
            case "/live/getvideocodebychannelnumber_v2": {
                JsonObject channel = find("channels", "channelnumber", need(p, "channelnumber"), "直播频道不存在");
                JsonObject codes = channel.getAsJsonObject("videocodes");
                String definition = p.getOrDefault("definition", "ld");
                answer.addProperty("livesource", text(channel, "livesource"));
                answer.addProperty("videocode", codes.has(definition) ? codes.get(definition).getAsString() : "");
                answer.addProperty("livetype", text(channel, "livetype"));
                answer.addProperty("state", text(channel, "state"));
                return answer;
            }
            case "/live/getlastplayposition": {
                JsonObject position = match("playPositions", "uid", need(p, "uid"), "courseid", need(p, "courseid"));
                if (position == null) {
                    return error(5, "暂无观看记录");
                }
                answer.addProperty("lastposition", position.get("lastposition").getAsInt());
                answer.addProperty("unitid", position.get("unitid").getAsInt());
                return answer;
            }
            case "/video/isEvaluateAuditionClass":
                return match("evaluations", "uid", need(p, "uid"), "vid", need(p, "vid")) == null ? answer : error(6, "已评价");
            case "/userInfo/getAdList": {
                String type = need(p, "type");
                JsonArray list = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("ads")) {
                    JsonObject ad = element.getAsJsonObject();
                    if (text(ad, "type").equals(type) && text(ad, "pageType").equals(p.getOrDefault("pageType", ""))
                            && (text(ad, "categoryid").isEmpty() || text(ad, "categoryid").equals(p.get("categoryid")))) {
                        JsonObject out = ad.deepCopy();
                        out.addProperty("image", base + text(ad, "image"));
                        list.add(out);
                    }
                }
                answer.add("list", list);
                return answer;
            }
            case "/userInfo/addAdRecord": {
                find("ads", "id", need(p, "id"), "广告不存在");
                need(p, "event");
                return answer;
            }
            case "/exam/findClassTabbar": {
                JsonObject category = find("categories", "categoryId", need(p, "categoryId"), "考试分类不存在");
                answer.addProperty("isShow", category.get("hasClass").getAsBoolean() ? "1" : "0");
                if (p.containsKey("type")) {
                    boolean dot = match("redDots", "uid", p.getOrDefault("uid", ""), "type", p.get("type")) != null;
                    answer.addProperty("redDot", dot ? "1" : "0");
                }
                return answer;
            }
            case "/index/addGIOMsg":
                need(p, "package_name");
                return answer;
            case "/exam/getcategoryinfo": {
                JsonObject category = find("categories", "categoryId", need(p, "categoryId"), "考试分类不存在").deepCopy();
                category.remove("hasClass");
                answer.add("data", category);
                return answer;
            }
            default:
                return error(404, "没有这个接口: " + path);
        }
    }

    private static String need(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("缺少参数 " + key);
        }
        return value;
    }

    private JsonObject find(String table, String key, String value, String notFound) {
        JsonObject row = match(table, key, value, key, value);
        if (row == null) {
            throw new IllegalArgumentException(notFound + ": " + value);
        }
        return row;
    }

    private JsonObject match(String table, String key1, String value1, String key2, String value2) {
        for (JsonElement element : data.getAsJsonArray(table)) {
            if (text(element, key1).equals(value1) && text(element, key2).equals(value2)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private int subscribeNumber(JsonObject live) {
        return live.get("subscribeNumber").getAsInt() + subscriptions.get(text(live, "liveId")).size()
                - live.getAsJsonArray("subscribers").size();
    }

    private String time(JsonObject live, String key) {
        long millis = startMillis + live.get(key).getAsLong() * 60_000;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonElement row, String key) {
        JsonElement value = row.getAsJsonObject().get(key);
        return value == null ? "" : value.getAsString();
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", 0);
        answer.addProperty("errmsg", "");
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", message);
        return answer;
    }
}
