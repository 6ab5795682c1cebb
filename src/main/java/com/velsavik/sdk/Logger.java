package com.velsavik.sdk;

import android.util.Log;

/**
 * Start-up traces: the version of each SDK module and each plugin's integration steps.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Logged under GT_VERSION as "package:version", the same form the plugin modules use.
     */
    public static void version(String pkg, String version) {
        Log.i("GT_VERSION", String.format("%s:%s", pkg, version));
    }

    /**
     * Logged under GT_INTEGRATION as "plugin:step" when a plugin runs an integration step.
     */
    public static void integration(String plugin, String step) {
        Log.i("GT_INTEGRATION", String.format("%s:%s", plugin, step));
    }
}
