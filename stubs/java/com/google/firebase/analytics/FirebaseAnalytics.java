// Stand-in for Firebase's FirebaseAnalytics: only getInstance, logEvent and the Param keys this project uses.
// LOGGED_EVENTS keeps every logged event (name, copy of its parameters) for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    /** Every logged event, oldest first: key = event name, value = its parameters. */
    public static final List<Map.Entry<String, Bundle>> LOGGED_EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Bundle>>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        LOGGED_EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(name, copy));
        Log.i("FirebaseAnalytics", "Logging event: name=" + name + ", params=" + copy);
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
    }
}
