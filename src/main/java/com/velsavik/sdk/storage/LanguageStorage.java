package com.velsavik.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.Device;

/**
 * The language chosen by the game, "xx_YY" (for example "en_US").
 */
public class LanguageStorage {
    private static final String GAME_LANGUAGE_KEY = "goat_game_language";

    public static void setGameLanguage(Context context, String lang) {
        Cache.getInstance().getFileCache(context).writeString(GAME_LANGUAGE_KEY, lang);
    }

    /**
     * The device's language when the game has not set one.
     */
    public static String getGameLanguage(Context context) {
        String lang = Cache.getInstance().getFileCache(context).readString(GAME_LANGUAGE_KEY, "");
        return TextUtils.isEmpty(lang) ? Device.getLanguage() : lang;
    }
}
