/*
 * Event name strings shared by the tracking code; SDKTrackManager logs each of them whatever the
 * config says, except OPEN_PAY_INTERFACE, which it logs only when full tracking is on.
 */
package com.velsavik.sdk.base.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SDKEventName {
    String LOGIN_START = "sdk_login_start";
    String LOGIN_SUCCESS = "sdk_login_success";
    String LOGIN_FAILURE = "sdk_login_failure";
    String LOGIN_ERROR = "sdk_login_error";
    String DEPRECATED_VISITOR_REG = "adjustgust_reg";
    String REVENUE = "revenue";
    String FIRST_PURCHASE = "first_purchase";
    String OPEN_PAY_INTERFACE = "open_pay_interface";
}
