// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: only topic (un)subscription, which this project
// calls. SUBSCRIBED_TOPICS holds the topics the app is subscribed to, for tests.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    /** The topics currently subscribed to, in subscription order. */
    public static final Set<String> SUBSCRIBED_TOPICS = Collections.synchronizedSet(new LinkedHashSet<String>());

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        SUBSCRIBED_TOPICS.add(topic);
        Log.i("FirebaseMessaging", "Subscribed to topic " + topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        SUBSCRIBED_TOPICS.remove(topic);
        Log.i("FirebaseMessaging", "Unsubscribed from topic " + topic);
        return Tasks.forResult(null);
    }
}
