package com.velsavik.sdk.googleplay;

import android.app.Activity;

import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;

import java.util.List;
import java.util.Map;

/**
 * 接口-商店外观模式的顶层接口
 */
public interface StoreApi {

    /**
     * 跳转到商城
     *
     * @param context
     * @param packageName
     */
    public void gotoMarket(Activity context, String packageName);

    /**
     * 更新商品目录
     *
     * @param context
     * @param excludeSkuId 不更新的商品ID
     */
    public void updateSkuLists(Activity context, List<String> excludeSkuId);

    /**
     * 消费已购买的管理
     *
     * @param context
     */
    public void consumeOwnedPurchases(Activity context);

    /**
     * 内购评价
     *
     * @param context
     * @param reviewCallback
     */
    public void launchInAppReview(Activity context, GoatIDispatcher<None> reviewCallback);


    /**
     * 详细商品目录
     *
     * @param context
     * @return
     */
    Map<String, GoatSku> getSkuLists(Activity context);


}
