/*
 * Saves the server's timestamp from a response's data to the file cache under the key
 * goat_server_timestamp.
 */
package com.velsavik.sdk.http.utils;

import android.content.Context;

import com.velsavik.sdk.common.utils.Cache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ParameterUtils {

    private static final String GOAT_SERVER_TIMESTAMP = "goat_server_timestamp";

    /**
     * Keeps the server time sent with the SDK config (its "timestamp" member). Data without one is
     * ignored.
     */
    public static <T> void persistedTimestamp(Context context, T data) {
        // Serializing to a tree lets data of any type be checked for the member. Null data becomes
        // JsonNull, which fails the object check and is skipped.
        JsonElement element = new Gson().toJsonTree(data);
        if (!element.isJsonObject()) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        if (!object.has("timestamp")) {
            return;
        }
        // The timestamp is written as a string, whatever JSON type it had in the data.
        Cache.getInstance()
                .getFileCache(context)
                .writeString(GOAT_SERVER_TIMESTAMP, object.get("timestamp").getAsString());
    }
}
