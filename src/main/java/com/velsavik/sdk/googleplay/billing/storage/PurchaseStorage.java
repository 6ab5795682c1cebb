/*
 * Persists pending GPPay purchase records as one JSON array in a file cache, identifying each
 * record by its receipt data. add and del both go through change, which rereads the list, drops
 * the record with the same receipt and optionally appends the new one before rewriting the array;
 * get looks a record up by receipt.
 */
package com.velsavik.sdk.googleplay.billing.storage;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.SpOperator;
import com.velsavik.sdk.googleplay.billing.bean.GPPay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/***
 * 储存充值项
 *
 */
public class PurchaseStorage {

    private static final String KEY = "IN_APP_PURCHASE";
    private static PurchaseStorage INSTANCE;
    private SpOperator sharePreferenceOperator;
    private Gson gson;

    private PurchaseStorage() {

    }


    public static PurchaseStorage getInstance(Context mContext) {
        if (INSTANCE == null) {
            synchronized (PurchaseStorage.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseStorage();
                    INSTANCE.sharePreferenceOperator = Cache.getInstance().getFileCache(mContext);
                    INSTANCE.gson = new Gson();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取本地储存数据
     */
    public List<GPPay> getLocalData() {
        List<GPPay> result;
        // A missing or empty value and content that fails to parse both give a new empty list
        // instead of throwing.
        String jsonStr = sharePreferenceOperator.readString(KEY);
        if (TextUtils.isEmpty(jsonStr)) {
            result = new ArrayList<>();
        } else {
            try {
                Type type = new TypeToken<List<GPPay>>() {
                }.getType();
                result = gson.fromJson(jsonStr, type);
            } catch (Exception e) {
                result = new ArrayList<>();
            }

        }
        return result;
    }

    /**
     * 添加充值项数据
     */
    public void add(GPPay payItem) {
        change(payItem, true);
    }

    /**
     * 删除充值项数据
     */
    public void del(GPPay payItem) {
        change(payItem, false);
    }

    public GPPay get(String receiptData) {
        List<GPPay> items = this.getLocalData();
        for (GPPay payItem : items) {
            if (payItem.getReceiptData().equals(receiptData)) {
                return payItem;
            }
        }
        // With no match, returns a GPPay with an empty user id and default GoatPay fields instead
        // of null.
        return new GPPay("", new GoatPay());
    }

    /**
     * 保存对象缓存数据
     *
     * @param addOrDel true 添加更新，false删除
     */
    public void change(GPPay payItem, boolean addOrDel) {
        // Acts as an upsert keyed by receipt: with stored [A(r1), B(r2)], add(C(r1)) removes A and
        // appends C, giving [B, C]; del(C) on the same list leaves [B].
        List<GPPay> items = this.getLocalData();
        GPPay tmpRemove = null;
        for (GPPay pay : items) {
            if (pay.getReceiptData().equals(payItem.getReceiptData())) {
                tmpRemove = pay;
                break;
            }
        }
        if (tmpRemove != null) {
            items.remove(tmpRemove);
        }
        if (addOrDel) {
            items.add(payItem);
        }
        // Write failures are printed and otherwise ignored, so the caller cannot tell whether the
        // change was saved.
        try {
            sharePreferenceOperator.writeString(KEY, gson.toJson(items));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
