/*
 * Exercises SKU listing and Google Play purchases through the SDK with a BillingClient whose
 * purchaseFlow is swapped per test. UNPAID is the default, PAID answers OK with a new store
 * purchase of the SKU, and some tests use their own lambda. The purchase and log stores are
 * emptied before and after each test. After each test the flow, the server's down flag and the
 * billing retry count are also reset, so no pay leaks into the next test. Assertions read Unity
 * replies, toasts, Firebase events, the locally stored GPPay records and the error log.
 */
package com.mivelia.goatsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.googleplay.billing.BillingError;
import com.velsavik.sdk.googleplay.billing.VelsaVikBilling;
import com.velsavik.sdk.googleplay.billing.bean.GPPay;
import com.velsavik.sdk.googleplay.billing.listener.PurchaseErrorEventCallback;
import com.velsavik.sdk.googleplay.billing.storage.LogStorage;
import com.velsavik.sdk.googleplay.billing.storage.PurchaseStorage;
import com.velsavik.sdk.googleplay.billing.utils.PriceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The SKU list and pay with the billing stand-in, unpaid as shipped or set to paid here. */
public class BillingJobsTest extends AppTestBase {

    /** The store takes the money: a new purchase of the SKU, answered OK. Lives in the tests only. */
    private static final BillingClient.PurchaseFlow PAID = (activity, skuDetails, listener) ->
            listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                    Collections.singletonList(BillingClient.newStorePurchase(activity, skuDetails.getSku())));

    /**
     * Only the SKU and cpOrderID vary. The amount stays 0.99 USD whatever the SKU's store price.
     */
    private static String payJson(String sku, String cpOrderId) {
        return "{\"skuID\":\"" + sku + "\",\"amount\":0.99,\"currency\":\"USD\",\"serverID\":\"1\",\"serverName\":\"S1\","
                + "\"roleID\":\"r1\",\"roleName\":\"Hero\",\"cpOrderID\":\"" + cpOrderId + "\",\"cpExt\":\"x\"}";
    }

    /**
     * Firebase events are cleared here so every firebaseEvents count starts at zero.
     */
    @Before
    public void emptyStores() {
        clearStores();
        FirebaseAnalytics.LOGGED_EVENTS.clear();
    }

    @After
    public void resetBilling() {
        // Puts back the default unpaid flow and the server's normal answers, and zeroes the retry
        // count a failed verification may have spent.
        BillingClient.purchaseFlow = BillingClient.UNPAID;
        server.setDown(false);
        VelsaVikBilling.getInstance().resetCurRetryTimes();
        clearStores();
    }

    private void clearStores() {
        PurchaseStorage purchases = PurchaseStorage.getInstance(app);
        // Deletes each stored pay through del, which matches by receipt, then empties the error
        // log.
        for (GPPay pay : purchases.getLocalData()) {
            purchases.del(pay);
        }
        LogStorage.getInstance(app).clear();
    }

    /**
     * Quick login followed by listing. skus is a semicolon-separated list such as "sku_a" or
     * "sku_b;sku_c;sku_zz".
     */
    private void loginAndList(String skus) throws Exception {
        call("doLogin", "{\"userType\":\"quick\"}");
        assertTrue(reply("loginResult").get("isSuccess").getAsBoolean());
        call("updateSkuLists", skus);
    }

    private int firebaseEvents(String name) {
        int n = 0;
        // Copies the events first, so entries logged meanwhile cannot break the loop.
        for (Map.Entry<String, ?> e : new ArrayList<>(FirebaseAnalytics.LOGGED_EVENTS)) {
            n += e.getKey().equals(name) ? 1 : 0;
        }
        return n;
    }

    private List<String> loggedErrors() {
        List<String> names = new ArrayList<>();
        // toLogs gives "" for an empty log and otherwise a JSON array of objects whose "event"
        // names are returned in stored order.
        String logs = LogStorage.getInstance(app).toLogs();
        if (!logs.isEmpty()) {
            for (JsonElement e : new Gson().fromJson(logs, JsonArray.class)) {
                names.add(e.getAsJsonObject().get("event").getAsString());
            }
        }
        return names;
    }

    @Test
    public void skuListsCarryTheStorePriceAndTheLocalPrice() throws Exception {
        // sku_zz is not sold by the store, so it is missing from the map rather than present with
        // empty prices.
        call("updateSkuLists", "sku_b;sku_c;sku_zz");
        Map<String, GoatSku> skus = GoatSDK.getInstance().getSkuLists(device.activity);
        assertEquals("€4.99", skus.get("sku_b").getPrice());
        assertEquals("EUR", skus.get("sku_b").getPriceCurrencyCode());
        // Micros are the price times one million: 4.99 × 1,000,000 = 4,990,000.
        assertEquals(4990000L, skus.get("sku_b").getPriceAmountMicros());
        // The local price moves the euro symbol behind the number, while the dollar price of sku_c
        // keeps its symbol in front.
        assertEquals("4.99€", skus.get("sku_b").getLocalPrice());
        assertEquals("$9.99", skus.get("sku_c").getLocalPrice());
        assertFalse(skus.containsKey("sku_zz"));
    }

    @Test
    public void unpaidPayFailsWithTheBillingCodeAndIsLogged() throws Exception {
        loginAndList("sku_a");
        call("pay", payJson("sku_a", "o-1"));
        JsonObject reply = reply("payResult");
        assertFalse(reply.get("isSuccess").getAsBoolean());
        // The unpaid flow ends as USER_CANCELED. begin_checkout was already logged when the pay
        // started, and the error log holds purchase_user_canceled.
        assertEquals(BillingResponseCode.USER_CANCELED, reply.get("code").getAsInt());
        assertEquals("User canceled the purchase", reply.get("msg").getAsString());
        assertEquals(1, firebaseEvents("begin_checkout"));
        assertEquals(Collections.singletonList("purchase_user_canceled"), loggedErrors());
    }

    @Test
    public void aSkuTheStoreDoesNotSellOnlyToasts() throws Exception {
        loginAndList("sku_a");
        // A SKU with no store details stops at a toast, before any payResult is sent.
        call("pay", payJson("sku_zz", "o-2"));
        assertEquals("Could not find SkuDetails to make purchase.", ShadowToast.getTextOfLatestToast());
        assertNull(reply("payResult"));
    }

    @Test
    public void aSecondPayBeforeTheFirstEndsLeavesNoHudOnScreen() throws Exception {
        loginAndList("sku_a");
        // sku_b is not listed yet, so the first pay waits for its details under the HUD.
        device.call("pay", payJson("sku_b", "o-10"));
        // The second tap comes after the click throttle's 800 ms, while the first pay is still open.
        Thread.sleep(900);
        device.call("pay", payJson("sku_b", "o-11"));
        device.settle(0);
        // At least one dialog (the HUD) was shown, and after settling every shown dialog is
        // closed, including one opened by the overlapping second pay.
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void paidPayIsVerifiedTrackedAndUnstored() throws Exception {
        loginAndList("sku_a");
        BillingClient.purchaseFlow = PAID;
        call("pay", payJson("sku_a", "o-3"));
        // A verified purchase replies "Pay Success", logs purchase and first_purchase, and leaves
        // nothing in local storage.
        assertTrue(reply("payResult").get("isSuccess").getAsBoolean());
        assertEquals("Pay Success", reply("payResult").get("msg").getAsString());
        assertEquals(1, firebaseEvents("purchase"));
        assertEquals(1, firebaseEvents("first_purchase"));
        assertTrue(PurchaseStorage.getInstance(app).getLocalData().isEmpty());

        // A second purchase is revenue again, but not a first purchase.
        UnityPlayer.SENT_MESSAGES.clear();
        // Lists the SKU again before the second pay.
        call("updateSkuLists", "sku_a");
        call("pay", payJson("sku_a", "o-4"));
        assertTrue(reply("payResult").get("isSuccess").getAsBoolean());
        assertEquals(2, firebaseEvents("purchase"));
        assertEquals(1, firebaseEvents("first_purchase"));
    }

    @Test
    public void aReceiptTheServerRefusesIsToastedAndUnstored() throws Exception {
        loginAndList("sku_a");
        // The store hands back a purchase of another product than the one paid for.
        BillingClient.purchaseFlow = (activity, skuDetails, listener) ->
                listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                        Collections.singletonList(BillingClient.newStorePurchase(activity, "sku_b")));
        // The receipt names sku_b while sku_a was paid. The test expects that mismatch as a toast,
        // with nothing stored and no reply.
        call("pay", payJson("sku_a", "o-9"));
        assertEquals("Receipt is for sku_b, not sku_a", ShadowToast.getTextOfLatestToast());
        assertTrue(PurchaseStorage.getInstance(app).getLocalData().isEmpty());
        assertNull(reply("payResult"));
    }

    @Test
    public void erroredVerificationIsRetriedToTheLimitThenReverifiedAtLogin() throws Exception {
        loginAndList("sku_a");
        BillingClient.purchaseFlow = PAID;
        // With the server down every verification errors. The test expects three attempts, each
        // with a toast, and the purchase kept in storage.
        server.setDown(true);
        int toasts = ShadowToast.shownToastCount();
        call("pay", payJson("sku_a", "o-5"));
        // Three attempts, each erroring (one toast each); then the purchase stays stored.
        assertEquals(3, ShadowToast.shownToastCount() - toasts);
        assertNull(reply("payResult"));
        List<GPPay> stored = PurchaseStorage.getInstance(app).getLocalData();
        assertEquals(1, stored.size());
        assertEquals("o-5", stored.get(0).getCpOrderId());
        // The stored receipt is the store's purchase JSON for sku_a, which lets a later
        // verification resend it.
        assertTrue(stored.get(0).getReceiptData().contains("\"productId\":\"sku_a\""));

        server.setDown(false);
        // Once the server is back, login verifies the stored purchase and empties the storage.
        call("doLogin", "{\"userType\":\"quick\"}");
        assertTrue(PurchaseStorage.getInstance(app).getLocalData().isEmpty());

        // The next pay resets the spent retry count, so its purchase is verified.
        call("updateSkuLists", "sku_a");
        // The failed verification had spent the retry limit, and this pay still verifies and
        // succeeds.
        call("pay", payJson("sku_a", "o-6"));
        assertTrue(reply("payResult").get("isSuccess").getAsBoolean());
    }

    @Test
    public void consumeOwnedPurchasesVerifiesAStoredOne() throws Exception {
        loginAndList("sku_b");
        // An owned store purchase whose JSON and signature fill a GPPay, as if left unverified by
        // an earlier pay.
        Purchase owned = BillingClient.newStorePurchase(app, "sku_b");
        GoatPay pay = new GoatPay();
        pay.setSkuId("sku_b");
        pay.setAmount(4.99);
        pay.setCurrency("EUR");
        GPPay stored = new GPPay("u", pay);
        stored.setReceiptData(owned.getOriginalJson());
        stored.setSignature(owned.getSignature());
        PurchaseStorage.getInstance(app).add(stored);

        // Verifies the stored purchase: storage ends empty and purchase is logged once, with no
        // payResult since no pay call is open.
        GoatSDK.getInstance().consumeOwnedPurchases(device.activity);
        device.settle(0);
        assertTrue(PurchaseStorage.getInstance(app).getLocalData().isEmpty());
        assertEquals(1, firebaseEvents("purchase"));
        assertNull(reply("payResult"));
    }

    @Test
    public void itemAlreadyOwnedRequeriesPurchasesInsteadOfFailing() throws Exception {
        loginAndList("sku_a");
        // The store already owns sku_a when the pay starts. The expectations show the pay ending
        // in purchase_item_already_owned with no reply.
        BillingClient.newStorePurchase(app, "sku_a");
        BillingClient.purchaseFlow = PAID;
        call("pay", payJson("sku_a", "o-7"));
        assertNull(reply("payResult"));
        assertEquals(Collections.singletonList("purchase_item_already_owned"), loggedErrors());

        // The re-query consumed the owned item, so it can be bought again.
        call("updateSkuLists", "sku_a");
        // The re-query consumed the owned item, so this pay of the same SKU succeeds.
        call("pay", payJson("sku_a", "o-8"));
        assertTrue(reply("payResult").get("isSuccess").getAsBoolean());
    }

    @Test
    public void purchaseStorageAddsReplacesAndDeletesByReceipt() {
        PurchaseStorage storage = PurchaseStorage.getInstance(app);
        // The receipt is the key: adding r1 twice keeps one entry, holding the later cpOrderId
        // "again".
        storage.add(stored("r1", "first"));
        storage.add(stored("r1", "again"));
        storage.add(stored("r2", "other"));
        List<GPPay> items = storage.getLocalData();
        assertEquals(2, items.size());
        assertEquals("again", storage.get("r1").getCpOrderId());

        // Deletion also matches by receipt, whatever the cpOrderId. r3 is unknown, and deleting it
        // changes nothing.
        storage.del(stored("r1", "whatever"));
        storage.del(stored("r3", "unknown"));
        items = storage.getLocalData();
        assertEquals(1, items.size());
        assertEquals("r2", items.get(0).getReceiptData());
    }

    /**
     * A GPPay that carries only a receipt and a cpOrderId, enough for the storage and error-log
     * tests.
     */
    private static GPPay stored(String receipt, String cpOrderId) {
        GPPay pay = new GPPay("u", new GoatPay());
        pay.setReceiptData(receipt);
        pay.setCpOrderId(cpOrderId);
        return pay;
    }

    @Test
    public void errorCallbackRoutesByCodeAndUploadsTheLogAtTen() throws Exception {
        final List<String> failures = new ArrayList<>();
        // Built directly rather than through a pay, so the test controls whether a current pay
        // exists.
        PurchaseErrorEventCallback errors = new PurchaseErrorEventCallback(device.activity);
        errors.setApiPayCallback(new GoatIDispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
            }

            @Override
            public void onFailure(int code, String msg) {
                failures.add(code + " " + msg);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // No current payment: reported and toasted, not logged.
        errors.postValue(new BillingError(BillingResponseCode.DEVELOPER_ERROR, "Developer error", "purchase_developer_error"));
        // With no current pay the error goes to onFailure as "5 Developer error" (5 being
        // DEVELOPER_ERROR's code) and to a toast, but not to the log.
        assertEquals(Collections.singletonList("5 Developer error"), failures);
        assertEquals("Developer error", ShadowToast.getTextOfLatestToast());
        assertTrue(loggedErrors().isEmpty());
        // An owned item is not a failure for the game.
        errors.postValue(new BillingError(BillingResponseCode.ITEM_ALREADY_OWNED, "owned", "purchase_item_already_owned"));
        // ITEM_ALREADY_OWNED is not passed to onFailure, so the list still holds one entry.
        assertEquals(1, failures.size());

        // Once a current pay is set, errors go to the error log.
        errors.setCurrentGoatPay(stored("r", "o"));
        // A baseline, because the server's uploaded logs are not cleared between tests.
        int uploaded = uploadedErrors("purchase_unknown").size();
        for (int i = 1; i <= 9; i++) {
            errors.postValue(new BillingError(BillingResponseCode.ERROR, "error " + i, "purchase_unknown"));
        }
        device.settle(0);
        // Nine errors are kept locally and none uploaded yet.
        assertEquals(9, loggedErrors().size());
        assertEquals(uploaded, uploadedErrors("purchase_unknown").size());

        errors.postValue(new BillingError(BillingResponseCode.ERROR, "error 10", "purchase_unknown"));
        device.settle(0);
        // The tenth error uploads all ten and empties the local log. Each uploaded entry has
        // value.message and value.response_code.
        assertTrue(loggedErrors().isEmpty());
        List<JsonObject> logs = uploadedErrors("purchase_unknown");
        assertEquals(uploaded + 10, logs.size());
        JsonObject last = logs.get(logs.size() - 1);
        assertEquals("error 10", last.getAsJsonObject("value").get("message").getAsString());
        assertEquals(BillingResponseCode.ERROR, last.getAsJsonObject("value").get("response_code").getAsInt());
    }

    private static List<JsonObject> uploadedErrors(String event) {
        List<JsonObject> found = new ArrayList<>();
        // server.logs() holds every uploaded log entry. Only those whose event matches are kept.
        for (JsonElement e : server.logs()) {
            if (event.equals(e.getAsJsonObject().get("event").getAsString())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    @Test
    public void priceUtilsMovesTheSymbolOnlyForListedCurrencies() {
        // USD keeps its leading symbol. For EUR the leading "€19.99" becomes "19.99€", while
        // "19,99 €" already has the symbol behind and stays as it is. THB moves its symbol,
        // "US$1.99" becomes "$1.99", and a null price gives "".
        assertEquals("$19.99", PriceUtils.getTransferPrice("$19.99", "USD"));
        assertEquals("19.99€", PriceUtils.getTransferPrice("€19.99", "EUR"));
        assertEquals("19,99 €", PriceUtils.getTransferPrice("19,99 €", "EUR"));
        assertEquals("35.00฿", PriceUtils.getTransferPrice("฿35.00", "THB"));
        assertEquals("$1.99", PriceUtils.getTransferPrice("US$1.99", "USD"));
        assertEquals("", PriceUtils.getTransferPrice(null, "EUR"));
    }
}
