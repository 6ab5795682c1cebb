// Stand-in for the Adjust SDK's OnDeviceIdsRead: receives the Google advertising id read by Adjust.getGoogleAdId.
package com.adjust.sdk;

public interface OnDeviceIdsRead {

    void onGoogleAdIdRead(String googleAdId);
}
