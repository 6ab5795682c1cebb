/*
 * Implements the SDK's public calls by wiring Android lifecycle setup, HTTP requests and three
 * plugins together. Setup has a required order. First, initApplication stores the application
 * context and starts the plugins. Then initActivity loads event config, starts the plugins for the
 * Activity and configures GoatHttpApi with the environment and version that later requests use.
 * Login calls either try a stored access token and fall back to the inherited defaultLogin, or
 * obtain third-party open data from a plugin and then post it to the server. Most request
 * callbacks are wrapped in GoatIDispatcherWithLoading, bound to the calling Activity.
 */
package com.velsavik.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.base.event.SDKEventName;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.base.log.InstallLog;
import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginFacebook;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Assets;
import com.velsavik.sdk.common.utils.ContextManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.event.LogManager;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.http.request.OnlyBindThird;
import com.velsavik.sdk.http.request.OnlyLoginByThird;
import com.velsavik.sdk.http.request.SavePlayerCustomInfo;
import com.velsavik.sdk.http.request.UploadRoleInfo;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.storage.LanguageStorage;
import com.velsavik.sdk.webview.WebViewDialogManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * <P>
 *     DEFAULT API LISTS
 * </P>
 */
public class SDKBase extends QuickLogin implements SDKApi, TrackApi, GameApi {

    /**
     * The placeholder "0.0.0" is a sentinel: initActivity throws IllegalArgumentException while it
     * is unchanged, so a subclass must assign a real version before activity setup.
     */
    protected String sdkVersion = "0.0.0";

    @Override
    public void initApplication(Application application) {
        // get application context
        Context applicationContext = application.getApplicationContext();
        // Both context slots hold the application context until initActivity stores the Activity.
        ContextManager.setApplicationContext(applicationContext);
        ContextManager.setContext(applicationContext);

        // init adjust before activityCreated
        PluginAdjust.getInstance().initApplication(application);
        PluginFacebook.getInstance().initApplication(application);
        PluginFirebase.getInstance().initApplication(application);

        // Get device info
        Device.init(applicationContext);

    }

    @Override
    public void initActivity(Activity activity, List<String> reqSdkModules) {
        // get activity object
        ContextManager.set(activity);

        // get env from metadata
        String env = MetaData.getInstance(activity).getValue(MetaData.MetaDataKey.GOAT_ENV);

        // sdk version must be set
        if(sdkVersion.equals("0.0.0")) {
            // The check runs after the Activity is stored but before any plugin or HTTP setup, so
            // a missing version stops setup early.
            throw new IllegalArgumentException("SDK version is not set");
        }

        // base config event
        String txt = Assets.getContentFromFile(activity, "velsavik_events.json");
        // Stays null when the asset text is empty or parses to null. The plugins below then
        // receive null, and the track manager keeps whatever event body it already had.
        SDKEventBody sdkEventBody = null;
        if(!TextUtils.isEmpty(txt)) {
            sdkEventBody = new Gson().fromJson(txt, SDKEventBody.class);
            if(sdkEventBody != null) {
                SDKTrackManager.getInstance().setEventBody(sdkEventBody);
            }
        }
        // external plugin init
        PluginAdjust.getInstance().initActivity(activity, sdkEventBody);
        PluginFacebook.getInstance().initActivity(activity, sdkEventBody);
        PluginFirebase.getInstance().initActivity(activity, sdkEventBody);

        // init http
        GoatHttpApi.init(env, sdkVersion);

        // init WebViewDialogManager
        WebViewDialogManager.getInstance().setSdkVersion(sdkVersion);

        // upload installs log
        LogManager.getInstance().uploadInstalls(activity, InstallLog.class);
        // init config
        ConfigStorage.initCfg(activity);
    }

