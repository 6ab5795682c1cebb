/*
 * Drives the game services end to end through the app's activity: through the base class's call
 * and device.call bridge methods, and directly through GoatSDK. Each test checks the effects on
 * the fake server, on the recorded Adjust, Firebase and Unity lists, and on dialogs, toasts and
 * started activities. Most tests log in first, and the user id from that login keys the server's
 * role and token lookups. Counters such as request counts and log sizes are read before an action
 * and compared after it, so only entries caused by that action are checked. The before and after
 * methods clear the bound role and switch full tracking off again.
 */
package com.mivelia.goatsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.firebase.GoatFirebase;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.webview.DefaultWebChromeClient;
import com.velsavik.sdk.webview.WebViewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Roles, customer service, events, announcement, market, FCM token, unread status and the once-only uploads, from
 * MainActivity or GoatSDK.
 */
public class GameServicesJobsTest extends AppTestBase {
    /**
     * Role given to customServices; jsAskInfo later reads roleId r1 and roleLevel 7 back from it,
     * so these values must stay in step with those assertions.
     */
    static final String CS_ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":3,\"serverName\":\"S3\",\"roleLevel\":7}";
    /**
     * User id of the last login, set by login() and used as the first key of the server's role and
     * FCM token lookups.
     */
    private String uid;

    /**
     * Starts each test with an empty login role, so customServices and reportRole never see a role
     * bound by another test.
     */
    @Before
    public void noRole() {
        AuthManager.setLoginRole(new GoatRole());
    }

    /**
     * Turns full event tracking off on both the fake server and the cached config, because one
     * test turns it on, then clears the role again.
     */
    @After
    public void resetConfig() {
        server.setTrackEvents(false);
        ConfigStorage.getCfg().setTracking(false);
        AuthManager.setLoginRole(new GoatRole());
    }

    /**
     * Quick login through the bridge; the user id comes from the loginResult reply, so tests that
     * need uid must call this first.
     */
    private void login() throws Exception {
        call("doLogin", "{\"userType\":\"quick\"}");
        uid = userInfo("loginResult").get("userId").getAsString();
    }

    @Test
    public void bindRoleStoresAndUploadsTheRole() throws Exception {
        login();
        // A role id not used before, so the server lookup below can only match the role this test
        // stores.
        String rid = "r" + System.nanoTime();
        // Unity message count before binding; bindRole must send no reply, which the last
        // assertion checks.
        int replies = UnityPlayer.SENT_MESSAGES.size();
        call("bindRole", "{\"roleID\":\"" + rid + "\",\"roleName\":\"Hero\",\"serverId\":3,\"serverName\":\"S3\"}");
        // The role is kept locally as the current login role and also stored on the server under
        // user id, server id 3 and role id.
        assertEquals(rid, AuthManager.currentLoginRole().getGoatRoleId());
        JsonObject role = server.role(uid, "3", rid);
        assertEquals("Hero", role.get("roleName").getAsString());
        assertEquals("S3", role.get("serverName").getAsString());
        assertEquals(replies, UnityPlayer.SENT_MESSAGES.size());
    }

    @Test
    public void enterGameRoleLinksTheFcmTokenOnce() throws Exception {
        login();
        String rid = "r" + System.nanoTime();
        // Entering the game links the FCM token to that role on the server.
        reportRole(rid, GoatRole.TYPE_ENTER_GAME);
        assertEquals(GoatFirebase.firebaseToken(), server.fcmToken(uid, "3", rid));
        // Link requests so far; a second enter-game report of the same role must not add one.
        int links = server.requests("POST /sdk/v1/firebase");
        reportRole(rid, GoatRole.TYPE_ENTER_GAME);
        assertEquals(links, server.requests("POST /sdk/v1/firebase"));
        // Other report types store the role but link nothing.
        reportRole(rid + "b", GoatRole.TYPE_CREATE_ROLE);
        assertNotNull(server.role(uid, "3", rid + "b"));
        assertNull(server.fcmToken(uid, "3", rid + "b"));
    }

    /**
     * Builds a role on server 3 with the given enter type and reports it directly through GoatSDK,
     * then settles so the server requests have finished before the caller checks them.
     */
    private void reportRole(String rid, int type) throws Exception {
        GoatRole role = new GoatRole();
        role.setGoatServerId("3");
        role.setGoatServerName("S3");
        role.setGoatRoleId(rid);
        role.setGoatRoleName("Hero");
        role.setGoatEnterType(type);
        GoatSDK.getInstance().reportGameRole(device.activity, role, new HashMap<String, String>());
        device.settle(0);
    }

