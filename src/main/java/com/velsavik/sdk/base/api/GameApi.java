/*
 * Declares the game-facing calls: fetching an announcement as JSON, saving last-login info, and
 * setting the display language, each bound to the calling Activity.
 */
package com.velsavik.sdk.base.api;

import android.app.Activity;

import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.google.gson.JsonObject;

/**
 * <p>
 *     VelsaVik Api for Game
 * </p>
 */
interface GameApi {

    void getAnnouncement(Activity activity, GoatIDispatcher<JsonObject> iDispatcherCallback);

    void saveLastLoginInfo(Activity activity, String info, final GoatIDispatcher<None> iDispatcherCallback);

    void setLanguage(Activity activity, String language);

}
