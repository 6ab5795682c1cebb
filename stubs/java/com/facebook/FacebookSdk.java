// Stand-in for the Facebook SDK's FacebookSdk: static SDK settings, only the members this project calls.
// The SDK counts as initialized once an application id is set.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) {
            loggingBehaviors.add(behavior);
        }
    }

    public static boolean isInitialized() {
        return applicationId != null;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
