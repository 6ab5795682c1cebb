/*
 * Fixed string names for purchase and SKU-detail failure cases, shared as constants so every user
 * spells them the same way.
 */
package com.velsavik.sdk.googleplay.billing;

public interface BillingErrorName {
    String PURCHASE_USER_CANCELED = "purchase_user_canceled";
    String PURCHASE_DEVELOPER_ERROR = "purchase_developer_error";
    String PURCHASE_UNKNOWN = "purchase_unknown";
    String START_SERVER = "start_server";
    String SKU_DETAIL_ERROR = "sku_detail_error";
    String SKU_DETAIL_EXCEPTION = "sku_detail_exception";
    String SKU_DETAIL_USER_CANCELED = "sku_detail_user_canceled";
    String PURCHASE_ITEM_ALREADY_OWNED = "purchase_item_already_owned";
}
