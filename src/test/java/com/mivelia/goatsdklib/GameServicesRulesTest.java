/*
 * Tests the rules under event tracking by calling SDKTrackManager, the plugins and LogUtils
 * directly, with the events map swapped where a test needs it. An event goes only to the platforms
 * whose map names it, and the flags in its server log entry record which platforms got it. Revenue
 * events and the first purchase follow rules of their own, tracked against a flag in the file
 * cache. The after method reloads the map from the velsavik_events.json asset, so a swapped map
 * never leaks into other tests. Server log entries are read with logged and assertFlags from
 * GameServicesJobsTest.
 */
package com.mivelia.goatsdklib;

import static com.mivelia.goatsdklib.GameServicesJobsTest.assertFlags;
import static com.mivelia.goatsdklib.GameServicesJobsTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.base.log.InstallLog;
import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.utils.Assets;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.event.LogUtils;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The rules under event tracking, the SDK log and its entries. */
public class GameServicesRulesTest extends AppTestBase {

    @After
    public void restoreEventsMap() {
        SDKTrackManager.getInstance().setEventBody(
                new Gson().fromJson(Assets.getContentFromFile(app, "velsavik_events.json"), SDKEventBody.class));
    }

    @Test
    public void trackEventFlagsFollowEachPlatformsMapAndRevenueForcesFacebookAndFirebase() throws Exception {
        // A map that names sdk_login_start only for Adjust and has an empty Firebase map.
        SDKEventBody body = new SDKEventBody();
        body.adjust = new HashMap<>();
        body.adjust.put("sdk_login_start", "x");
        body.firebase = new HashMap<>();
        SDKTrackManager.getInstance().setEventBody(body);
        int logs = server.logs().size();
        SDKTrackManager.getInstance().trackEvent(device.activity, "sdk_login_start");
        SDKTrackManager.getInstance().trackRevenueEvent(device.activity, pay());
        device.settle(0);
        // Only Adjust's map has the event, so only its flag is 1.
        assertFlags(logged("sdk_login_start", logs).get(0), "1", "0", "0");
        JsonObject revenue = logged("revenue", logs).get(0);
        // Revenue is flagged for Facebook and Firebase though neither map names it, and not for
        // Adjust, whose map lacks it.
        assertFlags(revenue, "0", "1", "1");
        assertEquals("0.99", revenue.get("amount").getAsString());
        // With no events map, the log carries no flags.
        SDKTrackManager.getInstance().setEventBody(null);
        SDKTrackManager.getInstance().trackEvent(device.activity, "sdk_login_failure");
        device.settle(0);
        assertFalse(logged("sdk_login_failure", logs).get(0).has("track_event_adjust"));
    }

    @Test
    public void firstPurchaseIsTrackedOnlyOnce() throws Exception {
        // Baselines for all three platforms and the server log, so only these two purchases are
        // counted.
        int adjust = Adjust.TRACKED_EVENTS.size();
        int firebase = FirebaseAnalytics.LOGGED_EVENTS.size();
        int facebook = AppEventsLogger.EVENTS.size();
        int logs = server.logs().size();
        SDKTrackManager.getInstance().trackRevenueEvent(device.activity, pay());
        SDKTrackManager.getInstance().trackRevenueEvent(device.activity, pay());
        device.settle(0);
        // Each purchase gives Adjust a revenue event of 0.99; after the first comes one
        // first-purchase event without revenue, and none after the second.
        assertEquals(list("rv01ad 0.99", "fp01ad null", "rv01ad 0.99"), adjustSince(adjust));
        List<String> names = new ArrayList<>();
        for (int i = firebase; i < FirebaseAnalytics.LOGGED_EVENTS.size(); i++) {
            names.add(FirebaseAnalytics.LOGGED_EVENTS.get(i).getKey());
        }
        // Firebase shows the same pattern: one purchase event per purchase and a single
        // first_purchase.
        assertEquals(list("purchase", "first_purchase", "purchase"), names);
        // Facebook logs only the two purchases, with no first-purchase event.
        assertEquals(list("logPurchase 0.99 USD", "logPurchase 0.99 USD"),
                AppEventsLogger.EVENTS.subList(facebook, AppEventsLogger.EVENTS.size()));
        assertEquals(2, logged("revenue", logs).size());
        assertEquals(1, logged("first_purchase", logs).size());
        // Defaults to false when missing, so true shows the first-purchase flag was written.
        assertTrue(Cache.getInstance().getFileCache(app).readBoolean("goat_first_pay", false));
    }

