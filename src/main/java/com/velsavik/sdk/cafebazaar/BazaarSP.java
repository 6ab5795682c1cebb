/*
 * Keeps unverified purchases in private SharedPreferences as one JSON object that maps each
 * developer payload to that purchase's JSON, so BazaarPayHelper can retry verification after a
 * restart. savePurchase adds an entry, removePurchase deletes it once verification succeeds, and
 * getAllPurchases rebuilds Purchase objects for the inventory pass. Every method reads and
 * rewrites the whole object, with no locking between calls.
 */
package com.velsavik.sdk.cafebazaar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velsavik.sdk.cafebazaar.util.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BazaarSP {

    private static final String DATA_SAVE_NAME = "goat_bazaar_billing_data";
    private static final String PURCHASE_KEY = "goat_bazaar_orders_purchase";

    /**
     * Returns true only when the payload was absent and commit succeeded. A null context, an
     * existing payload or a JSON error returns false, and BazaarPayHelper then skips consuming.
     */
    static boolean savePurchase(Context context, Purchase purchase) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        String data = sp.getString(PURCHASE_KEY, null);
        try {
            JSONObject root = null;
            // A missing key means nothing is stored yet, so a fresh object is started.
            if (data == null) {
                root = new JSONObject();
            } else {
                root = new JSONObject(data);
            }
            if (!root.has(purchase.getDeveloperPayload())) {
                root.put(purchase.getDeveloperPayload(), purchase.toJson());
                return sp.edit().putString(PURCHASE_KEY, root.toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when the context is null, nothing is stored, or the payload is absent.
     */
    static void removePurchase(Context context, Purchase purchase) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        String data = sp.getString(PURCHASE_KEY, null);
        if (data == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject(data);
            if (root.has(purchase.getDeveloperPayload())) {
                root.remove(purchase.getDeveloperPayload());
                sp.edit().putString(PURCHASE_KEY, root.toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context gives null; a missing or empty entry gives an empty list.
     */
    static List<Purchase> getAllPurchases(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        String data = sp.getString(PURCHASE_KEY, null);
        List<Purchase> purchases = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(data)) {
                return purchases;
            }
            JSONObject root = new JSONObject(data);
            Iterator<?> keys = root.keys();
            // A parse failure ends the loop. The exception or Error is logged, and the purchases
            // read before it are still returned.
            while (keys.hasNext()) {
                purchases.add(new Purchase().initWithJson(root.getJSONObject(keys.next().toString())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return purchases;
    }
}
