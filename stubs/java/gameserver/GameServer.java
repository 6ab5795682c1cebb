// Stand-in for the game's server: an in-memory HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver
// and Gson) that answers the SDK's calls under the paths of the shared contract, in the envelope
// {"errCode": int, "message": String, "data": ...} (errCode 0 = success; a refusal has no "data").
// Accounts, tokens, captchas, roles, logs and receipts live in memory only and are gone after stop().
// Captchas are not mailed: they are printed to System.out. One log line per request.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public final class GameServer {

    static final int NOT_LOGGED_IN = 1001;
    static final int BAD_PARAMETER = 1002;
    static final int NO_ACCOUNT = 1003;
    static final int WRONG_PASSWORD = 1004;
    static final int WRONG_CAPTCHA = 1005;
    static final int ALREADY_BOUND = 1006;
    static final int BAD_RECEIPT = 1007;
    static final int RECEIPT_USED = 1008;

    private static final String ANNOUNCEMENT = "Welcome to the game! Servers are open around the clock.";
    private static final String CS_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>Customer Service</title></head><body><h1>Customer Service</h1>"
            + "<p id=\"who\"></p><p>Leave your question here and we will answer by email.</p>"
            + "<script>document.getElementById('who').textContent = 'Player ' + "
            + "(typeof userId !== 'undefined' ? userId : '') + ' ' + location.search;</script>"
            + "</body></html>";

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final long startTime = System.currentTimeMillis() / 1000;

    private final Map<String, Account> accounts = new LinkedHashMap<>();  // userId -> account
    private final Map<String, String> visitors = new HashMap<>();         // device id -> userId
    private final Map<String, String> emails = new HashMap<>();           // email -> userId
    private final Map<String, String> thirds = new HashMap<>();           // type:openId -> userId
    private final Map<String, String> tokens = new HashMap<>();           // token -> userId
    private final Map<String, String> captchas = new HashMap<>();         // email -> code
    private final Map<String, JsonObject> roles = new LinkedHashMap<>();  // userId:serverId:roleId
    private final List<JsonElement> logs = new ArrayList<>();
    private final Map<String, String> adjustIds = new HashMap<>();        // userId -> Adjust id
    private final Map<String, String> fcmTokens = new HashMap<>();        // userId:serverId:roleId
    private final Set<String> usedReceipts = new HashSet<>();             // purchase tokens
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, JsonObject> lastBodies = new HashMap<>();   // "METHOD path" -> last body
    private final Map<String, Integer> requests = new HashMap<>();       // "METHOD /path" -> count
    private int nextUserId = 100001;
    private boolean trackEvents = false;
    private boolean down = false;
    private boolean portal = false;

    // Endpoints anyone may call, and endpoints that act for the player owning the token.
    private final Map<String, Function<Req, Reply>> open = new HashMap<>();
    private final Map<String, Function<Req, Reply>> member = new HashMap<>();

    private GameServer(int port) throws IOException {
        open.put("GET /api/v1/config", r -> config());
        open.put("POST /api/v1/visitorLogin", this::visitorLogin);
        open.put("POST /api/v1/login", this::emailLogin);
        open.put("POST /api/v1/third/login", this::thirdLogin);
        open.put("POST /api/v1/socialiteLogin", this::socialiteLogin);
        open.put("POST /api/v1/logs", this::uploadLogs);
        open.put("POST /api/v1/captcha/email", this::sendCaptcha);
        open.put("POST /api/v1/password/reset", this::resetPassword);
        open.put("GET /games/v1/announcement", r -> announcement());
        member.put("POST /api/v1/tokenRefresh", this::tokenRefresh);
        member.put("POST /api/v1/logOut", this::logout);
        member.put("POST /api/v1/binding/third", this::bindThird);
        member.put("POST /api/v1/binding/email", this::bindEmail);
        member.put("POST /api/v1/password/change", this::changePassword);
        member.put("POST /api/v1/player/customInfo", this::customInfo);
        member.put("POST /api/v1/role", this::role);
        member.put("POST /api/v1/pay/verify", this::verifyReceipt);
        member.put("GET /customer/v1/unread", this::unread);
        member.put("POST /sdk/v1/adjust", this::adjustId);
        member.put("POST /sdk/v1/firebase", this::fcmToken);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static GameServer start(int port) {
        try {
            GameServer server = new GameServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("game server cannot listen on " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** The config's upload_track_event flag (full event tracking); off unless set. */
    public synchronized void setTrackEvents(boolean on) {
        trackEvents = on;
    }

    /** An outage for tests: while down, every request is answered HTTP 503 with no envelope. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** A captive portal for tests: while on, every API request is answered 200 with its sign-in page. */
    public synchronized void setPortal(boolean portal) {
        this.portal = portal;
    }

    /** The log entries uploaded so far, oldest first. */
    public synchronized List<JsonElement> logs() {
        return new ArrayList<>(logs);
    }

    /** The JSON body of the last request to "METHOD /path" (e.g. "POST /api/v1/third/login"), or null; for tests. */
    public synchronized JsonObject lastBody(String methodAndPath) {
        return lastBodies.get(methodAndPath);
    }

    /** How many requests "METHOD /path" has had, for tests. */
    public synchronized int requests(String methodAndPath) {
        return requests.getOrDefault(methodAndPath, 0);
    }

    /** The role a player reported on a server, or null; for tests. */
    public synchronized JsonObject role(String userId, String serverId, String roleId) {
        return roles.get(userId + ":" + serverId + ":" + roleId);
    }

    /** The FCM token linked to a player's role ("" ids: to the player), or null; for tests. */
    public synchronized String fcmToken(String userId, String serverId, String roleId) {
        return fcmTokens.get(userId + ":" + serverId + ":" + roleId);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        start(port);
        System.out.println("[game-server] listening on http://127.0.0.1:" + port + "/");
    }

    /** One request as the handlers see it. */
    private static final class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        String token;
        Account user;
        String tokenProblem;

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : text(e);
        }
    }

    /** A handler's answer: the envelope plus the HTTP status. */
    private static final class Reply {
        int status = 200;
        int code;
        String message;
        Object data;

        static Reply ok(String message, Object data) {
            Reply r = new Reply();
            r.message = message;
            r.data = data;
            return r;
        }

        static Reply fail(int code, String message) {
            Reply r = new Reply();
            r.code = code;
            r.message = message;
            return r;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        requests.merge(method + " " + path, 1, Integer::sum);
        if ("GET".equals(method) && "/cs/index.html".equals(path)) {
            send(ex, 200, "text/html; charset=utf-8", CS_PAGE.getBytes(StandardCharsets.UTF_8));
            System.out.println("[game-server] GET " + path + " -> page");
            return;
        }
        if (down) {
            send(ex, 503, "text/plain; charset=utf-8", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            System.out.println("[game-server] " + method + " " + path + " -> 503 (down)");
            return;
        }
        if (portal) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body>Sign in to the network</body></html>".getBytes(StandardCharsets.UTF_8));
            System.out.println("[game-server] " + method + " " + path + " -> portal page");
            return;
        }
        Reply reply;
        try {
            reply = route(parse(ex, method, path));
        } catch (Exception e) {
            reply = Reply.fail(BAD_PARAMETER, "Bad request: " + e.getMessage());
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errCode", reply.code);
        envelope.addProperty("message", reply.message);
        if (reply.data != null) { // Gson reads no null into a JsonObject
            envelope.add("data", gson.toJsonTree(reply.data));
        }
        send(ex, reply.status, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("[game-server] " + method + " " + path + " -> " + (reply.status == 200 ? reply.code : reply.status));
    }

    private Req parse(HttpExchange ex, String method, String path) throws IOException {
        Req r = new Req();
        r.method = method;
        r.path = path;
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            r.body = JsonParser.parseString(body).getAsJsonObject();
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("gt ") || auth.length() == 3) {
            r.tokenProblem = "Not logged in: no token";
        } else {
            r.token = auth.substring(3);
            String userId = tokens.get(r.token);
            r.user = userId == null ? null : accounts.get(userId);
            if (r.user == null) {
                r.tokenProblem = "Not logged in: unknown or expired token";
            }
        }
        return r;
    }

    private Reply route(Req r) {
        String key = r.method + " " + r.path;
        lastBodies.put(key, r.body);
        Function<Req, Reply> handler = open.get(key);
        if (handler == null && (handler = member.get(key)) != null && r.user == null) {
            return Reply.fail(NOT_LOGGED_IN, r.tokenProblem);
        }
        if (handler == null) {
            Reply notFound = Reply.fail(404, "No such endpoint: " + key);
            notFound.status = 404;
            return notFound;
        }
        return handler.apply(r);
    }

    // ---- config and notices

    private Reply config() {
        JsonObject cfg = new JsonObject();
        cfg.addProperty("cs_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/cs/index.html");
        cfg.addProperty("upload_track_event", trackEvents);
        cfg.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return Reply.ok("ok", cfg);
    }

    private Reply announcement() {
        JsonObject a = new JsonObject();
        a.addProperty("title", "Announcement");
        a.addProperty("content", ANNOUNCEMENT);
        a.addProperty("time", startTime);
        return Reply.ok("ok", a);
    }

    private Reply unread(Req r) {
        // No agent answers here, so a player never has unread replies.
        JsonObject o = new JsonObject();
        o.addProperty("userId", r.user.userId);
        o.addProperty("unread", 0);
        return Reply.ok("ok", o);
    }

    // ---- logins

    private Reply visitorLogin(Req r) {
        String deviceId = r.query.getOrDefault("device_id", "");
        if (deviceId.isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "device_id is required for a visitor login");
        }
        Account a = accounts.get(visitors.get(deviceId));
        boolean created = a == null;
        if (created) {
            a = newAccount("visitor", r);
            a.nick = "Guest" + a.userId;
            a.deviceId = deviceId;
            visitors.put(deviceId, a.userId);
        }
        return login(a, created, null);
    }

    private Reply emailLogin(Req r) {
        Account a = accounts.get(emails.get(r.str("username").toLowerCase()));
        if (a == null) {
            return Reply.fail(NO_ACCOUNT, "No account uses this email");
        }
        if (!sha256Hex(r.str("password")).equals(a.passwordHash)) {
            return Reply.fail(WRONG_PASSWORD, "Wrong password");
        }
        return login(a, false, null);
    }

    /** Logs in with a third-party account, making a new player the first time. */
    private Reply thirdLogin(Req r) {
        String type = r.str("type");
        String openId = r.str("openId");
        if (type.isEmpty() || openId.isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "type and openId are required");
        }
        Account a = accounts.get(thirds.get(type + ":" + openId));
        boolean created = a == null;
        if (created) {
            a = newAccount(type, r);
            attachThird(a, type, openId, r.str("openUserInfo"));
        }
        return login(a, created, openId);
    }

    /**
     * Logs in with a third-party account; an unknown one is bound to the logged-in player when that
     * player has none of this type, otherwise it gets a new player.
     */
    private Reply socialiteLogin(Req r) {
        String type = r.str("type");
        JsonObject openData = JsonParser.parseString(r.str("openData")).getAsJsonObject();
        String openId = openData.has("openId") ? text(openData.get("openId")) : "";
        String openUserInfo = openData.has("openUserInfo") ? text(openData.get("openUserInfo")) : "";
        if (type.isEmpty() || openId.isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "type and openData.openId are required");
        }
        Account a = accounts.get(thirds.get(type + ":" + openId));
        boolean created = false;
        if (a == null && r.user != null && !r.user.thirds.containsKey(type)) {
            a = r.user;
            attachThird(a, type, openId, openUserInfo);
        } else if (a == null) {
            a = newAccount(type, r);
            attachThird(a, type, openId, openUserInfo);
            created = true;
        }
        return login(a, created, openId);
    }

    private Reply tokenRefresh(Req r) {
        tokens.remove(r.token);
        return login(r.user, false, null);
    }

    private Reply logout(Req r) {
        tokens.remove(r.token);
        return Reply.ok("Logged out", new JsonObject());
    }

    private Account newAccount(String type, Req r) {
        Account a = new Account(String.valueOf(nextUserId++), type, r.query.get("platform"));
        accounts.put(a.userId, a);
        return a;
    }

    private Reply login(Account a, boolean created, String openId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.userId);
        return Reply.ok(created ? "Account created" : "Login successful", a.toJson(token, created, openId));
    }

    // ---- binds

    private Reply bindThird(Req r) {
        String type = r.str("type");
        String openId = r.str("openId");
        if (type.isEmpty() || openId.isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "type and openId are required");
        }
        String owner = thirds.get(type + ":" + openId);
        if (owner != null && !owner.equals(r.user.userId)) {
            return Reply.fail(ALREADY_BOUND, "This " + type + " account is bound to another player");
        }
        if (owner == null && r.user.thirds.containsKey(type)) {
            return Reply.fail(ALREADY_BOUND, "This player is already bound to another " + type + " account");
        }
        attachThird(r.user, type, openId, r.str("openUserInfo"));
        return Reply.ok("Bound", r.user.toJson(r.token, false, openId));
    }

    private void attachThird(Account a, String type, String openId, String openUserInfo) {
        a.thirds.put(type, openId);
        thirds.put(type + ":" + openId, a.userId);
        try {
            JsonObject info = JsonParser.parseString(openUserInfo).getAsJsonObject();
            if (info.has("nick")) {
                a.nick = text(info.get("nick"));
            }
            if (info.has("avatar")) {
                a.avatar = text(info.get("avatar"));
            }
        } catch (RuntimeException notAnObject) {
            // The profile is optional; the account keeps its own nick.
        }
    }

    private Reply bindEmail(Req r) {
        String email = r.str("username").toLowerCase();
        if (email.isEmpty() || r.str("password").isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "Email and password are required");
        }
        if (r.user.email != null) {
            return Reply.fail(ALREADY_BOUND, "This player already has an email bound");
        }
        if (emails.containsKey(email)) {
            return Reply.fail(ALREADY_BOUND, "This email is bound to another player");
        }
        Reply wrong = useCaptcha(email, r.str("captcha"));
        if (wrong != null) {
            return wrong;
        }
        r.user.email = email;
        r.user.passwordHash = sha256Hex(r.str("password"));
        emails.put(email, r.user.userId);
        return Reply.ok("Bound", r.user.toJson(r.token, false, null));
    }

    // ---- captcha and passwords

    private Reply sendCaptcha(Req r) {
        String email = r.str("username").toLowerCase();
        if (!email.contains("@")) {
            return Reply.fail(BAD_PARAMETER, "A valid email is required");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(email, code);
        System.out.println("[game-server] captcha for " + email + ": " + code);
        return Reply.ok("Captcha sent", new JsonObject());
    }

    /** Null when the code is the one last sent to this email; the code is then used up. */
    private Reply useCaptcha(String email, String code) {
        if (code.isEmpty() || !code.equals(captchas.get(email))) {
            return Reply.fail(WRONG_CAPTCHA, "Wrong or missing captcha");
        }
        captchas.remove(email);
        return null;
    }

    private Reply changePassword(Req r) {
        if (r.user.passwordHash == null) {
            return Reply.fail(NO_ACCOUNT, "This player has no password; bind an email first");
        }
        if (!sha256Hex(r.str("oldPassword")).equals(r.user.passwordHash)) {
            return Reply.fail(WRONG_PASSWORD, "Wrong old password");
        }
        if (r.str("newPassword").isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "The new password is empty");
        }
        r.user.passwordHash = sha256Hex(r.str("newPassword"));
        return Reply.ok("Password changed", new JsonObject());
    }

    private Reply resetPassword(Req r) {
        String email = r.str("username").toLowerCase();
        Account a = accounts.get(emails.get(email));
        if (a == null) {
            return Reply.fail(NO_ACCOUNT, "No account uses this email");
        }
        if (r.str("password").isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "The new password is empty");
        }
        Reply wrong = useCaptcha(email, r.str("captcha"));
        if (wrong != null) {
            return wrong;
        }
        a.passwordHash = sha256Hex(r.str("password"));
        return Reply.ok("Password reset", new JsonObject());
    }

    // ---- player data

    private Reply customInfo(Req r) {
        r.user.customInfo = r.str("info");
        return Reply.ok("Saved", new JsonObject());
    }

    private Reply role(Req r) {
        String serverId = r.str("serverId");
        String roleId = r.str("roleId");
        if (serverId.isEmpty() || roleId.isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "serverId and roleId are required");
        }
        JsonObject role = r.body.deepCopy();
        role.addProperty("userId", r.user.userId);
        roles.put(r.user.userId + ":" + serverId + ":" + roleId, role);
        return Reply.ok("Saved", new JsonObject());
    }

    /** Answers the number of log entries taken (the SDK reads the data as a string). */
    private Reply uploadLogs(Req r) {
        JsonElement parsed = JsonParser.parseString(r.str("logs"));
        if (!parsed.isJsonArray()) {
            return Reply.fail(BAD_PARAMETER, "logs must be a JSON array");
        }
        JsonArray entries = parsed.getAsJsonArray();
        for (JsonElement entry : entries) {
            logs.add(entry);
        }
        return Reply.ok("Saved", String.valueOf(entries.size()));
    }

    private Reply adjustId(Req r) {
        if (!r.user.userId.equals(r.str("userId")) || r.str("adjustId").isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "userId must be the logged-in player's and adjustId is required");
        }
        adjustIds.put(r.user.userId, r.str("adjustId"));
        return Reply.ok("Saved", new JsonObject());
    }

    private Reply fcmToken(Req r) {
        if (!r.user.userId.equals(r.str("userId")) || r.str("token").isEmpty()) {
            return Reply.fail(BAD_PARAMETER, "userId must be the logged-in player's and token is required");
        }
        fcmTokens.put(r.user.userId + ":" + r.str("serverId") + ":" + r.str("roleId"), r.str("token"));
        return Reply.ok("Saved", new JsonObject());
    }

    // ---- payments

    /**
     * The store signs a purchase's original JSON as Base64(SHA-256("goat-store:" + json)). A
     * receipt is accepted once, for the product it names.
     */
    private Reply verifyReceipt(Req r) {
        String receipt = r.str("receiptData");
        String signature = r.str("signature");
        if (receipt.isEmpty() || !signature.equals(Base64.getEncoder().encodeToString(sha256("goat-store:" + receipt)))) {
            return Reply.fail(BAD_RECEIPT, "Receipt signature is invalid");
        }
        JsonObject purchase = JsonParser.parseString(receipt).getAsJsonObject();
        String productId = purchase.has("productId") ? text(purchase.get("productId")) : "";
        if (!productId.equals(r.str("skuId"))) {
            return Reply.fail(BAD_RECEIPT, "Receipt is for " + productId + ", not " + r.str("skuId"));
        }
        String purchaseToken = purchase.has("purchaseToken") ? text(purchase.get("purchaseToken")) : receipt;
        if (!usedReceipts.add(purchaseToken)) {
            return Reply.fail(RECEIPT_USED, "Receipt has already been used");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "GT" + (orders.size() + 1));
        order.addProperty("storeOrderId", purchase.has("orderId") ? text(purchase.get("orderId")) : null);
        order.addProperty("userId", r.user.userId);
        for (String key : new String[]{"cpOrderId", "skuId", "amount", "currency", "serverId", "roleId", "ext"}) {
            order.addProperty(key, r.str(key));
        }
        orders.add(order);
        return Reply.ok("Payment verified", order);
    }

    // ---- helpers

    static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256Hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : sha256(s)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
