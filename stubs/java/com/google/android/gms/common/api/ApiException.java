// Stand-in for Google Play services' ApiException: a failed API call; the message is "<statusCode>: <text>".
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
    }
}
