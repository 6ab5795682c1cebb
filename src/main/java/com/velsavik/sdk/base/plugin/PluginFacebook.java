/*
 * Connects the Facebook integration to the shared plugin interface, running each action through
 * enableDoing so nothing happens without the Facebook dependency. initApplication starts
 * GoatFacebook, in sandbox mode for the sandbox or feature environment; onActivityResult passes
 * results back to it; share reports its outcome through GoatIDispatcherManager. Login picks one of
 * two sign-in callbacks by MetaData.isWamGb(). Both return the open id and user info as JSON, and
 * the isWamGb path first requests and stores a business token and a business id. Revenue goes to
 * GoatFacebook with only the amount and currency.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.facebook.GoatFacebook;
import com.velsavik.sdk.facebook.authentication.FacebookSignIn;
import com.velsavik.sdk.facebook.share.FacebookShare;
import com.velsavik.sdk.share.ShareCallback;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.storage.WamStorage;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class PluginFacebook extends PluginBase {

    private static PluginFacebook INSTANCE;

    private PluginFacebook() {
    }

    /**
     * Double-checked lazy creation of the shared instance.
     */
    public static PluginFacebook getInstance() {
        if (PluginFacebook.INSTANCE == null) {
            synchronized (PluginFacebook.class) {
                if (PluginFacebook.INSTANCE == null) {
                    PluginFacebook.INSTANCE = new PluginFacebook();
                }
            }
        }
        return PluginFacebook.INSTANCE;
    }

    @Override
    public void initApplication(Application application) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                Logger.integration("PluginFacebook", "initApplication");
                Context context = application.getApplicationContext();
                String environment = MetaData.getInstance(context).getValue(MetaData.MetaDataKey.GOAT_ENV);
                // Same environment rule as the Adjust plugin: sandbox or feature means sandbox
                // mode.
                boolean isSandbox = "sandbox".equals(environment) || "feature".equals(environment);
                GoatFacebook.init(context, isSandbox);
            }
        });

    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                GoatFacebook.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void share(Activity activity, SharePicture sharePicture, GoatIDispatcher<None> iDispatcherCallback) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                // Share success is reported with an empty None payload; a failure is passed on
                // with FacebookShare.SHARE and the message.
                FacebookShare.getInstance().share(activity, sharePicture, new ShareCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, new None());
                    }

                    @Override
                    public void onFailure(String msg) {
                        GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, FacebookShare.SHARE, msg);
                    }
                });
            }
        });
    }

    @Override
    public void relationThirdId(Activity activity, String wamUserId) {
    }

    @Override
    public void login(Activity activity, GoatIDispatcherSuccess<JsonObject> iDispatcherCallback) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                // The Facebook app id is read from the com.facebook.sdk.ApplicationId metadata
                // entry.
                String facebookAppId = MetaData.getInstance(activity).getValue("com.facebook.sdk.ApplicationId");
                FacebookSignIn.SignInCallback callback;
                // When isWamGb is true, the login result is held back until the business data has
                // been requested.
                if (MetaData.getInstance(activity).isWamGb()) {
                    callback = new FacebookSignIn.SignInCallback() {
                        @Override
                        public void onSuccess(final String facebookOpenId, final JsonObject facebookOpenUserInfo) {
                            // openUserInfo holds the user info as JSON text, not as a nested
                            // object; for example {"name":"A"} is stored as a string property.
                            final JsonObject resultJson = new JsonObject();
                            resultJson.addProperty("openId", facebookOpenId);
                            resultJson.addProperty("openUserInfo", facebookOpenUserInfo.toString());
                            // 请求businessToken
                            GoatFacebook.requestBusinessToken(activity, facebookOpenId, facebookOpenUserInfo, new FacebookSignIn.SignInCallback() {
                                @Override
                                public void onSuccess(String businessToken, JsonObject businessTokenInfo) {
                                    // 解析businessToken
                                    if (businessTokenInfo.has("businessToken")) {
                                        // The token is stored only when the response carries a
                                        // businessToken field.
                                        String bizToken = businessTokenInfo.get("businessToken").getAsString();
                                        WamStorage.setFacebookBusinessToken(activity, bizToken);
                                    }
                                    // 请求businessId
                                    GoatFacebook.requestBusinessId(activity, new FacebookSignIn.FetchAppsCallback() {
                                        @Override
                                        public void onSuccess(String businessId) {
                                            // Login success is reported only after the business id
                                            // has been saved.
                                            WamStorage.setFacebookBusinessId(activity, businessId);
                                            iDispatcherCallback.onSuccess("login success", resultJson);
                                        }

                                        @Override
                                        public void onFailure(String errorMessage) {
                                            // A business id failure shows the message in a long
                                            // toast.
                                            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    // If the business token request fails, the login still reports
                                    // success with the same openId and user info, and no business
                                    // id is requested.
                                    iDispatcherCallback.onSuccess("login success", resultJson);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // A sign-in failure shows the message in a long toast.
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    };
                } else {
                    // Otherwise the open id and user info are reported at once, with no business
                    // data.
                    callback = new FacebookSignIn.SignInCallback() {
                        @Override
                        public void onSuccess(String openId, JsonObject userInfo) {
                            final JsonObject resultJson = new JsonObject();
                            resultJson.addProperty("openId", openId);
                            resultJson.addProperty("openUserInfo", userInfo.toString());
                            iDispatcherCallback.onSuccess("login success", resultJson);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    };
                }

                // Starts the Facebook login with the app id and the callback chosen above.
                GoatFacebook.login(activity, facebookAppId, callback);

            }
        });
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Passes an empty map with zero capacity on to the three-argument overload.
        trackEvent(context, eventName, new HashMap<String, String>(0));
    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, String> params) {

    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, GoatPay goatPay) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                // The eventName argument is not passed on; Facebook receives only the amount and
                // currency.
                GoatFacebook.trackRevenueEvent(context, goatPay.getAmount(), goatPay.getCurrency());
            }
        });
    }

    @Override
    String clazzName() {
        // The name that PluginBase.enable checks as a dependency.
        return PluginName.FACEBOOK;
    }
}
