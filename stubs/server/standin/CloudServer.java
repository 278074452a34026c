// Stand-in for the two servers the app talks to: the cloud data service (/1.1/classes/...) and the
// picture host (/api/v2/upload, files served back under /i/). Everything is kept in memory.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CloudServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final Map<String, Map<String, JSONObject>> classes = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer http;

    private CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static CloudServer start(int port) throws IOException { return new CloudServer(port); }

    public synchronized void put(String className, String objectId, String json) {
        JSONObject o = JSON.parseObject(json);
        o.put("objectId", objectId);
        classes.computeIfAbsent(className, k -> new LinkedHashMap<>()).put(objectId, o);
    }

    public synchronized JSONObject get(String className, String objectId) {
        JSONObject o = classes.getOrDefault(className, Collections.emptyMap()).get(objectId);
        return o == null ? null : (JSONObject) o.clone();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // No application id or key headers are checked here, while the real data service
            // rejects requests without them.
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/"), m = ex.getRequestMethod();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/1.1/classes/")) {
                String[] p = path.substring(13).split("/");
                synchronized (this) {
                    classes(ex, m, p[0], p.length > 1 ? p[1] : null, new String(in, UTF_8));
                }
            } else if (path.equals("/api/v2/upload") && m.equals("POST")) {
                upload(ex, in);
            } else if (path.startsWith("/i/") && files.containsKey(path.substring(3))) {
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, 200, type == null ? "application/octet-stream" : type, files.get(path.substring(3)));
            } else {
                json(ex, 404, "{\"code\":404,\"error\":\"not found\"}");
            }
        } catch (Exception e) {
            json(ex, 400, JSON.toJSONString(Collections.singletonMap("error", String.valueOf(e))));
        }
    }

    private void classes(HttpExchange ex, String m, String cls, String id, String body) throws IOException {
        Map<String, JSONObject> table = classes.computeIfAbsent(cls, k -> new LinkedHashMap<>());
        String now = TIME.format(Instant.now());
        JSONObject o = id == null ? null : table.get(id);
        if (id == null && m.equals("POST")) {
            o = JSON.parseObject(body);
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            o.put("objectId", id);
            o.put("createdAt", now);
            table.put(id, o);
            json(ex, 201, "{\"objectId\":\"" + id + "\",\"createdAt\":\"" + now + "\"}");
        } else if (id == null && m.equals("GET")) {
            // Only exact equality on top-level keys is matched, with numbers compared by value,
            // while the real data service also takes operators such as $gt or $in in where, and
            // order, limit and skip parameters.
            JSONObject where = JSON.parseObject(query(ex).getOrDefault("where", "{}"));
            List<JSONObject> results = new ArrayList<>();
            for (JSONObject row : table.values()) {
                boolean ok = true;
                for (Map.Entry<String, Object> w : where.entrySet()) ok &= same(row.get(w.getKey()), w.getValue());
                if (ok) results.add(row);
            }
            json(ex, 200, JSON.toJSONString(Collections.singletonMap("results", results)));
        } else if (o == null) {
            json(ex, 404, "{\"code\":101,\"error\":\"object not found\"}");
        } else if (m.equals("GET")) {
            json(ex, 200, o.toJSONString());
        } else if (m.equals("PUT")) {
            // Body fields overwrite stored ones exactly as sent, so an operation object such as
            // one with __op Increment is stored as is instead of applied as the real service does.
            o.putAll(JSON.parseObject(body));
            o.put("objectId", id);
            o.put("updatedAt", now);
            json(ex, 200, "{\"updatedAt\":\"" + now + "\"}");
        } else {
            // DELETE on an object gets 405 here, while the real service deletes the object.
            json(ex, 405, "{\"code\":405,\"error\":\"method not allowed\"}");
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        return Objects.equals(a, b);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    // Parses multipart/form-data; the body is read as ISO-8859-1 so every byte maps to one char.
    private void upload(HttpExchange ex, byte[] in) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String body = new String(in, ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"smfile\"")) continue;
            String head = part.substring(0, h), fn = "file";
            int f = head.indexOf("filename=\"");
            if (f >= 0) fn = head.substring(f + 10, head.indexOf('"', f + 10));
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            String name = UUID.randomUUID().toString().replace("-", "").substring(0, 12) + fn.replaceAll("^.*?(\\.[A-Za-z0-9]+)?$", "$1");
            files.put(name, data);
            JSONObject d = new JSONObject(true);
            d.put("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/i/" + name);
            d.put("filename", fn);
            d.put("size", data.length);
            // Data carries only url, filename and size, while the real picture host also answers
            // fields such as a delete link and image dimensions.
            json(ex, 200, "{\"success\":true,\"code\":\"success\",\"data\":" + d.toJSONString() + "}");
            return;
        }
        json(ex, 400, "{\"success\":false,\"code\":\"invalid\",\"message\":\"No files were uploaded.\"}");
    }

    private static void json(HttpExchange ex, int code, String s) throws IOException {
        send(ex, code, "application/json; charset=utf-8", s.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
        Thread.currentThread().join();
    }
}
