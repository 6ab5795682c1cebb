/*
 * Public entry-point singleton that guards each user action and passes it on to the base SDK, the
 * HTTP API or the Play billing and store classes. Most action methods first reject empty input
 * with a toast, then ask the shared ClickLocker whether the named action may run, and only then
 * start the request. Input checks return before allowClick is called. HTTP calls wrap the caller's
 * dispatcher in GoatIDispatcherWithLoading and pass a TypeToken so the reply is parsed as a Resp
 * of the expected type. Payment and purchase state are handed to GoatSDKBase, which initActivity
 * prepares.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.velsavik.sdk.base.api.SDKBase;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.ClickLocker;
import com.velsavik.sdk.googleplay.StoreApi;
import com.velsavik.sdk.googleplay.billing.GooglePlayBilling;
import com.velsavik.sdk.googleplay.store.StoreKit;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.BindWithUsernameAndPwd;
import com.velsavik.sdk.http.request.ChangePassword;
import com.velsavik.sdk.http.request.LoginByUsernameAndPwd;
import com.velsavik.sdk.http.request.ResetPassword;
import com.velsavik.sdk.http.request.SendCaptchaToEmail;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * goat api class
 */
public class GoatSDK extends SDKBase implements GoatSDKApi, StoreApi {

    /**
     * One locker is shared by all actions on the singleton, and each method passes its own string
     * key to allowClick. A call is dropped silently when allowClick returns false, so its callback
     * receives nothing.
     */
    private final ClickLocker locker = new ClickLocker(800);

    private GoatSDK() {
    }

    private static final String TAG = "GoatSDK";

    private static GoatSDK INSTANCE = null;

