package com.velsavik.sdk.googleplay.billing;

/**
 * A billing failure: the billing response code, a message for the user and the name under which
 * it is logged.
 */
public class BillingError {
    private final int responseCode;
    private final String message;
    private final String name;

    public BillingError(int responseCode, String message, String name) {
        this.responseCode = responseCode;
        this.message = message;
        this.name = name;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }
}
