// Stand-in for the app's server (not the real one): answers every method of ChillAppWSService from
// an in-memory store, serves uploaded images, the open/... web pages and a reverse-geocoding answer.
// Tests start it in their JVM with start(port); main() serves 127.0.0.1:8510 (res/values/backend.xml).
package chillserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class ChillServer {
    public static final int PORT = 8510;
    /** Nicks of the admin and of the support chiller, as in res/values/backend.xml. */
    public static final String ADMIN = "admin", SUPPORT = "support";

    private static HttpServer server;
    static Store store;

    /** A request: its fields (JSON body or multipart text parts), files, and the caller by token. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String token;
        Store.User user;

        String get(String k) { return p.get(k); }
        int num(String k) {
            try { return Integer.parseInt(p.get(k).trim()); } catch (RuntimeException e) { throw new Fail(-1, "Bad " + k); }
        }
        Double dbl(String k) {
            try { return Double.valueOf(p.get(k)); } catch (RuntimeException e) { return null; }
        }
        Store.User me() {
            if (user == null) throw new Fail(-4, "Session expired, log in again");
            return user;
        }
    }

    /** An answer other than OK: a code the app handles, and respObj when it carries one. */
    static class Fail extends RuntimeException {
        final int code;
        final JsonObject resp;
        Fail(int code, String msg) { this(code, msg, null); }
        Fail(int code, String msg, JsonObject resp) { super(msg); this.code = code; this.resp = resp; }
        /** -20: the app shows this text (respObj.alertMessage). */
        static Fail alert(String msg) {
            JsonObject o = new JsonObject();
            o.addProperty("alertMessage", msg);
            return new Fail(-20, msg, o);
        }
    }

    interface Handler { JsonObject handle(Req r) throws Exception; }

    public static synchronized void start(int port) throws IOException {
        stop();
        store = new Store();
        Api.seed(store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ChillServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The port the server listens on (useful after start(0)). */
    public static int port() { return server.getAddress().getPort(); }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Chill stand-in server on http://127.0.0.1:" + port() + "/ ; club code: " + issueClubCode()
                + " ; admin@localhost password: " + adminPassword());
    }

    /** The password of the seeded admin account (admin@localhost), as the operator would be handed it. */
    public static String adminPassword() {
        synchronized (store) {
            return store.byNick(ADMIN).password;
        }
    }

    /** Announces a newer build of the app: init data of older builds then ask to update. */
    public static void release(int build) {
        synchronized (store) {
            store.latestBuild = build;
        }
    }

    /** A one-use club code, as the club staff would be handed one. */
    public static String issueClubCode() {
        synchronized (store) {
            String code = "CLUB" + store.next();
            store.clubCodes.add(code);
            return code;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if ("POST".equals(ex.getRequestMethod()) && Api.HANDLERS.containsKey(path)) {
                Req r = read(ex);
                send(ex, 200, "application/json; charset=utf-8", call(path, r).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("img/")) {
                byte[] b;
                synchronized (store) {
                    b = store.files.get(path.substring(4));
                    if (b == null) b = store.files.get(path.substring(4).replace(".min.jpg", ".jpg"));
                }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg", b);
            } else if (path.equals("maps/api/geocode/json")) {
                send(ex, 200, "application/json", Pages.geocode(query(ex)).getBytes(StandardCharsets.UTF_8));
            } else {
                String html = Pages.page(path, query(ex));
                if (html == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs a method and writes the envelope {code, description, respObj}. */
    static String call(String method, Req r) {
        JsonObject env = new JsonObject();
        JsonObject resp;
        synchronized (store) {
            Integer uid = r.token == null ? null : store.tokens.get(r.token);
            r.user = uid == null ? null : store.users.get(uid);
            if (r.user != null) r.user.lastSeen = System.currentTimeMillis();
            try {
                resp = Api.HANDLERS.get(method).handle(r);
                env.addProperty("code", resp.has("_code") ? resp.remove("_code").getAsInt() : 0);
                env.addProperty("description", "OK");
            } catch (Fail f) {
                resp = f.resp;
                env.addProperty("code", f.code);
                env.addProperty("description", f.getMessage());
            } catch (Exception e) {
                resp = null;
                env.addProperty("code", -1);
                env.addProperty("description", String.valueOf(e.getMessage()));
            }
        }
        if (resp != null) env.addProperty("respObj", encode(resp.toString()));
        return env.toString();
    }

    /** respObj on the wire: Base64 (standard, no wrap) of the gzip of the UTF-8 JSON text. */
    static String encode(String json) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) r.p.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return r;
    }

    /** Splits a multipart/form-data body: text parts go to the fields, file parts to files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);   // byte-preserving
        for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] raw = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(m.group(1), raw);
            else r.p.put(m.group(1), new String(raw, StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static final Gson GSON = new Gson();
}
