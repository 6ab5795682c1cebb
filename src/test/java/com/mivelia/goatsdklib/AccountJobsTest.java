/*
 * Drives the SDK's account calls end to end through the Unity example device and checks what
 * reaches Unity, the HTTP server, Adjust and the stored user. Each test restarts the GameServer on
 * the example port and copies System.out into a buffer. captcha() pulls from that buffer the last
 * code printed for a mail, so binding and password reset can use the code the server issued.
 * Helpers count server requests, Unity replies by funcName and tracked Adjust events, and build
 * the login and bind JSON. Repeating one action within the 800 ms click throttle is dropped, so
 * tests settle the device for 800 ms before a repeat.
 */
package com.mivelia.goatsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.auth.UserPersisted;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.ClickLocker;
import com.velsavik.sdk.common.utils.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;

/**
 * The account jobs (quick, visitor and account login, captcha mail, bind by mail, passwords, logout,
 * last login info, language) and the rules they rest on. Each test has a fresh server, so this
 * device's visitor is new and has no mail bound; the captchas it "mails" are read from System.out.
 */
public class AccountJobsTest extends AppTestBase {
    private static int next;
    /**
     * Holds everything printed since this test's setup. StringBuffer is synchronized, so it can
     * take output printed from any thread.
     */
    private final StringBuffer printed = new StringBuffer();
    /**
     * The real System.out. The copying stream writes through to it, and restoreOut puts it back.
     */
    private PrintStream stdout;

