/*
 * Signs a user in through the Facebook SDK, then fetches profile and business-scoped identifiers
 * with Graph API requests. login starts the login flow, but its result only arrives after the host
 * activity forwards its activity result to onActivityResult, which feeds the lazily created
 * CallbackManager held by this singleton. A successful login fires an asynchronous /me request
 * whose fields fill a JsonObject that is passed to SignInCallback along with the user id.
 * requestBusinessToken and requestBusinessId read the SDK's current access token, so they return
 * data only after a login has set it. Every outcome is reported asynchronously through the
 * supplied callbacks.
 */
package com.velsavik.sdk.facebook.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookSignIn {

    private volatile static FacebookSignIn instance;
    private CallbackManager callbackManager;

    private FacebookSignIn() {

    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static FacebookSignIn getInstance() {
        if (instance == null) {
            instance = new FacebookSignIn();
        }
        return instance;
    }

    /**
     * Creates the CallbackManager on first use and reuses it afterwards, so the callback
     * registered in login and the results forwarded by onActivityResult meet in the same object.
     */
    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public void login(Activity activity, String fbAppId, SignInCallback signInCallback) {
        // The app id is applied only when the SDK is not yet initialized; an already initialized
        // SDK keeps its own id.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(fbAppId);
        }
        // Logs out any previous session first, so each call starts a fresh login instead of
        // reusing the existing token.
        LoginManager.getInstance().logOut();
        // The callback is registered before the login starts, so the result delivered through
        // onActivityResult finds it.
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Starts empty: if the profile request returns no JSON object, the caller still
                // gets onSuccess with the user id and this empty object.
                final JsonObject openUserInfo = new JsonObject();
                final AccessToken accessToken = loginResult.getAccessToken();
                final String openId = accessToken.getUserId();
                Bundle parameters = new Bundle();
                // Asks only for these profile fields; the bundle replaces the request's parameters
                // before it runs.
                parameters.putString("fields", "id,name,email,gender,picture");
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        if (jsonObject != null) {
                            String name = jsonObject.optString("name", "");
                            String email = jsonObject.optString("email", "");
                            // The avatar URL sits at picture.data.url. A missing level leaves it
                            // as an empty string, just as optString does for a missing name or
                            // email.
                            String url = "";
                            JSONObject picObj = jsonObject.optJSONObject("picture");
                            if (picObj != null) {
                                JSONObject dataObj = picObj.optJSONObject("data");
                                if (dataObj != null) {
                                    url = dataObj.optString("url");
                                }
                            }
                            // The keys token, nick, avatar and email form the user info that
                            // SignInCallback receives.
                            openUserInfo.addProperty("token", accessToken.getToken());
                            openUserInfo.addProperty("nick", name);
                            openUserInfo.addProperty("avatar", url);
                            openUserInfo.addProperty("email", email);
                            signInCallback.onSuccess(openId, openUserInfo);
                        } else {
                            signInCallback.onSuccess(openId, openUserInfo);
                        }
                    }
                });
                request.setParameters(parameters);
                // Runs asynchronously, so the sign-in callback fires only when this request
                // completes, not at the moment the login itself succeeds.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A user cancel is reported as a failure with the message Cancel.
                signInCallback.onFailure("Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                signInCallback.onFailure(e.getMessage());
            }
        });
        // Uses the native Facebook app when possible and the fallback flow otherwise, asking for
        // the public_profile and email read permissions.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK).logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Adds token_for_business to the caller's openUserInfo object in place, then reports it
     * through onSuccess. With no current token, or no JSON object in the response, onSuccess still
     * fires with openUserInfo unchanged, so a non-null callback always gets onSuccess.
     */
    public void requestBusinessToken(Activity activity, final String openId, final JsonObject openUserInfo, final SignInCallback signInCallback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (null != accessToken) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                    Log.d("plugin-facebook", "token_for_business:" + graphResponse.toString());
                    JSONObject resultObj = graphResponse.getJSONObject();
                    if (null != resultObj) {
                        // An absent field stores an empty string under businessToken rather than
                        // leaving the key out.
                        String businessToken = resultObj.optString("token_for_business", "");
                        openUserInfo.addProperty("businessToken", businessToken);
                    }
                    if (null != signInCallback) {
                        signInCallback.onSuccess(openId, openUserInfo);
                    }
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "token_for_business");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            if (null != signInCallback) {
                signInCallback.onSuccess(openId, openUserInfo);
            }
        }
    }


    /**
     * Fetches the user's ids for business and reports them as one comma-joined string of id_appId
     * pairs. A missing token and Graph errors go to onFailure; an empty data list yields onSuccess
     * with an empty string.
     */
    public void requestBusinessId(Activity activity, final FetchAppsCallback fetchAppsCallback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle parameters = new Bundle();
        // Asks for up to 300 entries in one response; no further pages are requested.
        parameters.putString("limit", "300");
        if (null != accessToken) {
            new GraphRequest(accessToken, "/me/ids_for_business", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.d("plugin-facebook", "requestBusinessId:" + response.toString());
                    // An exception while parsing is printed, and neither callback method is
                    // called.
                    try {
                        if (response.getError() == null) {
                            JSONObject resultObj = response.getJSONObject();
                            JSONArray dataArr = resultObj.optJSONArray("data");
                            if (null != dataArr && dataArr.length() != 0) {
                                // Collects entries as "id_appId", comma separated
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject dataObj = dataArr.optJSONObject(i);
                                    String idFor = dataObj.optString("id", "");
                                    // An entry without an id, or whose app object lacks an id, is
                                    // skipped entirely.
                                    if (!TextUtils.isEmpty(idFor)) {
                                        String appId = "";
                                        if (dataObj.optJSONObject("app") != null) {
                                            appId = dataObj.optJSONObject("app").optString("id", "");
                                        }
                                        if (!TextUtils.isEmpty(appId)) {
                                            stringBuilder.append(idFor + "_" + appId + ",");
                                        }
                                    }
                                }
                                // Removes the trailing comma. For entries (111, app 222) and (333,
                                // app 444), the builder holds 111_222,333_444, with a final comma
                                // that this strips. If every entry was skipped, there is no comma
                                // and the result is an empty string.
                                int lastComma = stringBuilder.lastIndexOf(",");
                                String businessIds = lastComma < 0 ? "" : stringBuilder.substring(0, lastComma);
                                if (null != fetchAppsCallback) {
                                    fetchAppsCallback.onSuccess(businessIds);
                                }
                            } else {
                                if (null != fetchAppsCallback) {
                                    Log.w("plugin-facebook", "requestBusinessId is empty");
                                    Log.w("plugin-facebook", "检查FB后台配置：商务管理分组");
                                    // An empty list still counts as success, reported as an empty
                                    // string.
                                    fetchAppsCallback.onSuccess("");
                                }
                            }
                        } else {
                            if (null != fetchAppsCallback) {
                                fetchAppsCallback.onFailure("Request Business failure");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).executeAsync();
        } else {
            if (null != fetchAppsCallback) {
                fetchAppsCallback.onFailure("Facebook Access Token is empty");
            }
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; without it, the callback
     * registered in login never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    public interface SignInCallback {
        void onSuccess(String openId, JsonObject openUserInfo);

        void onFailure(String msg);
    }

    public interface FetchAppsCallback {
        void onSuccess(String businessUserIds);

        void onFailure(String msg);
    }

}
