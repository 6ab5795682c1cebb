package com.velsavik.sdk.adjust.parameters;

import com.adjust.sdk.Adjust;

import java.util.Map;

/**
 * Session callback parameters, sent by Adjust with every session.
 */
public class CustomParameters {

    /**
     * Entries with a null key or value are skipped, as Adjust does not accept them.
     */
    public static void setSessionCallbackParameter(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            Adjust.addSessionCallbackParameter(entry.getKey(), entry.getValue());
        }
    }
}
