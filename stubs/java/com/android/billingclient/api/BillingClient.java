// Stand-in for Play Billing's BillingClient (3.x): a small working store, with only the members this project
// calls. Setup, detail queries, purchase flows and consumes answer asynchronously on the main Looper. The store
// sells the catalogue below; a purchase flow is unpaid (USER_CANCELED) unless a test installs its own
// PurchaseFlow, which may make purchases with newStorePurchase. Owned purchases stay owned until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * Answers one launched purchase flow, on the main Looper, through the client's PurchasesUpdatedListener.
     */
    public interface PurchaseFlow {
        void answer(Activity activity, SkuDetails skuDetails, PurchasesUpdatedListener listener);
    }

    /** The user leaves the purchase screen without paying. */
    public static final PurchaseFlow UNPAID = new PurchaseFlow() {
        @Override
        public void answer(Activity activity, SkuDetails skuDetails, PurchasesUpdatedListener listener) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        }
    };

    /** Hook for tests: how purchase flows are answered. */
    public static volatile PurchaseFlow purchaseFlow = UNPAID;

    // The store's catalogue of one-time products: sku, price, price in micros, currency, title.
    private static final String[][] CATALOGUE = {
            {"sku_a", "$0.99", "990000", "USD", "Item A"},
            {"sku_b", "€4.99", "4990000", "EUR", "Item B"},
            {"sku_c", "$9.99", "9990000", "USD", "Item C"},
    };

    // Owned, unconsumed purchases of the account, by purchase token.
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in Play Billing this call is required, and build throws
         * IllegalArgumentException without it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks: Play Billing's build throws IllegalArgumentException when no
         * listener is set or pending purchases were not enabled, while this stub accepts a null
         * listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Setup in this stub always succeeds and never reports a disconnect, unlike Play
                // Billing, where setup can fail or the service can drop later.
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(disconnected(), null);
                    return;
                }
                List<SkuDetails> found = new ArrayList<>();
                for (String sku : params.skusList) {
                    for (String[] item : CATALOGUE) {
                        if (item[0].equals(sku) && SkuType.INAPP.equals(params.skuType)) {
                            found.add(skuDetails(item));
                        }
                    }
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        post(new Runnable() {
            @Override
            public void run() {
                String sku = params.skuDetails.getSku();
                // An owned product must be consumed before it can be bought again.
                for (Purchase owned : ownedPurchases()) {
                    // Before the flow runs, any sku still in OWNED is answered ITEM_ALREADY_OWNED
                    // through the listener, so a test has to consume a purchase before buying the
                    // same sku again.
                    if (sku.equals(productId(owned))) {
                        purchasesUpdatedListener.onPurchasesUpdated(
                                result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
                        return;
                    }
                }
                purchaseFlow.answer(activity, params.skuDetails, purchasesUpdatedListener);
            }
        });
        // The launch result is OK whenever the client is ready; the outcome of the purchase
        // arrives later on the listener.
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onConsumeResponse(disconnected(), params.purchaseToken);
                    return;
                }
                boolean consumed;
                synchronized (OWNED) {
                    consumed = OWNED.remove(params.purchaseToken) != null;
                }
                listener.onConsumeResponse(consumed ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user."),
                        params.purchaseToken);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> purchases = SkuType.INAPP.equals(skuType) ? ownedPurchases() : new ArrayList<Purchase>();
        return new Purchase.PurchasesResult(purchases);
    }

    /**
     * For a test's PurchaseFlow: the store completes a purchase of sku for the app of context. The purchase is
     * signed as the game server expects and stays owned until consumed.
     */
    public static Purchase newStorePurchase(Context context, String sku) {
        Random random = new Random();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                            random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString().replace("-", "")
                            + UUID.randomUUID().toString().replace("-", ""));
            String originalJson = json.toString();
            Purchase purchase = new Purchase(originalJson, sign(originalJson));
            synchronized (OWNED) {
                OWNED.put(purchase.getPurchaseToken(), purchase);
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The store's signature: Base64(SHA-256("goat-store:" + originalJson)).
    private static String sign(String originalJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(("goat-store:" + originalJson).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Purchase> ownedPurchases() {
        synchronized (OWNED) {
            return new ArrayList<>(OWNED.values());
        }
    }

    private static String productId(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optString("productId");
        } catch (JSONException e) {
            return "";
        }
    }

    private static SkuDetails skuDetails(String[] item) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", item[0])
                    .put("type", SkuType.INAPP)
                    .put("price", item[1])
                    .put("price_amount_micros", Long.parseLong(item[2]))
                    .put("price_currency_code", item[3])
                    .put("title", item[4])
                    .put("description", item[4] + " from the store");
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
    }

    private static BillingResult result(int code, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(debugMessage).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
