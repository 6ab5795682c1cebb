package com.velsavik.sdk.googleplay.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's store page.
 */
public class StoreKit {

    /**
     * The store app's page (market://) when something handles it, otherwise the Play Store web
     * page.
     */
    public void gotoMarket(Activity activity, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (market.resolveActivity(activity.getPackageManager()) != null) {
            try {
                activity.startActivity(market);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
}
