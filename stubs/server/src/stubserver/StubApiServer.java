// Stand-in for the app's backend API server (the HX_* HTTP API and the update list version.txt).
// All state is kept in memory; it listens on loopback (127.0.0.1) only. For development and tests.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the app's HX_* requests from the nodes, plans and accounts of a JSON data file read once
 * at start, plus maps that later requests fill. Registration adds an account, and login hands out
 * a random token that each authorized call maps back to its user. No token is ever removed. No
 * change is written back to the data file.
 */
public final class StubApiServer {
    public static final int PORT = 18453;

    /** Lines of /version.txt: "content type\tversion\tapk url". Tests may add lines. */
    public final List<String> versionLines = new CopyOnWriteArrayList<>();
    /** Every HX_Report body received, in order. */
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final SecureRandom random = new SecureRandom();
    private final JsonArray nodes;
    private final Map<String, JsonObject> plans = new ConcurrentHashMap<>();
    private final JsonArray planList;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();       // token -> username
    private final Map<Integer, Order> orders = new ConcurrentHashMap<>();       // order no -> order
    private final Map<String, String> promoCodes = new ConcurrentHashMap<>();   // username -> code
    private final AtomicInteger nextOrderNo = new AtomicInteger(1001);
    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    private static final class Account {
        final String password;
        String plan, planBegin, planEnd, lastLogin; // dates as "yyyy-MM-ddTHH:mm:ss.SSSZ"
        Account(String password) { this.password = password; }
    }

    private record Order(int no, String plan, String amount, String currency, String username) {}

    /** Thrown by handlers to answer with an HTTP status and a JSON body. */
    @SuppressWarnings("serial")
    private static final class HttpError extends RuntimeException {
        final int status; final JsonObject body;
        HttpError(int status, String key, String message) {
            super(message);
            this.status = status;
            this.body = new JsonObject();
            body.addProperty(key, message);
        }
        HttpError(int status, String message) { this(status, "error", message); }
    }

