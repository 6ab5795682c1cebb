package com.velsavik.sdk.http.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GsonUtils {

    private static final Gson gson = new Gson();

    /**
     * Maps an object to its JSON members by a Gson round trip: keys are the serialized names, null
     * fields are left out and numbers come back as Double. The map may be changed by the caller.
     */
    public static Map<String, Object> Object2Map(Object object) {
        return gson.fromJson(gson.toJson(object), new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