    /**
     * JUnit runs the base class's startApp first, so the app is already up when the server is
     * replaced. Stopping the old server first frees the port for the new one.
     */
    @Before
    public void freshServerListened() throws Exception {
        server.stop();
        server = GameServer.start(UnityExample.serverPort());
        stdout = System.out;
        // Every byte goes to the real stdout and is also appended to printed as one char. That
        // keeps ASCII lines such as "captcha for x: 123456" readable by captcha().
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.append((char) b);
            }
        }, true));
    }

    @After
    public void restoreOut() {
        // Without this the copying stream would outlive the test, and the next setup would wrap
        // its copy around it rather than around the real stream.
        System.setOut(stdout);
    }

    @Test
    public void quickLoginMakesAVisitorThenLogsInWithTheStoredToken() throws Exception {
        // A baseline count, because Adjust.TRACKED_EVENTS is not cleared here. The test expects
        // exactly one more rg01ad event after the first quick login and none after the second.
        int registrations = tracked("rg01ad");
        call("doLogin", "{\"userType\":\"quick\"}");
        JsonObject first = userInfo("loginResult");
        assertTrue(reply("loginResult").get("isSuccess").getAsBoolean());
        assertEquals(1, requests("POST /api/v1/visitorLogin"));
        assertTrue(AuthManager.currentLoginUser(app).isCreate());
        assertEquals(registrations + 1, tracked("rg01ad"));
        assertEquals(first.get("token").getAsString(), AuthManager.currentLoginUser(app).getToken());

        // A later start: the stored token logs the same user in.
        device = new UnityExample.Device(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A new activity stands for a later app start. The user persisted by the first login
        // stays, so the next quick login goes through tokenRefresh rather than creating a second
        // visitor.
        device.settle(0);
        call("doLogin", "{\"userType\":\"quick\"}");
        assertEquals(1, requests("POST /api/v1/tokenRefresh"));
        assertEquals(1, requests("POST /api/v1/visitorLogin"));
        assertEquals(first.get("userId").getAsString(), userInfo("loginResult").get("userId").getAsString());
        assertEquals(registrations + 1, tracked("rg01ad"));
    }

    @Test
    public void aRefusedTokenFallsBackToVisitorLoginTriedFourTimes() throws Exception {
        // Seeds a persisted user whose token the busy server will refuse, so quick login tries
        // tokenRefresh before visitor login.
        GoatUser stale = new GoatUser();
        stale.setToken("stale");
        UserPersisted.setAuthUser(app, stale);
        int failures = tracked("ls03ad");
        // The GameServer must release the port so a bare HttpServer can bind it and answer every
        // path with errCode 1099.
        server.stop();
        final Map<String, Integer> hits = new ConcurrentHashMap<>();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", UnityExample.serverPort()), 0);
        busy.createContext("/", ex -> {
            // Counts hits per path. The handler runs on the HttpServer's own thread while the test
            // thread reads the map, hence ConcurrentHashMap.
            hits.merge(ex.getRequestURI().getPath(), 1, Integer::sum);
            byte[] body = "{\"errCode\":1099,\"message\":\"Server busy\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        busy.start();
        try {
            call("doLogin", "{\"userType\":\"quick\"}");
            assertEquals(1, (int) hits.get("/api/v1/tokenRefresh"));
            // One refused refresh, then four visitor login attempts before the failure reaches
            // Unity.
            assertEquals(4, (int) hits.get("/api/v1/visitorLogin"));
            // Unity hears only the last failure; the token's and the visitor's both count as login failures.
            assertEquals(1, replies("loginResult"));
            assertEquals(1099, reply("loginResult").get("code").getAsInt());
            assertEquals("Server busy", reply("loginResult").get("msg").getAsString());
            assertEquals(failures + 2, tracked("ls03ad"));
            // The retry count starts again for the next login (past the click throttle).
            device.settle(800);
            call("doLogin", "{\"userType\":\"quick\"}");
            // 8 = 4 earlier attempts + 4 new ones. The second login gets its full set of attempts
            // rather than continuing the first count.
            assertEquals(8, (int) hits.get("/api/v1/visitorLogin"));
        } finally {
            // The finally block always restarts a GameServer on the port, so later tests and the
            // next setup's server.stop() find one running.
            busy.stop(0);
            server = GameServer.start(UnityExample.serverPort());
        }
    }

    @Test
    public void captchaMailBindsTheVisitorToTheMail() throws Exception {
        String email = "bind" + (++next) + "@example.com";
        call("doLogin", "{\"userType\":\"quick\"}");
        String visitor = userInfo("loginResult").get("userId").getAsString();
        // The loading HUD is up during the call and down after it.
        device.call("sendEmail", "{\"email\":\"" + email + "\"}");
        // Read right after device.call and before settle, so the HUD shown for the pending request
        // is still up.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        device.settle(0);
        assertFalse(hud.isShowing());
        assertTrue(reply("sendEmailResult").get("isSuccess").getAsBoolean());

        // The "x" prefix makes the captcha wrong. The test expects bind code 1005, and login with
        // that mail then fails with 1003.
        call("doBind", bind(email, "pw1", "x" + captcha(email)));
        assertFalse(reply("bindResult").get("isSuccess").getAsBoolean());
        assertEquals(1005, reply("bindResult").get("code").getAsInt());
        call("doLogin", login(email, "pw1"));
        assertEquals(1003, reply("loginResult").get("code").getAsInt());

        // With the right captcha the bind succeeds and keeps the visitor's userId, so the visitor
        // now has the mail attached.
        call("doBind", bind(email, "pw1", captcha(email)));
        assertTrue(reply("bindResult").get("isSuccess").getAsBoolean());
        assertEquals(visitor, userInfo("bindResult").get("userId").getAsString());
        assertEquals(email, userInfo("bindResult").get("email").getAsString());
        // The bind reply is stored, and later calls carry its token.
        assertEquals(email, AuthManager.currentLoginUser(app).getEmail());
    }

    @Test
    public void accountLoginWithMailAndPassword() throws Exception {
        // boundAccount gets the address after next is incremented. The login calls below rebuild
        // the same address from next without incrementing it.
        String visitor = boundAccount("login" + (++next) + "@example.com", "pw1");
        call("doLogin", login("login" + next + "@example.com", "bad"));
        assertFalse(reply("loginResult").get("isSuccess").getAsBoolean());
        assertEquals(1004, reply("loginResult").get("code").getAsInt());
        assertEquals("Wrong password", reply("loginResult").get("msg").getAsString());

        // The wrong-password login used the doLogin throttle window, so without this wait the next
        // login would be dropped with no reply.
        device.settle(800);
        call("doLogin", login("login" + next + "@example.com", "pw1"));
        JsonObject user = userInfo("loginResult");
        assertEquals(visitor, user.get("userId").getAsString());
        assertEquals(user.get("token").getAsString(), AuthManager.currentLoginUser(app).getToken());
    }

    @Test
    public void emptyFieldsToastAndSendNothing() throws Exception {
        // Each row holds the method, the JSON body, and the toast expected for the empty field.
        String[][] calls = {
                {"doLogin", login("", "pw"), "username or password is empty"},
                {"doLogin", login("a@example.com", ""), "username or password is empty"},
                {"sendEmail", "{\"email\":\"\"}", "Email is empty"},
                {"doBind", bind("a@example.com", "pw", ""), "username or password or captcha is empty"},
                {"resetPassword", "{\"account\":\"a@example.com\",\"password\":\"\",\"captcha\":\"1\"}",
                        "username or password or captcha is empty"},
                {"changePassword", "{\"oldPassword\":\"\",\"newPassword\":\"b\"}", "password or newPassword is empty"},
        };
        for (String[] c : calls) {
            call(c[0], c[1]);
            // c[0] is the assertion message, so a failure names the call.
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
            // Clears the toast so the next row cannot pass on a toast left from this one.
            ShadowToast.reset();
        }
        // An empty field produces only a toast: no Unity reply and, as checked below, no request.
        assertEquals(0, UnityPlayer.SENT_MESSAGES.size());
        for (String path : new String[]{"login", "captcha/email", "binding/email", "password/reset", "password/change"}) {
            assertEquals(path, 0, requests("POST /api/v1/" + path));
        }
    }

    @Test
    public void resetPasswordWithTheMailedCaptcha() throws Exception {
        String email = "reset" + (++next) + "@example.com";
        String visitor = boundAccount(email, "pw1");
        call("sendEmail", "{\"email\":\"" + email + "\"}");
        // Two captchas were printed for this mail, one from boundAccount and one from the
        // sendEmail above. captcha() keeps the last match, which is the reset one.
        call("resetPassword", "{\"account\":\"" + email + "\",\"password\":\"pw2\",\"captcha\":\"" + captcha(email) + "\"}");
        assertTrue(reply("resetPasswordResult").get("isSuccess").getAsBoolean());
        call("doLogin", login(email, "pw2"));
        assertEquals(visitor, userInfo("loginResult").get("userId").getAsString());
    }

    @Test
    public void changePasswordOfTheLoggedInUser() throws Exception {
        String email = "change" + (++next) + "@example.com";
        boundAccount(email, "pw1");
        // Old and new passwords are equal. The test expects a success reply under
        // resetPasswordResult with no password/change request.
        call("changePassword", "{\"oldPassword\":\"pw1\",\"newPassword\":\"pw1\"}");
        assertTrue(reply("resetPasswordResult").get("isSuccess").getAsBoolean());
        assertEquals(0, requests("POST /api/v1/password/change"));

        call("changePassword", "{\"oldPassword\":\"bad\",\"newPassword\":\"pw2\"}");
        assertFalse(reply("resetPasswordResult").get("isSuccess").getAsBoolean());
        assertEquals(1004, reply("resetPasswordResult").get("code").getAsInt());

        // The refused change used the throttle window for changePassword. The wait lets the real
        // change through.
        device.settle(800);
        call("changePassword", "{\"oldPassword\":\"pw1\",\"newPassword\":\"pw2\"}");
        assertTrue(reply("resetPasswordResult").get("isSuccess").getAsBoolean());
        call("doLogin", login(email, "pw2"));
        assertTrue(reply("loginResult").get("isSuccess").getAsBoolean());
    }

    @Test
    public void logOutClearsTheStoredUser() throws Exception {
        call("doLogin", "{\"userType\":\"quick\"}");
        call("logOut", "{}");
        // After logOut both the in-memory token and the stored goat_auth_user entry are empty.
        assertEquals(1, requests("POST /api/v1/logOut"));
        assertFalse(AuthManager.accessTokenIsExist(app));
        assertEquals("", Cache.getInstance().getFileCache(app).readString("goat_auth_user"));

        call("doLogin", "{\"userType\":\"quick\"}");
        // With no token left, quick login goes straight to visitorLogin. The count of 2 includes
        // the login before logOut.
        assertEquals(2, requests("POST /api/v1/visitorLogin"));
        assertEquals(0, requests("POST /api/v1/tokenRefresh"));
    }

    @Test
    public void saveLastLoginInfoSendsOnlyNonEmptyInfo() throws Exception {
        call("doLogin", "{\"userType\":\"quick\"}");
        List<String> heard = new ArrayList<>();
        // The empty info produces neither a request nor a callback. Only the second call posts to
        // customInfo and answers "success Saved".
        GoatSDK.getInstance().saveLastLoginInfo(device.activity, "", record(heard));
        GoatSDK.getInstance().saveLastLoginInfo(device.activity, "{\"last\":\"quick\"}", record(heard));
        device.settle(0);
        assertEquals(1, requests("POST /api/v1/player/customInfo"));
        assertEquals("[success Saved]", heard.toString());
    }

    @Test
    public void aPortalPageInPlaceOfTheServersAnswerReachesTheCallerAsAnError() throws Exception {
        // The server answers with a page instead of JSON. The test expects Gson's parse error to
        // arrive through onError as one "error ..." entry.
        server.setPortal(true);
        try {
            List<String> heard = new ArrayList<>();
            GoatSDK.getInstance().sendVerifyCode(device.activity, "portal@example.com", record(heard));
            device.settle(0);
            assertEquals(1, heard.size());
            assertTrue(heard.get(0), heard.get(0).contains("Expected BEGIN_OBJECT but was STRING"));
        } finally {
            server.setPortal(false);
        }
    }

    @Test
    public void setLanguageStoresOnlyTheXxYyForm() throws Exception {
        // Captured so the test can show that the refused "fr" (a toast) leaves the language as it
        // was. Only the xx_YY form "fr_FR" is applied.
        String before = Device.get(Device.Info.LANGUAGE);
        GoatSDK.getInstance().setLanguage(device.activity, "fr");
        assertEquals("Language format is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Device.get(Device.Info.LANGUAGE));
        GoatSDK.getInstance().setLanguage(device.activity, "fr_FR");
        assertEquals("fr_FR", Device.get(Device.Info.LANGUAGE));
    }

    @Test
    public void persistedPathsStoreWholeUsersAndMergePartialOnes() {
        // Only the path decides what persisted does. The host and port need not be the running
        // server's.
        String base = "http://127.0.0.1:18765";
        JsonObject user = new JsonObject();
        user.addProperty("userId", "u1");
        user.addProperty("token", "t1");
        user.addProperty("nick", "One");
        // A customInfo path does not store the user, so no token exists afterwards.
        AuthManager.persisted(app, base + "/api/v1/player/customInfo", user);
        assertFalse(AuthManager.accessTokenIsExist(app));

        // The query string does not stop the login path from matching. The whole user is stored,
        // with token t1.
        AuthManager.persisted(app, base + "/api/v1/login?device_id=d", user);
        assertEquals("t1", AuthManager.currentLoginUser(app).getToken());

        JsonObject partial = new JsonObject();
        partial.addProperty("nick", "Two");
        // binding/email merges: only nick changes to Two, while userId u1 and token t1 stay. The
        // merged user is also written to goat_auth_user.
        AuthManager.persisted(app, base + "/api/v1/binding/email", partial);
        GoatUser merged = AuthManager.currentLoginUser(app);
        assertEquals("u1", merged.getUserId());
        assertEquals("t1", merged.getToken());
        assertEquals("Two", merged.getNick());
        assertTrue(Cache.getInstance().getFileCache(app).readString("goat_auth_user").contains("\"Two\""));
    }

    @Test
    public void storedUserIsLookedUpInMemoryThenUserJsonThenToken() {
        // With nothing in memory, the user is read from the goat_auth_user JSON in the file cache.
        Cache.getInstance().getFileCache(app).writeString("goat_auth_user", "{\"userId\":\"c1\",\"token\":\"tc1\"}");
        assertEquals("c1", AuthManager.currentLoginUser(app).getUserId());
        // Memory holds a token now, so the file is not read again.
        Cache.getInstance().getFileCache(app).writeString("goat_auth_user", "{\"userId\":\"c2\",\"token\":\"tc2\"}");
        assertEquals("c1", AuthManager.currentLoginUser(app).getUserId());

        // Clears both memory and file. Only goat_user_token is then set: "gt tok9" yields a user
        // with token tok9 and no userId.
        UserPersisted.clear(app);
        Cache.getInstance().getFileCache(app).writeString("goat_user_token", "gt tok9");
        GoatUser user = AuthManager.currentLoginUser(app);
        assertEquals("tok9", user.getToken());
        assertNull(user.getUserId());
    }

    @Test
    public void clicksOnOneActionAreThrottled() throws Exception {
        // The assertions show that only an immediate repeat of the same key is blocked. After "b",
        // "a" is allowed again at once.
        ClickLocker locker = new ClickLocker(800);
        assertTrue(locker.allowClick("a"));
        assertFalse(locker.allowClick("a"));
        assertTrue(locker.allowClick("b"));
        assertTrue(locker.allowClick("a"));

        // A second tap of the same call at once is dropped, with no reply; a rejected empty field
        // does not use up the window.
        device.call("doLogin", login("", ""));
        device.call("doLogin", login("t@example.com", "pw"));
        device.call("doLogin", login("t@example.com", "pw"));
        device.settle(0);
        assertEquals(1, requests("POST /api/v1/login"));
        assertEquals(1, replies("loginResult"));
        // After 800 ms the same login passes again, giving the second login request.
        device.settle(800);
        call("doLogin", login("t@example.com", "pw"));
        assertEquals(2, requests("POST /api/v1/login"));
    }

    /** Binds this device's visitor to the mail; gives its user id. */
    private String boundAccount(String email, String pwd) throws Exception {
        call("doLogin", "{\"userType\":\"quick\"}");
        // The server prints this mail's captcha to System.out, where the next line's captcha()
        // finds it.
        call("sendEmail", "{\"email\":\"" + email + "\"}");
        call("doBind", bind(email, pwd, captcha(email)));
        assertTrue(reply("bindResult").get("isSuccess").getAsBoolean());
        return userInfo("bindResult").get("userId").getAsString();
    }

    private String captcha(String email) {
        // Pattern.quote stops the '.' in the address acting as a wildcard. The loop keeps the last
        // match, and null is returned if none was printed.
        Matcher m = Pattern.compile("captcha for " + Pattern.quote(email) + ": (\\d+)").matcher(printed);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private int requests(String request) {
        return server.requests(request);
    }

    private int replies(String funcName) {
        int n = 0;
        for (String[] message : UnityPlayer.SENT_MESSAGES) {
            // message[2] is the JSON text sent to Unity. The match relies on the compact form
            // "funcName":"name" with no spaces.
            n += message[2].contains("\"funcName\":\"" + funcName + "\"") ? 1 : 0;
        }
        return n;
    }

    private static int tracked(String adjustToken) {
        int n = 0;
        // Iterates a copy, so events tracked meanwhile cannot break the loop.
        for (AdjustEvent event : new ArrayList<>(Adjust.TRACKED_EVENTS)) {
            n += adjustToken.equals(event.eventToken) ? 1 : 0;
        }
        return n;
    }

    private static String login(String account, String pwd) {
        // Built by concatenation with no escaping, so account and password must contain no quote
        // or backslash.
        return "{\"userType\":\"common\",\"account\":\"" + account + "\",\"password\":\"" + pwd + "\"}";
    }

    private static String bind(String account, String pwd, String captcha) {
        return "{\"bindType\":\"common\",\"account\":\"" + account + "\",\"password\":\"" + pwd + "\",\"captcha\":\"" + captcha + "\"}";
    }

    /**
     * Turns each outcome into one string ("success Saved", "failure 1004", "error ..."), so a test
     * can compare kind and order as a list.
     */
    private static GoatIDispatcherCallback<None> record(final List<String> heard) {
        return new GoatIDispatcherCallback<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                heard.add("success " + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                heard.add("failure " + code);
            }

            @Override
            public void onError(Exception e) {
                heard.add("error " + e.getMessage());
            }
        };
    }
}
