/*
 * Connects the Firebase module to the plugin hooks. Each override wraps its work in an EnableDoing
 * passed to enableDoing, which decides whether and when the work runs, and the work then calls
 * GoatFirebase, GoogleSignIn or TrackEvent. Google sign-in results come back through a callback
 * and are repacked as openId/openUserInfo JSON for the dispatcher. The two token methods read the
 * Firebase token and build a cache key from the user, the role and that token. They post the token
 * to the server only when the file cache holds no true flag for that key, and they set the flag
 * after a successful reply.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.firebase.GoatFirebase;
import com.velsavik.sdk.firebase.analytics.TrackEvent;
import com.velsavik.sdk.firebase.authentication.GoogleSignIn;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadFirebaseToken;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * There is one shared instance, reached only through getInstance because the constructor is
 * private.
 */
public class PluginFirebase extends PluginBase {

    private static PluginFirebase INSTANCE = null;

    private PluginFirebase(){}

    /**
     * The outer null test skips locking once the instance exists. The inner test, run under the
     * class lock, stops two threads that both saw null from each building an instance.
     */
    public static PluginFirebase getInstance(){
        if (INSTANCE == null){
            synchronized (PluginFirebase.class){
                if (INSTANCE == null){
                    INSTANCE = new PluginFirebase();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void initApplication(final Application application) {

        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                Logger.integration("PluginFirebase","initApplication");
                // GoatFirebase gets the application-wide context rather than the Application
                // object.
                GoatFirebase.init(application.getApplicationContext());
            }
        });
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                // Only the request code, result code and intent are passed on, and the activity is
                // not used.
                GoatFirebase.onActivityResult(requestCode,resultCode,data);
            }
        });
    }

    @Override
    public void login(final Activity activity, final GoatIDispatcherSuccess<JsonObject> iDispatcherCallback) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                GoogleSignIn.SignInCallback signInCallback = new GoogleSignIn.SignInCallback() {
                    @Override
                    public void onSuccess(String id, JsonObject extData) {
                        // The dispatcher gets a new object. Its openId is the sign-in id, and its
                        // openUserInfo is extData turned into a JSON string, not a nested object.
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("openId", id);
                        jsonObject.addProperty("openUserInfo", extData.toString());
                        iDispatcherCallback.onSuccess("login success", jsonObject);
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure the error only appears as a long toast. iDispatcherCallback
                        // is not called, so the caller gets no reply on this path.
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    }
                };
                // The client id passed to sign-in is read from the FIREBASE_CLIENT_ID metadata
                // entry.
                String id = MetaData.getInstance(activity).getValue("FIREBASE_CLIENT_ID");
                GoatFirebase.login(activity, id,signInCallback);
            }
        });
    }

    @Override
    public void relationThirdId(final Activity activity, final String userId) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {

                String token = GoatFirebase.firebaseToken();

                // With a null or empty token nothing is uploaded and no flag is written, so a
                // later call can try again.
                if (!TextUtils.isEmpty(token)) {
                    // The key holds only the user and the token: user 42 with token abc gives
                    // firebase-42-abc. Once that key is flagged, the pair is not uploaded again.
                    final String today = String.format("firebase-%s-%s", userId, token);
                    boolean relationToday = Cache.getInstance().getFileCache(activity).readBoolean(today, false);
                    if (!relationToday) {
                        Log.e("Goat", "relationThirdId:" + token);
                        // Server and role ids come from the logged-in role, while the user id
                        // comes from the argument.
                        GoatRole goatRole = AuthManager.currentLoginRole();

                        // The flag is set only in this success callback, so a failed upload leaves
                        // it false and the next call retries.
                        GoatIDispatcherSuccess<None> goatIDispatcherSuccess = new GoatIDispatcherSuccess<None>() {
                            @Override
                            public void onSuccess(String msg, None data) {
                                // 记录已关联,避免重复上传
                                Cache.getInstance().getFileCache(activity).writeBoolean(today, true);
                            }
                        };
                        UploadFirebaseToken uploadFirebaseToken = new UploadFirebaseToken(userId, goatRole.getGoatServerId(), goatRole.getGoatRoleId(), token);
                        // The anonymous TypeToken subclass captures Resp<None>, so the reply can
                        // be parsed with its generic type.
                        TypeToken<Resp<None>> typeToken = new TypeToken<Resp<None>>() {
                        };
                        GoatHttpApi.uploadFirebaseToken(activity, uploadFirebaseToken, goatIDispatcherSuccess, typeToken);
                    }
                }
            }
        });
    }

    /**
     * Works like relationThirdId, but takes the user from AuthManager and needs server id, role id
     * and user id all non-empty. It is not in PluginFunction, so callers need a PluginFirebase
     * reference.
     */
    public void relationRole(final Activity activity) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                GoatRole goatRole = AuthManager.currentLoginRole();                            // 当前用户角色
                final GoatUser goatUser = AuthManager.currentLoginUser(activity);                           // 当前用户信息

                // 如果传入角色信息不完整就不上传
                if (TextUtils.isEmpty(goatRole.getGoatServerId()) || TextUtils.isEmpty(goatRole.getGoatRoleId()) || TextUtils.isEmpty(goatUser.getUserId())) {
                    return;
                }


                String token = GoatFirebase.firebaseToken();

                if (!TextUtils.isEmpty(token)) {
                    // The key has four parts: user 42, server s1, role r9 and token abc give
                    // firebase-42-s1-r9-abc. A new role or token therefore gives an unflagged key
                    // and is uploaded.
                    final String today = String.format("firebase-%s-%s-%s-%s", goatUser.getUserId(), goatRole.getGoatServerId(), goatRole.getGoatRoleId(), token);
                    boolean relationToday = Cache.getInstance().getFileCache(activity).readBoolean(today, false);
                    // 同一个角色和token只关联一次
                    if (!relationToday) {

                        GoatIDispatcherSuccess<None> goatIDispatcherSuccess = new GoatIDispatcherSuccess<None>() {
                            @Override
                            public void onSuccess(String msg, None data) {
                                // 记录已关联,避免重复上传
                                Cache.getInstance().getFileCache(activity).writeBoolean(today, true);
                            }
                        };
                        UploadFirebaseToken uploadFirebaseToken = new UploadFirebaseToken(goatUser.getUserId(), goatRole.getGoatServerId(), goatRole.getGoatRoleId(), token);
                        TypeToken<Resp<None>> typeToken = new TypeToken<Resp<None>>() {
                        };
                        GoatHttpApi.uploadFirebaseToken(activity, uploadFirebaseToken, goatIDispatcherSuccess, typeToken);


                    }
                }

            }
        });

    }

    @Override
    public void trackEvent(final Context context, final String eventName) {
        // Passes an empty map with capacity zero, so the three-argument overload gets a non-null
        // map.
        trackEvent(context,eventName,new HashMap<String, String>(0));
    }

    @Override
    public void trackEvent(final Context context, final String eventName, final HashMap<String, String> paramsMap) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                GoatFirebase.trackEvent(context,eventName,paramsMap);
            }
        });
    }

    @Override
    public void trackRevenueEvent(final Context context, final String eventName, final GoatPay goatPay) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                // Only the amount and currency are taken from the GoatPay.
                GoatFirebase.trackRevenueEvent(context,eventName,goatPay.getAmount(),goatPay.getCurrency());
            }
        });
    }

    @Override
    public void initActivity(final Activity activity, final SDKEventBody eventBody) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                // The Play services check runs on every call, whether or not eventBody carries an
                // event map.
                GoatFirebase.makeGooglePlayServicesAvailable(activity);

                // The TrackEvent map is replaced only by a non-null, non-empty firebase map. A
                // null body or an empty map leaves the current map unchanged.
                if (eventBody != null && eventBody.firebase != null && eventBody.firebase.size() > 0) {
                    TrackEvent.getInstance().setEventsMap(eventBody.firebase);
                }
            }
        });
    }

    @Override
    String clazzName() {
        return PluginName.FIREBASE;
    }

}