    @Test
    public void eachPluginLooksTheEventUpInItsOwnMap() throws Exception {
        int adjust = Adjust.TRACKED_EVENTS.size();
        int firebase = FirebaseAnalytics.LOGGED_EVENTS.size();
        int facebook = AppEventsLogger.EVENTS.size();
        // An empty map at a later initActivity keeps the maps in place.
        PluginAdjust.getInstance().initActivity(device.activity, new SDKEventBody());
        PluginFirebase.getInstance().initActivity(device.activity, new SDKEventBody());
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        // Params go to Adjust as partner parameters, checked on the first event below.
        SDKTrackManager.getInstance().trackEvent(device.activity, "sdk_login_start", params);
        SDKTrackManager.getInstance().trackEvent(device.activity, "open_pay_interface");
        SDKTrackManager.getInstance().trackEvent(device.activity, "not_mapped");
        // not_mapped reaches no platform; both mapped events reach Adjust, with no revenue.
        assertEquals(list("ls01ad null", "op01ad null"), adjustSince(adjust));
        assertEquals("v", Adjust.TRACKED_EVENTS.get(adjust).partnerParameters.get("k"));
        assertEquals(firebase + 1, FirebaseAnalytics.LOGGED_EVENTS.size());
        // Only open_pay_interface is in the Firebase map, where it is named begin_checkout.
        assertEquals("begin_checkout", FirebaseAnalytics.LOGGED_EVENTS.get(firebase).getKey());
        // Facebook gets none of these three events.
        assertEquals(facebook, AppEventsLogger.EVENTS.size());
    }

    @Test
    public void logEntriesAreEventTimeAndTheFilledBody() throws Exception {
        // Stores channel id c9 under key 20003 in goat_channel; the filled body reads its cid from
        // there, and commit writes it before the log is built.
        app.getSharedPreferences("goat_channel", Context.MODE_PRIVATE).edit().putString("20003", "c9").commit();
        // Log times are in seconds, so now is compared in seconds with one second of slack.
        long now = System.currentTimeMillis() / 1000;
        JsonArray one = new Gson().fromJson(new LogUtils().generateLogEntityList(app, "e1", new InstallLog()), JsonArray.class);
        assertEquals(1, one.size());
        JsonObject entry = one.get(0).getAsJsonObject();
        // An entry holds exactly three keys: event, time and value.
        assertEquals(3, entry.size());
        assertEquals("e1", entry.get("event").getAsString());
        assertTrue(Math.abs(entry.get("time").getAsLong() - now) <= 1);
        JsonObject value = entry.getAsJsonObject("value");
        assertEquals("c9", value.get("cid").getAsString());
        assertEquals("0", value.get("aid").getAsString());
        assertEquals("0", value.get("oid").getAsString());
        assertEquals("10001", value.get("game_id").getAsString());
        assertEquals("GooglePlay", value.get("platform").getAsString());
        // The map form adds the map to the body (a key of the body is replaced) and fills nothing.
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");
        map.put("platform", "p2");
        JsonObject two = new Gson().fromJson(new LogUtils().generateLogEntityList(app, "e2", new InstallLog(), map), JsonArray.class)
                .get(0).getAsJsonObject().getAsJsonObject("value");
        assertEquals("v", two.get("k").getAsString());
        assertEquals("p2", two.get("platform").getAsString());
        // The missing cid shows that the map form leaves the body unfilled.
        assertFalse(two.has("cid"));
        // Before the install log names the body class there is no body: the map alone is the value.
        JsonObject three = new Gson().fromJson(new LogUtils().generateLogEntityList(app, "e3", null, map), JsonArray.class)
                .get(0).getAsJsonObject().getAsJsonObject("value");
        assertEquals("v", three.get("k").getAsString());
    }

    /**
     * A 0.99 USD purchase of sku_a; the 0.99 shows up in revenue log values and in Adjust's
     * revenue.
     */
    private static GoatPay pay() {
        GoatPay pay = new GoatPay();
        pay.setSkuId("sku_a");
        pay.setAmount(0.99);
        pay.setCurrency("USD");
        return pay;
    }

    /**
     * Token and revenue of each Adjust event from index from, such as rv01ad 0.99; a missing
     * revenue prints as null.
     */
    private static List<String> adjustSince(int from) {
        List<String> out = new ArrayList<>();
        for (AdjustEvent e : Adjust.TRACKED_EVENTS.subList(from, Adjust.TRACKED_EVENTS.size())) {
            out.add(e.eventToken + " " + e.revenue);
        }
        return out;
    }

    /**
     * An ArrayList of the items, compared by equals against the lists and sublists built above.
     */
    private static List<String> list(String... items) {
        List<String> out = new ArrayList<>();
        for (String item : items) {
            out.add(item);
        }
        return out;
    }
}
