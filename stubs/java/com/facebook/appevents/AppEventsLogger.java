// Stand-in for the Facebook SDK's AppEventsLogger: only the members this project calls. Every activation,
// event and purchase is recorded in the public static list EVENTS (e.g. "activateApp com.example",
// "logEvent tutorial_done", "logPurchase 0.99 USD") for tests to read.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        EVENTS.add("activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        EVENTS.add("logEvent " + eventName);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        // The amount is sent as a double, as the real logger does.
        EVENTS.add("logPurchase " + purchaseAmount.doubleValue() + " " + currency.getCurrencyCode());
    }
}
