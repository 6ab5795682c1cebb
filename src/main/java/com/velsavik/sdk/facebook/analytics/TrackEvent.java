package com.velsavik.sdk.facebook.analytics;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook Tracking Events
 */
public class TrackEvent {

    private static volatile TrackEvent instance = null;

    private Context context;

    private AppEventsLogger logger;

    private TrackEvent() {
    }

    public static TrackEvent getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        // Each call replaces the stored context, even on an existing instance.
        instance.context = context;
        return instance;
    }

    private AppEventsLogger getLogger() {
        // The logger is bound to the context present at its first use and then reused; later
        // contexts do not rebind it.
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
        return logger;
    }

    /**
     * Track ordinary events, such as user completing the tutorial,
     *
     * @param eventName The event name refers to a custom User-Defined (Mobile App Event).
     */
    public void trackEvent(String eventName) {
        getLogger().logEvent(eventName);
    }

    /**
     * Track revenue events, such as user pay for the subscription.
     *
     * @param value  The total value for the event.
     * @param currency The currency code indicates the currency used for buying or selling implied by this request.
     */
    public void trackRevenueEvent(double value, String currency) {
        // Keeps the double's exact binary value, so 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625, not 0.1.
        BigDecimal bigDecimal = new BigDecimal(value);
        // Throws IllegalArgumentException for a code that is not an ISO 4217 currency.
        getLogger().logPurchase(bigDecimal, Currency.getInstance(currency));
    }

}