    /**
     * Creates the instance lazily; the second null check inside the class lock keeps two threads
     * that both saw null from each building an instance.
     */
    public static GoatSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (GoatSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatSDK();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void initApplication(Application application) {
        // Keep this equal to the "com.velsavik.sdk" version that logVersion prints. It is
        // assigned before super.initApplication runs.
        sdkVersion = "3.0.1";
        // Logs the fixed module version strings before base initialization runs.
        GoatSDKBase.getInstance().logVersion();
        super.initApplication(application);
    }

    @Override
    public void initActivity(Activity activity, List<String> list) {
        // The base class is initialized first. GoatSDKBase.initActivity then registers the Play
        // billing callbacks and starts billing with the given product ids, and pay depends on that
        // setup.
        super.initActivity(activity, list);
        GoatSDKBase.getInstance().initActivity(activity, list);
    }

    @Override
    public void getCsUnReadStatus(Activity activity, GoatIDispatcher<JsonObject> callback) {
        if (locker.allowClick("getCsUnReadStatus")) {
            // The anonymous TypeToken subclass keeps the generic type, so the reply is parsed as
            // Resp<JsonObject>. Unlike the login calls, the callback is passed without a loading
            // wrapper.
            GoatHttpApi.getUnReadStatus(activity, callback, new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    @Override
    public void loginByGoat(Activity activity, GoatIDispatcher<GoatUser> callback) {
        locker.allowClick("loginByGoat");
    }

    @Override
    public void quickLogin(Activity activity, GoatIDispatcher<GoatUser> callback) {
        if (locker.allowClick("quickLogin")) {
            // Local purchases are queried and verified before the login flow starts, so each quick
            // login that passes the locker rechecks them.
            GoatSDKBase.getInstance().consumeLocalPurchase(activity);
            super.quickLogin(activity, callback);
        }
    }

    @Override
    public void loginByThird(Activity activity, String thirdName, GoatIDispatcher<GoatUser> callback) {
        if (locker.allowClick("loginByThird")) {
            super.loginByThird(activity, thirdName, callback);
        }
    }

    @Override
    public void loginByUsernameAndPwd(Activity activity, String username, String pwd, GoatIDispatcher<GoatUser> callback) {
        // An empty username or password shows a toast and returns before allowClick, and no result
        // reaches the callback.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(activity, "username or password is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        if (locker.allowClick("loginByUsernameAndPwd")) {
            // The caller's callback is wrapped together with the activity, so the request runs
            // through GoatIDispatcherWithLoading.
            GoatHttpApi.loginByUsernameAndPwd(activity, new LoginByUsernameAndPwd(username, pwd), new GoatIDispatcherWithLoading<>(activity, callback), new TypeToken<Resp<GoatUser>>() {
            });
        }
    }


    @Override
    public void bindWithUsernameAndPwd(Activity activity, String username, String pwd, String vc, GoatIDispatcher<GoatUser> callback) {
        // All three fields must be non-empty; the interface notes that vc comes from a prior
        // sendVerifyCode call.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(vc)) {
            Toast.makeText(activity, "username or password or captcha is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        // The lock key is bindUsernameAndPwd, which is spelled differently from the method name.
        if (locker.allowClick("bindUsernameAndPwd")) {
            GoatHttpApi.bindWithUsernameAndPwd(activity, new BindWithUsernameAndPwd(username, pwd, vc), new GoatIDispatcherWithLoading<>(activity, callback), new TypeToken<Resp<GoatUser>>() {
            });

        }
    }

    @Override
    public void bindWithThird(Activity activity, String thirdName, GoatIDispatcher<GoatUser> callback) {
        if (locker.allowClick("bindWithThird")) {
            super.bindWithThird(activity, thirdName, callback);
        }
    }


    @Override
    public void pay(Activity activity, GoatPay goatPay, GoatIDispatcher<JsonObject> callback) {
        // A rejected pay returns before GoatSDKBase.pay runs, so the stored pay callback and order
        // from an earlier call stay in place.
        if (!locker.allowClick("pay")) {
            return;
        }
        GoatSDKBase.getInstance().pay(activity, goatPay, callback);
    }

    @Override
    public void gotoMarket(Activity activity, String packageName) {
        if (locker.allowClick("gotoMarket")) {
            // A new StoreKit is built for each call.
            new StoreKit().gotoMarket(activity, packageName);
        }
    }

    @Override
    public void launchInAppReview(Activity activity, GoatIDispatcher<None> callback) {
    }

    @Override
    public void updateSkuLists(Activity activity, List<String> list) {
        if (locker.allowClick("updateSkuLists")) {
            // getSkuLists reads from the same GooglePlayBilling singleton rather than from this
            // call.
            GooglePlayBilling.getInstance().querySKUs(activity, list);
        }
    }

    @Override
    public Map<String, GoatSku> getSkuLists(Activity activity) {
        // Not guarded by the locker; it returns whatever getSkuDetails gives.
        return GooglePlayBilling.getInstance().getSkuDetails();
    }

    @Override
    public void consumeOwnedPurchases(Activity activity) {
        // Only starts a purchase query here. The results go to the callbacks that
        // GoatSDKBase.initActivity registered on GooglePlayBilling.
        GooglePlayBilling.getInstance().queryPurchases();
    }


    @Override
    public void saveLastLoginInfo(Activity activity, String username, GoatIDispatcher<None> callback) {
        super.saveLastLoginInfo(activity, username, callback);
    }

    @Override
    public void sendVerifyCode(Activity activity, String email, GoatIDispatcher<None> callback) {
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(activity, "Email is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        if (locker.allowClick("sendVerifyCode")) {
            // Each code request carries the fixed purpose string bind_email, and resetPassword
            // also expects a code from this call.
            GoatHttpApi.sendCaptchaToEmail(activity, new SendCaptchaToEmail(email, "bind_email"), new GoatIDispatcherWithLoading<>(activity, callback), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void resetPassword(Activity activity, String email, String pwd, String vc, GoatIDispatcher<None> callback) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(vc)) {
            Toast.makeText(activity, "username or password or captcha is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        if (locker.allowClick("resetPassword")) {
            GoatHttpApi.resetPassword(activity, new ResetPassword(email, pwd, vc), new GoatIDispatcherWithLoading<>(activity, callback), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void changePassword(Activity activity, String oldPwd, String newPwd, GoatIDispatcher<None> callback) {
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            Toast.makeText(activity, "password or newPassword is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal old and new passwords report success at once, with no request and no locker check.
        // For example, changing abc to abc calls onSuccess with Successfully and a new None.
        if (oldPwd.equals(newPwd)) {
            GoatIDispatcherManager.getInstance().onSuccess(callback, "Successfully", new None());
            return;
        }
        if (locker.allowClick("changePassword")) {
            GoatHttpApi.changePassword(activity, new ChangePassword(oldPwd, newPwd), new GoatIDispatcherWithLoading<>(activity, callback), new TypeToken<Resp<None>>() {
            });
        }
    }

}
