/*
 * Callback contract for delivering a BillingError to a handler.
 */
package com.velsavik.sdk.googleplay.billing.listener;

import com.velsavik.sdk.googleplay.billing.BillingError;

public interface ErrorEventCallback {

    void postValue(BillingError value);
}