    @Test
    public void customServicesOpensTheCsPageWithSessionAndBridge() throws Exception {
        login();
        // Session token from the login reply, expected later in the script that the page gets.
        String token = userInfo("loginResult").get("token").getAsString();
        call("customServices", CS_ROLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebViewDialog && dialog.isShowing());
        // The dialog window must carry the full-screen flag.
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        WebView web = webView(dialog.getWindow().getDecorView());
        Uri page = Uri.parse(web.getUrl());
        // With the query stripped, the page url equals the configured CS url; the query carries
        // language, SDK version and target.
        assertEquals(ConfigStorage.getCfg().getCsUrl(), page.buildUpon().clearQuery().build().toString());
        assertEquals("en_US", page.getQueryParameter("language"));
        assertEquals("3.0.1", page.getQueryParameter("sdkVersion"));
        assertEquals("gb", page.getQueryParameter("target"));
        // As the WebView does once the page has its title: the session variables go in.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Customer Service");
        // The last loaded url is the javascript: url that sets authorization and userId from this
        // login.
        String injected = shadowOf(web).getLastLoadedUrl();
        assertTrue(injected, injected.startsWith("javascript:var authorization=('" + token + "');var userId =('" + uid + "');"));
        // The bridge: jsAskConsume queries the owned purchases (and consumes them); close ends the dialog.
        Purchase owned = BillingClient.newStorePurchase(app, "sku_a");
        bridge(web, "jsAskConsume", "t1");
        // The owned list is read through a separate billing client, so this checks the store
        // itself and not SDK state.
        assertFalse(ownedTokens().contains(owned.getPurchaseToken()));
        // A null argument selects the no-argument close method.
        bridge(web, "close", null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customServicesNeedsALoginAndACsUrl() throws Exception {
        // No login has happened yet, so the page is refused with a toast.
        call("customServices", CS_ROLE);
        assertEquals("Sorry, please login again", ShadowToast.getTextOfLatestToast());
        String csUrl = ConfigStorage.getCfg().getCsUrl();
        // The CS url is removed to force the second toast; finally puts it back so later tests
        // keep it even when an assertion fails.
        ConfigStorage.getCfg().setCsUrl(null);
        try {
            login();
            call("customServices", CS_ROLE);
            assertEquals("Sorry, Something is wrong, please close the game and open it again", ShadowToast.getTextOfLatestToast());
        } finally {
            ConfigStorage.getCfg().setCsUrl(csUrl);
        }
        // Neither refused case opened a WebViewDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebViewDialog);
    }

    @Test
    public void csPageFileChooserGetsThePickedFileThroughOnActivityResult() throws Exception {
        login();
        call("customServices", CS_ROLE);
        WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Collects what the chooser hands back to the page's callback.
        final List<Uri> picked = new ArrayList<>();
        // As the WebView does when the page's file input is tapped (the form that Robolectric's
        // WebView can parse the answer of); the device answers the picker.
        ((DefaultWebChromeClient) shadowOf(web).getWebChromeClient()).openFileChooser(picked::add, "*/*", "");
        // Settling lets the device's picker answer come back through onActivityResult.
        device.settle(0);
        assertEquals(1, picked.size());
        assertEquals("file", picked.get(0).getScheme());
    }

    @Test
    public void jsAskInfoAnswersOnlyOnTheCsHost() throws Exception {
        login();
        call("customServices", CS_ROLE);
        WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Reports the page as fully loaded, as the WebView would, before the bridge is queried.
        chrome.onProgressChanged(web, 100);
        // The answer is JSON built from the login and from CS_ROLE.
        JsonObject info = new Gson().fromJson((String) bridge(web, "jsAskInfo", ""), JsonObject.class);
        assertEquals(uid, info.get("userId").getAsString());
        assertEquals("r1", info.get("roleId").getAsString());
        assertEquals("7", info.get("roleLevel").getAsString());
        // The bridge also pushes the same info to the page through a sendJSInfo script.
        String last = shadowOf(web).getLastLoadedUrl();
        assertTrue(last, last.startsWith("javascript:sendJSInfo({"));
        // Another site (same scheme and port, other host) gets nothing, and no session variables.
        web.loadUrl(ConfigStorage.getCfg().getCsUrl().replace("127.0.0.1", "localhost"));
        chrome.onProgressChanged(web, 100);
        // Off the CS host, jsAskInfo answers with an empty string.
        assertEquals("", bridge(web, "jsAskInfo", ""));
        chrome.onReceivedTitle(web, "Elsewhere");
        // The title callback injects no script here, so the last loaded url is still the localhost
        // page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:"));
    }

    @Test
    public void trackEventGoesThroughTheEventsMapsAndTheSdkLog() throws Exception {
        String rid = "r" + System.nanoTime();
        // Baseline sizes of the Adjust, Firebase and server log lists; the new entries are read at
        // these indexes.
        int adjust = Adjust.TRACKED_EVENTS.size();
        int firebase = FirebaseAnalytics.LOGGED_EVENTS.size();
        int logs = server.logs().size();
        call("trackEvent", "{\"eventName\":\"sdk_login_success\",\"roleID\":\"" + rid + "\",\"roleName\":\"Hero\",\"serverID\":3,\"serverName\":\"S3\",\"roleLevel\":7}");
        AdjustEvent event = Adjust.TRACKED_EVENTS.get(adjust);
        // sdk_login_success is in both the Adjust and Firebase maps; each platform gets its own
        // event name plus the role id as a parameter.
        assertEquals("ls02ad", event.eventToken);
        assertEquals(rid, event.partnerParameters.get("roleId"));
        assertEquals("login", FirebaseAnalytics.LOGGED_EVENTS.get(firebase).getKey());
        assertEquals(rid, FirebaseAnalytics.LOGGED_EVENTS.get(firebase).getValue().getString("roleId"));
        JsonObject value = logged("sdk_login_success", logs).get(0);
        assertEquals(rid, value.get("roleId").getAsString());
        assertEquals("7", value.get("roleLevel").getAsString());
        // The flags record which platforms got the event: Adjust and Firebase did, Facebook did
        // not.
        assertFlags(value, "1", "0", "1");
    }

    @Test
    public void eventsOutsideTheWhitelistAreLoggedOnlyWithFullTracking() throws Exception {
        int logs = server.logs().size();
        HashMap<String, String> params = new HashMap<>();
        params.put("stage", "4");
        GoatSDK.getInstance().trackEvent(device.activity, "level_up", params);
        GoatSDK.getInstance().trackEvent(device.activity, "open_pay_interface");
        device.settle(0);
        // With full tracking off, neither event reaches the server log.
        assertTrue(logged("level_up", logs).isEmpty());
        assertTrue(logged("open_pay_interface", logs).isEmpty());
        server.setTrackEvents(true);
        // The server's new tracking setting only takes effect once the config is fetched again
        // through initCfg and settled.
        ConfigStorage.initCfg(device.activity);
        device.settle(0);
        GoatSDK.getInstance().trackEvent(device.activity, "level_up", params);
        GoatSDK.getInstance().trackEvent(device.activity, "open_pay_interface");
        device.settle(0);
        JsonObject value = logged("level_up", logs).get(0);
        assertEquals("4", value.get("stage").getAsString());
        // level_up is in no platform map, so every flag is 0, while its params still go into the
        // log value.
        assertFlags(value, "0", "0", "0");
        assertFlags(logged("open_pay_interface", logs).get(0), "1", "0", "1");
    }

    @Test
    public void getAnnouncementRepliesWithTheServersMessage() throws Exception {
        call("getAnnouncement", "{}");
        assertEquals("ok", reply("getAnnouncementResult").get("msg").getAsString());
    }

    @Test
    public void openGoogleMarketOpensTheStorePageOrTheWebStore() throws Exception {
        device.call("openGoogleMarket", "{}");
        // With no store app installed, the store's web page is opened.
        assertEquals("https://play.google.com/store/apps/details?id=com.mivelia.goat", startedUrl());
        // With a store app on the device (after the click throttle's 800 ms).
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity that answers market: views, so the store intent can resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        // Waits past the 800 ms click throttle so the second call is not dropped.
        device.settle(900);
        device.call("openGoogleMarket", "{}");
        assertEquals("market://details?id=com.mivelia.goat", startedUrl());
    }

    /** The page of the activity just started (before the device's settle reports it). */
    private String startedUrl() {
        // Pops the next started intent, so each call consumes exactly one started activity.
        return shadowOf(device.activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void getFirebaseTokenRepliesWithTheToken() throws Exception {
        call("FireBaseUtils.getFirebaseToken", "");
        assertEquals(GoatFirebase.firebaseToken(), reply("getFcmTokenResult").get("fcmToken").getAsString());
    }

    @Test
    public void getCsUnReadStatusGivesTheServersStatus() throws Exception {
        login();
        final List<JsonObject> got = new ArrayList<>();
        // The unread status arrives through the success callback once the device settles.
        GoatSDK.getInstance().getCsUnReadStatus(device.activity, new GoatIDispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                got.add(data);
            }
        });
        device.settle(0);
        assertEquals(uid, got.get(0).get("userId").getAsString());
        // A freshly created user has 0 unread.
        assertEquals(0, got.get(0).get("unread").getAsInt());
    }

    @Test
    public void installLogIsUploadedOnceNotAgainAtTheNextStart() throws Exception {
        int logs = server.logs().size();
        // The install log is uploaded some time after start: 3500 ms first, then up to ten more
        // settles until the goat_install_log flag is set in the file cache.
        device.settle(3500);
        for (int i = 0; i < 10 && !Cache.getInstance().getFileCache(app).readBoolean("goat_install_log"); i++) {
            device.settle(0);
        }
        assertTrue(Cache.getInstance().getFileCache(app).readBoolean("goat_install_log"));
        List<JsonObject> installs = logged("goat_install_log", logs);
        // The install log records that Adjust is integrated, as 1.
        assertEquals(1, installs.get(0).get("integration_adjust").getAsInt());
        // A second MainActivity, settled for the same 3500 ms, must not upload it again, since the
        // flag persists in the file cache.
        new UnityExample.Device(Robolectric.buildActivity(MainActivity.class).setup().get()).settle(3500);
        assertEquals(installs.size(), logged("goat_install_log", logs).size());
    }

    @Test
    public void adjustIdAndFcmTokenAreUploadedOncePerUser() throws Exception {
        // Request counts before the first login of a new user.
        int adjust = server.requests("POST /sdk/v1/adjust");
        int fcm = server.requests("POST /sdk/v1/firebase");
        login();
        // The first login uploads the Adjust id and the FCM token once each.
        assertEquals(adjust + 1, server.requests("POST /sdk/v1/adjust"));
        assertEquals(fcm + 1, server.requests("POST /sdk/v1/firebase"));
        // With no role bound, the token is stored under empty server and role ids.
        assertEquals(GoatFirebase.firebaseToken(), server.fcmToken(uid, "", ""));
        // The next login of the same user (with its token, after the click throttle) uploads neither.
        device.settle(900);
        login();
        assertEquals(adjust + 1, server.requests("POST /sdk/v1/adjust"));
        assertEquals(fcm + 1, server.requests("POST /sdk/v1/firebase"));
    }

    // ---- helpers

    /** The values of the SDK log entries for this event taken by the server since entry {@code from}. */
    static List<JsonObject> logged(String event, int from) {
        List<JsonObject> values = new ArrayList<>();
        List<JsonElement> logs = server.logs();
        for (JsonElement entry : logs.subList(from, logs.size())) {
            if (event.equals(entry.getAsJsonObject().get("event").getAsString())) {
                values.add(entry.getAsJsonObject().getAsJsonObject("value"));
            }
        }
        return values;
    }

    /**
     * Compares the three per-platform flags of a log value as strings.
     */
    static void assertFlags(JsonObject value, String adjust, String facebook, String firebase) {
        assertEquals(adjust, value.get("track_event_adjust").getAsString());
        assertEquals(facebook, value.get("track_event_facebook").getAsString());
        assertEquals(firebase, value.get("track_event_firebase").getAsString());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView, or null when there is
     * none; the loop condition stops at views that are not groups.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls the page's bridge method as the page's script would, then lets the device settle. */
    private Object bridge(WebView web, String name, String arg) throws Exception {
        // The object the page registered under the name VelsaVik; a null arg picks the no-argument
        // overload, otherwise the one taking a String.
        Object js = shadowOf(web).getJavascriptInterface("VelsaVik");
        Method method = arg == null ? js.getClass().getMethod(name) : js.getClass().getMethod(name, String.class);
        // Lets the method be invoked even when the interface's class itself is not public.
        method.setAccessible(true);
        Object result = arg == null ? method.invoke(js) : method.invoke(js, arg);
        device.settle(0);
        return result;
    }

    private List<String> ownedTokens() throws Exception {
        // A billing client separate from the SDK's; the empty listener is enough because settling
        // lets the connection finish before the query.
        BillingClient store = BillingClient.newBuilder(app).build();
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        device.settle(0);
        List<String> tokens = new ArrayList<>();
        for (Purchase p : store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            tokens.add(p.getPurchaseToken());
        }
        return tokens;
    }
}