    private StubApiServer(int port, JsonObject data) {
        this.port = port;
        this.nodes = data.has("nodes") ? data.getAsJsonArray("nodes") : new JsonArray();
        this.planList = data.has("plans") ? data.getAsJsonArray("plans") : new JsonArray();
        for (JsonElement p : planList) plans.put(str(p.getAsJsonObject(), "name"), p.getAsJsonObject());
        if (data.has("accounts")) {
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                Account acc = new Account(str(a, "password"));
                acc.plan = str(a, "plan");
                acc.planBegin = str(a, "plan_begin");
                acc.planEnd = str(a, "plan_end");
                accounts.put(str(a, "username"), acc);
            }
        }
        if (data.has("versions")) for (JsonElement v : data.getAsJsonArray("versions")) versionLines.add(v.getAsString());
    }

    /** Starts on 127.0.0.1:port with the data file /stub-data.json from the classpath. */
    public static StubApiServer start(int port) throws IOException {
        return start(port, (Path) null);
    }

    /** Starts on 127.0.0.1:port with the given data file (null: /stub-data.json from the classpath). */
    public static StubApiServer start(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader r = dataFile != null ? Files.newBufferedReader(dataFile, StandardCharsets.UTF_8) : classpathData()) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        StubApiServer s = new StubApiServer(port, data);
        s.listen();
        return s;
    }

    private static Reader classpathData() throws IOException {
        InputStream in = StubApiServer.class.getResourceAsStream("/stub-data.json");
        if (in == null) throw new IOException("/stub-data.json not found on the classpath");
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops listening at once and shuts the worker threads down. */
    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("Stub API server listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    // ---- request dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/version.txt")) {
                requireMethod(method, "GET");
                sendBytes(ex, 200, "text/plain; charset=utf-8", String.join("\n", versionLines).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/") && path.length() > "/download/".length()) {
                requireMethod(method, "GET");
                sendBytes(ex, 200, "application/vnd.android.package-archive", apkBytes(path.substring("/download/".length())));
            } else if (path.startsWith("/order/")) {
                requireMethod(method, "GET");
                Order o = orders.get(parseInt(path.substring("/order/".length())));
                if (o == null) throw new HttpError(404, "unknown order");
                sendBytes(ex, 200, "text/html; charset=utf-8", orderHtml(o).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/change_password")) {
                requireMethod(method, "GET");
                sendBytes(ex, 200, "text/html; charset=utf-8",
                        "<html><body><h1>Change password</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/HX_Account_CRUD")) {
                requireMethod(method, "POST");
                sendJson(ex, 200, register(readJson(ex)));
            } else if (path.equals("/HX_Login")) {
                requireMethod(method, "POST");
                sendJson(ex, 200, login(readJson(ex)));
            } else {
                String m = switch (path) {
                    case "/HX_Servers", "/HX_UserInfo", "/HX_Plans", "/HX_Payment_Order", "/HX_PromoteCode" -> "GET";
                    case "/HX_Report", "/HX_iab_verify_receipt" -> "POST";
                    default -> throw new HttpError(404, "not found: " + path);
                };
                requireMethod(method, m);
                String user = authorize(ex);
                Map<String, String> q = query(ex);
                switch (path) {
                    case "/HX_Servers" -> {
                        JsonObject r = new JsonObject();
                        r.add("server_list", nodes.deepCopy());
                        sendJson(ex, 200, r);
                    }
                    case "/HX_UserInfo" -> sendJson(ex, 200, userInfo(user));
                    case "/HX_Plans" -> sendJson(ex, 200, planList.deepCopy());
                    case "/HX_Payment_Order" -> sendJson(ex, 200, paymentOrder(q));
                    case "/HX_PromoteCode" -> sendJson(ex, 200, promoteCode(isBlank(q.get("username")) ? user : q.get("username")));
                    case "/HX_Report" -> {
                        JsonObject body = readJson(ex);
                        reports.add(body);
                        System.out.println("[stub] HX_Report " + GSON.toJson(body));
                        sendJson(ex, 200, new JsonObject());
                    }
                    // Every receipt is refused with 402, whatever it holds, so a store purchase is
                    // never confirmed by this stub.
                    default -> throw new HttpError(402, "receipt not accepted"); // HX_iab_verify_receipt
                }
            }
        } catch (HttpError e) {
            sendJson(ex, e.status, e.body);
        } catch (RuntimeException e) {
            sendJson(ex, 500, new HttpError(500, String.valueOf(e)).body);
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    private JsonObject register(JsonObject req) {
        String username = str(req, "username"), password = str(req, "password");
        if (!"create".equals(str(req, "action"))) throw new HttpError(400, "unsupported action");
        if (isBlank(username) || isBlank(password)) throw new HttpError(400, "username and password are required");
        if (accounts.putIfAbsent(username, new Account(password)) != null) throw new HttpError(406, "username already exists");
        JsonObject r = new JsonObject();
        r.addProperty("username", username);
        return r;
    }

    private JsonObject login(JsonObject req) {
        String username = str(req, "username"), password = str(req, "password");
        if (isBlank(username) || password == null) throw new HttpError(400, "username and password are required");
        Account acc = accounts.get(username);
        if (acc == null) throw new HttpError(404, "unknown user");
        if (!acc.password.equals(password)) throw new HttpError(403, "wrong password");
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        JsonObject r = new JsonObject();
        synchronized (acc) {
            r.addProperty("status", 200);
            r.addProperty("token", token);
            r.addProperty("username", username);
            r.addProperty("plan", acc.plan);
            r.addProperty("plan_begin", acc.planBegin);
            r.addProperty("plan_end", acc.planEnd);
            r.addProperty("dateLastLogin", acc.lastLogin);
            acc.lastLogin = formatDate(new Date());
        }
        // Credit is always 0 in this stub, since an Account keeps no credit at all.
        r.addProperty("credit", 0);
        r.add("server_list", nodes.deepCopy());
        return r;
    }

    private JsonObject userInfo(String username) {
        Account acc = accounts.get(username);
        JsonObject r = new JsonObject();
        synchronized (acc) {
            r.addProperty("status", 200);
            r.addProperty("username", username);
            r.addProperty("plan", acc.plan);
            r.addProperty("plan_begin", acc.planBegin);
            r.addProperty("plan_end", acc.planEnd);
        }
        return r;
    }

    private JsonObject paymentOrder(Map<String, String> q) {
        String item = q.get("item"), amount = q.get("amount");
        JsonObject plan = item == null ? null : plans.get(item);
        if (plan == null) throw new HttpError(400, "payment_error", "unknown plan: " + item);
        if (!sameAmount(amount, str(plan, "price_amount")))
            throw new HttpError(400, "payment_error", "amount " + amount + " does not match the price of " + item);
        Order o = new Order(nextOrderNo.getAndIncrement(), item, str(plan, "price_amount"),
                str(plan, "price_currency"), q.get("username"));
        orders.put(o.no(), o);
        String type = str(plan, "payment_method");
        JsonObject r = new JsonObject();
        r.addProperty("payment_redirect_type", type);
        r.addProperty("payment_redirect_data", "link".equals(type)
                ? "http://127.0.0.1:" + port + "/order/" + o.no() : orderHtml(o));
        r.add("payment_error", null);
        return r;
    }

    private JsonObject promoteCode(String username) {
        String code = promoCodes.computeIfAbsent(username, u -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            return sb.toString();
        });
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("url", "http://127.0.0.1:" + port + "/promote?code=" + code);
        return r;
    }

    // ---- helpers ----

    private String authorize(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        String user = token == null ? null : tokens.get(token.trim());
        if (user == null) throw new HttpError(401, "missing or unknown token");
        return user;
    }

    private static void requireMethod(String actual, String expected) {
        if (!expected.equals(actual)) throw new HttpError(405, "method not allowed: " + actual);
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new HttpError(400, "body must be a JSON object");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new HttpError(400, "invalid JSON body");
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /**
     * The download is 8192 bytes of the line "stub apk <name>" repeated, not an installable
     * package, for any name asked.
     */
    private static byte[] apkBytes(String name) {
        byte[] unit = ("stub apk " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[8192];
        for (int i = 0; i < out.length; i++) out[i] = unit[i % unit.length];
        return out;
    }

    private static String orderHtml(Order o) {
        return "<html><body><h1>Order " + o.no() + "</h1><p>" + escape(o.plan()) + ": " + escape(o.amount())
                + " " + escape(o.currency()) + "</p></body></html>";
    }

    private static boolean sameAmount(String sent, String price) {
        if (sent == null || price == null) return false;
        try { return new BigDecimal(sent.trim()).compareTo(new BigDecimal(price)) == 0; }
        catch (NumberFormatException e) { return false; }
    }

    /** "yyyy-MM-ddTHH:mm:ss.SSSZ" in UTC, the format the app parses plan_end with. */
    private static String formatDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int parseInt(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; }
    }

    private static boolean isBlank(String s) { return s == null || s.isBlank(); }
}