    @Override
    public void quickLogin(final Activity activity, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        // LOGIN_START is tracked once per call, before the token check; the fallback path does not
        // track it again.
        SDKTrackManager.getInstance().trackEvent(activity, SDKEventName.LOGIN_START);
        // With a stored token the server is asked to log in by it; without one the call goes
        // straight to defaultLogin.
        if(AuthManager.accessTokenIsExist(activity)) {
            GoatIDispatcher<GoatUser> successBackCallback = new GoatIDispatcherCallback<GoatUser>() {
                @Override
                public void onSuccess(String message, GoatUser data) {
                    if(data.isCreate()) {
                        SDKTrackManager.getInstance().trackRegisterEvent(activity);
                    }
                    GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, message, data);
                    PluginAdjust.getInstance().relationThirdId(activity, data.getUserId());
                    PluginFirebase.getInstance().relationThirdId(activity, data.getUserId());
                    SDKTrackManager.getInstance().trackEvent(activity, SDKEventName.LOGIN_SUCCESS);
                }

                @Override
                public void onFailure(int code, String message) {
                    // fall back to default login
                    SDKTrackManager.getInstance().trackEvent(activity, SDKEventName.LOGIN_FAILURE);
                    // A rejected token login is tracked, then handed to defaultLogin, whose own
                    // retries and callback decide what the caller finally receives.
                    defaultLogin(activity, iDispatcherCallback);
                }

                @Override
                public void onError(Exception e) {
                    // fall back to default login
                    SDKTrackManager.getInstance().trackEvent(activity, SDKEventName.LOGIN_ERROR);
                    defaultLogin(activity, iDispatcherCallback);
                }
            };
            // Only the token request is wrapped here; the fallback builds its own wrapper inside
            // defaultLogin.
            GoatIDispatcher<GoatUser> clientCallback = new GoatIDispatcherWithLoading<>(activity, successBackCallback);
            GoatHttpApi.loginByAccessToken(activity, clientCallback, new TypeToken<Resp<GoatUser>>(){});
        }else {
            defaultLogin(activity, iDispatcherCallback);
        }

    }

    @Override
    public void loginByGoat(Activity activity, GoatIDispatcher<GoatUser> iDispatcherCallback) {
    }


    @Override
    public void loginWithBindThird(final Activity activity, final String thirdName, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        // Any provider other than "facebook" or "google" only shows a toast and returns, so
        // iDispatcherCallback is not called in that case.
        if(!thirdName.equals("facebook") && !thirdName.equals("google")) {
            Toast.makeText(activity, thirdName + " Login is not support yet", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a success handler is given to the plugin; the server request starts once the plugin
        // returns open data.
        GoatIDispatcherSuccess<JsonObject> thirdSuccessCallback = new GoatIDispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject openDataJson) {
                // The whole open-data JSON is sent as a string, unlike loginByThird and
                // bindWithThird, which pick out openId and openUserInfo.
                LoginWithBindThird loginWithBindThird = new LoginWithBindThird(thirdName, openDataJson.toString());
                GoatIDispatcher<GoatUser> clientCallback = new GoatIDispatcherWithLoading<>(activity, iDispatcherCallback);
                GoatHttpApi.loginWithBindThird(activity, loginWithBindThird, clientCallback, new TypeToken<Resp<GoatUser>>(){});
            }
        };

        if("facebook".equals(thirdName)) {
            PluginFacebook.getInstance().login(activity, thirdSuccessCallback);
        } else {
            // "google" is handled by the Firebase plugin's login.
            PluginFirebase.getInstance().login(activity, thirdSuccessCallback);
        }
    }


    @Override
    public void loginByThird(final Activity activity, final String thirdName, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        if(!thirdName.equals("facebook") && !thirdName.equals("google")) {
            Toast.makeText(activity, thirdName + " Login is not support yet", Toast.LENGTH_SHORT).show();
            return;
        }

        GoatIDispatcherSuccess<JsonObject> thirdSuccessCallback = new GoatIDispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject openDataJson) {
                // Expects the plugin's JSON to hold string fields openId and openUserInfo; for a
                // missing key Gson's get returns null, and getAsString then throws
                // NullPointerException.
                String thirdId = openDataJson.get("openId").getAsString();
                String openData = openDataJson.get("openUserInfo").getAsString();
                OnlyLoginByThird onlyLoginByThird = new OnlyLoginByThird(thirdName, thirdId, openData);
                GoatIDispatcher<GoatUser> clientCallback = new GoatIDispatcherWithLoading<>(activity, iDispatcherCallback);
                GoatHttpApi.onlyLoginByThird(activity, onlyLoginByThird, clientCallback, new TypeToken<Resp<GoatUser>>(){});
            }
        };

        if("facebook".equals(thirdName)) {
            PluginFacebook.getInstance().login(activity, thirdSuccessCallback);
        } else {
            PluginFirebase.getInstance().login(activity, thirdSuccessCallback);
        }
    }

    @Override
    public void bindWithThird(final Activity activity, final String thirdName, final GoatIDispatcher<GoatUser> iDispatcherCallback) {
        if(!thirdName.equals("facebook") && !thirdName.equals("google")) {
            Toast.makeText(activity, thirdName + " Binding is not support yet", Toast.LENGTH_SHORT).show();
            return;
        }

        GoatIDispatcherSuccess<JsonObject> thirdSuccessCallback = new GoatIDispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject openDataJson) {
                String thirdId = openDataJson.get("openId").getAsString();
                String openData = openDataJson.get("openUserInfo").getAsString();
                // Same extraction as loginByThird, but the data is posted to the bind request
                // instead of the login one.
                OnlyBindThird onlyBindThird = new OnlyBindThird(thirdName, thirdId, openData);
                GoatIDispatcher<GoatUser> clientCallback = new GoatIDispatcherWithLoading<>(activity, iDispatcherCallback);
                GoatHttpApi.onlyBindThird(activity, onlyBindThird, clientCallback, new TypeToken<Resp<GoatUser>>(){});
            }
        };

        if("facebook".equals(thirdName)) {
            PluginFacebook.getInstance().login(activity, thirdSuccessCallback);
        } else {
            PluginFirebase.getInstance().login(activity, thirdSuccessCallback);
        }
    }

    @Override
    public void logout(Activity activity, GoatIDispatcher<None> iDispatcherCallback) {
        GoatIDispatcher<None> clientCallback = new GoatIDispatcherWithLoading<>(activity, iDispatcherCallback);
        GoatHttpApi.logout(activity, clientCallback, new TypeToken<Resp<None>>(){});
    }

    @Override
    public void reportGameRole(final Activity activity, GoatRole cpRole, HashMap<String, String> roleInfo) {
        // The role is stored in AuthManager before the upload starts, so it is kept whatever the
        // request's outcome.
        AuthManager.setLoginRole(cpRole);
        UploadRoleInfo uploadRoleInfo = new UploadRoleInfo(
                cpRole.getGoatServerId(),
                cpRole.getGoatServerName(),
                cpRole.getGoatRoleId(),
                cpRole.getGoatRoleName()
        );
        // Success is only logged; this upload has no caller callback.
        GoatIDispatcher<None> clientCallback = new GoatIDispatcherSuccess<None>() {
            @Override
            public void onSuccess(String message, None data) {
                Log.i("VelsaVik", "Game Role success");
            }
        };
        GoatHttpApi.uploadRoleInfo(activity, uploadRoleInfo, clientCallback, new TypeToken<Resp<None>>(){});

        // Only roles with enter type TYPE_ENTER_GAME are linked in the Firebase plugin; other
        // enter types only upload.
        if(cpRole.getGoatEnterType() == GoatRole.TYPE_ENTER_GAME) {
            PluginFirebase.getInstance().relationRole(activity);
        }
    }

    @Override
    public void launchCustomService(Activity activity, GoatRole cpRole) {
        AuthManager.setLoginRole(cpRole);
        // Three preconditions are checked in order, each with its own toast: a loaded config, a
        // non-empty customer-service URL, and a logged-in user with an access token.
        if(ConfigStorage.getCfg() != null) {
            if(TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
                Toast.makeText(activity, "Sorry, Something is wrong, please close the game and open it again", Toast.LENGTH_LONG).show();
                return;
            }
            GoatUser loginUser = AuthManager.currentLoginUser(activity);
            if(loginUser != null && AuthManager.accessTokenIsExist(activity)) {
                WebViewDialogManager.getInstance().openCs(activity, loginUser, cpRole);
            } else {
                Toast.makeText(activity, "Sorry, please login again", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, "Sorry, please close the game and open it again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void pay(Activity activity, GoatPay cpPay, GoatIDispatcher<JsonObject> iDispatcherCallback) {

    }

    @Override
    public void share(Activity context, SharePicture picture, GoatIDispatcher<None> iDispatcherCallback) {
        // Sharing is delegated to the Facebook plugin, which receives the caller's callback
        // directly.
        PluginFacebook.getInstance().share(context, picture, iDispatcherCallback);
    }

    @Override
    public void getAnnouncement(Activity context, GoatIDispatcher<JsonObject> iDispatcherCallback) {
        GoatIDispatcher<JsonObject> clientCallback = new GoatIDispatcherWithLoading<>(context, iDispatcherCallback);

        GoatHttpApi.getAnnouncement(context, clientCallback,  new TypeToken<Resp<JsonObject>>(){});
    }

    @Override
    public void saveLastLoginInfo(Activity context, String openData, final GoatIDispatcher<None> iDispatcherCallback) {
        // Empty or null openData returns without a request and without calling
        // iDispatcherCallback.
        if(TextUtils.isEmpty(openData)) {
            return;
        }
        SavePlayerCustomInfo savePlayerCustomInfo = new SavePlayerCustomInfo(openData);
        // Unlike most calls here, the caller's callback is passed without a loading wrapper.
        GoatHttpApi.savePlayerCustomInfo(context, savePlayerCustomInfo, iDispatcherCallback, new TypeToken<Resp<None>>(){});
    }

    /**
     * set language for view
     *
     * @param context
     * @param lang  language code containing "_"
     */
    @Override
    public void setLanguage(Activity context, String lang) {
        // "en_US" passes this check, while "en" and empty strings show a toast and nothing is
        // stored. Only the presence of an underscore is checked, not the parts around it.
        if(TextUtils.isEmpty(lang) || !lang.contains("_")) {
            Toast.makeText(context, "Language format is invalid", Toast.LENGTH_SHORT).show();
            return;
        }
        LanguageStorage.setGameLanguage(context, lang);
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Delegates with an empty map so both overloads reach SDKTrackManager the same way.
        trackEvent(context, eventName, new HashMap<String, String>(0));
    }

    @Override
    public void trackEvent(Context context, String eventTokenName, HashMap<String, String> logInfo) {
        SDKTrackManager.getInstance().trackEvent(context, eventTokenName, logInfo);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every plugin sees every result, whatever the request code, followed by the web view
        // dialog manager.
        PluginAdjust.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PluginFirebase.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        PluginFacebook.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        WebViewDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
