/*
 * Builds the JSON payload for log uploads: a one-element array holding a LogEntity made of the
 * event name, a timestamp in epoch seconds and the request body. generateLogEntity fills the
 * body's channel, game and platform fields before wrapping it. The list method that takes a map
 * wraps the body as given and merges the extra string entries into its serialized value.
 */
package com.velsavik.sdk.event;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.channel.ChannelClient;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.bean.BaseReq;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class LogUtils {

    /**
     * Mutates the passed request in place, and the returned entity refers to that same object.
     */
    public <T extends BaseReq> LogEntity<T> generateLogEntity(Context context, String event, T baseReq) {
        MetaData metaData = MetaData.getInstance(context);

        // Channel values are read by numeric key; a missing or empty one is stored as "0" instead
        // of being left null.
        String cid = ChannelClient.get(20003);
        baseReq.setCid(TextUtils.isEmpty(cid) ? "0" : cid);
        String aid = ChannelClient.get(20001);
        baseReq.setAid(TextUtils.isEmpty(aid) ? "0" : aid);
        String oid = ChannelClient.get(20002);
        baseReq.setOid(TextUtils.isEmpty(oid) ? "0" : oid);

        baseReq.setGameId(metaData.getGameId());
        baseReq.setPlatform(metaData.getValue(MetaData.MetaDataKey.GOAT_PLATFORM));

        // Milliseconds are divided by 1000 and then narrowed to int; for example, 12345678 ms
        // becomes 12345 s.
        return new LogEntity<>(event, (int) (System.currentTimeMillis() / 1000), baseReq);
    }

    public <T extends BaseReq> String generateLogEntityList(Context context, String event, T baseReq) {
        LogEntity<T> logEntity = generateLogEntity(context, event, baseReq);
        List<LogEntity<T>> list = new ArrayList<>();
        list.add(logEntity);
        try {
            Gson gson = new Gson();
            return gson.toJson(list);
        } catch (Exception ignored) {
        }
        // Null only when Gson throws; LogManager.uploadLogs treats a null or empty string as a
        // failed build.
        return null;
    }

    public <T extends BaseReq> String generateLogEntityList(Context context, String eventKey, T baseReq, HashMap<String, String> map) {
        // Unlike the three-argument form, this does not call generateLogEntity, so the body's
        // channel, game and platform fields are sent as they already are.
        LogEntity<T> logEntity = new LogEntity<>(eventKey, (int) (System.currentTimeMillis() / 1000), baseReq);

        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(logEntity);

        JsonObject element_obj = element.getAsJsonObject();

        if (map != null && !map.isEmpty()) {
            // Extra entries go into the serialized "value" member, which must be a JSON object (a
            // new one when there is no body). A key already present there is replaced.
            JsonElement jsonElement = element_obj.get("value");
            JsonObject jsonObject = jsonElement != null ? jsonElement.getAsJsonObject() : new JsonObject();
            element_obj.add("value", jsonObject);
            for (Map.Entry<String, String> item : map.entrySet()) {
                jsonObject.addProperty(item.getKey(), item.getValue());
            }
        }

        // Wrapping the entry in an array gives the same shape as the list form above.
        JsonArray array = new JsonArray();
        array.add(element_obj);

        return array.toString();
    }


}
