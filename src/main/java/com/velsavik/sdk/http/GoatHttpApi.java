/*
 * Static entry points for the SDK's HTTP endpoints, built on the helpers and calls inherited from
 * GoatHttpBase. init registers five Retrofit service interfaces under one base URL and hands
 * AuthManager a list of auth paths. Each request method fetches a service from RetrofitUtils by
 * interface class. It turns its request object into a JSON body with createBody or into query
 * parameters with createQueryMap, then enqueues the call. Results arrive asynchronously through a
 * ResponseCallback given the context, the dispatcher and the TypeToken describing Resp<T>, so no
 * method returns anything to its caller.
 */
package com.velsavik.sdk.http;

import android.content.Context;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.http.bean.Req;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.ResponseCallback;
import com.velsavik.sdk.http.request.BindWithUsernameAndPwd;
import com.velsavik.sdk.http.request.ChangePassword;
import com.velsavik.sdk.http.request.GetAvatarList;
import com.velsavik.sdk.http.request.GetBindingStatus;
import com.velsavik.sdk.http.request.LoginByUsernameAndPwd;
import com.velsavik.sdk.http.request.ReportAdBehaviour;
import com.velsavik.sdk.http.request.ReportOpenNotification;
import com.velsavik.sdk.http.request.ResetPassword;
import com.velsavik.sdk.http.request.SendCaptchaToEmail;
import com.velsavik.sdk.http.request.UpdateUserInfo;
import com.velsavik.sdk.http.request.UploadAdjustId;
import com.velsavik.sdk.http.request.UploadFirebaseToken;
import com.velsavik.sdk.http.request.VerifyReceiptData;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.velsavik.sdk.http.service.ApiService;
import com.velsavik.sdk.http.service.CsService;
import com.velsavik.sdk.http.service.GameService;
import com.velsavik.sdk.http.service.MessageService;
import com.velsavik.sdk.http.service.SdkService;
import com.velsavik.sdk.http.utils.RetrofitUtils;
import com.google.gson.reflect.TypeToken;

public class GoatHttpApi extends GoatHttpBase {

    /**
     * Registers the services that the request methods below look up by interface class, so call it
     * before any of them.
     */
    public static void init(String baseUrl, String tag) {
        // RetrofitUtils is initialised first, with the tag, the name of the Req class and a
        // three-value array, before any service is registered.
        RetrofitUtils.init(tag, Req.class.getName(), new int[]{60, 60, 60});
        // Each registration pairs the same baseUrl with its own path segment and interface, and
        // these are the classes the methods below pass to getService.
        RetrofitUtils.setService(baseUrl, "api", ApiService.class);
        RetrofitUtils.setService(baseUrl, "customer", CsService.class);
        RetrofitUtils.setService(baseUrl, "games", GameService.class);
        RetrofitUtils.setService(baseUrl, "msgservice", MessageService.class);
        RetrofitUtils.setService(baseUrl, "sdk", SdkService.class);

        // These are the token refresh, visitor, social, third-party login, binding and login paths.
        // Another endpoint that AuthManager should treat the same way has to be added to this
        // list.
        AuthManager.setNeedPersistedUrs(new String[]{
                "/api/v1/tokenRefresh",
                "/api/v1/visitorLogin",
                "/api/v1/socialiteLogin",
                "/api/v1/third/login",
                "/api/v1/binding",
                "/api/v1/login"
        });
    }

    /**
     * Sends VerifyReceiptData as a JSON body to ApiService.verifyReceiptData. The outcome reaches
     * the caller only through goatIDispatcher.
     */
    public static <T> void verifyReceiptData(Context context,
                                                     VerifyReceiptData verifyReceiptData,
                                                     GoatIDispatcher<T> goatIDispatcher,
                                                     TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class)
                .verifyReceiptData(createBody(verifyReceiptData))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Same flow as verifyReceiptData, but serializes a VerifyReceiptDataWithOrderId object and
     * calls the separate endpoint of that name.
     */
    public static <T> void verifyReceiptDataWithOrderId(Context context,
                                                       VerifyReceiptDataWithOrderId verifyReceiptDataWithOrderId,
                                                       GoatIDispatcher<T> goatIDispatcher,
                                                       TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class)
                .verifyReceiptDataWithOrderId(createBody(verifyReceiptDataWithOrderId))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Sends no request data of its own, because ApiService.getUserInfo takes no arguments.
     */
    public static <T> void getUserInfo(Context context,
                                       GoatIDispatcher<T> goatIDispatcher,
                                       TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class)
                .getUserInfo()
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * UpdateUserInfo is serialized by createBody's Gson, so any field left null is missing from
     * the JSON body.
     */
    public static  <T> void updateUserInfo(Context context,
                                                            UpdateUserInfo updateUserInfo,
                                                            GoatIDispatcher<T> goatIDispatcher,
                                                            TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class)
                .updateUserInfo(createBody(updateUserInfo))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Argument-free ApiService call. The reply is read into T as described by typeToken.
     */
    public static <T> void getPlayingGameList(Context context,
                                              GoatIDispatcher<T> goatIDispatcher,
                                              TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class)
                .getPlayingGameList()
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Unlike the body-based calls, GetAvatarList becomes a map through createQueryMap and travels
     * as query parameters.
     */
    public static <T> void getAvatarList(Context context,
                                         GetAvatarList getAvatarList,
                                         GoatIDispatcher<T> goatIDispatcher,
                                         TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class)
                .getAvatarList(createQueryMap(getAvatarList))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * SendCaptchaToEmail goes as a JSON body. Only the server's reply to the request comes back,
     * through goatIDispatcher.
     */
    public static <T> void sendCaptchaToEmail(Context context,
                                              SendCaptchaToEmail sendCaptchaToEmail,
                                              GoatIDispatcher<T> goatIDispatcher,
                                              TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class)
                .sendCaptchaToEmail(createBody(sendCaptchaToEmail))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Uses createQueryMap like getAvatarList, so GetBindingStatus fields are sent as query
     * parameters.
     */
    public static <T> void getBindingStatus(Context context,
                                            GetBindingStatus getBindingStatus,
                                            GoatIDispatcher<T> goatIDispatcher,
                                            TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class)
                .getBindingStatus(createQueryMap(getBindingStatus))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Argument-free call to ApiService.getAdPosition.
     */
    public static <T> void getAdPosition(Context context,
                                         GoatIDispatcher<T> goatIDispatcher,
                                         TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class)
                .getAdPosition()
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * ReportAdBehaviour is serialized to a JSON body on ApiService.
     */
    public static <T> void reportAdBehaviour(Context context,
                                             ReportAdBehaviour reportAdBehaviour,
                                             GoatIDispatcher<T> goatIDispatcher,
                                             TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class).reportAdBehaviour(createBody(reportAdBehaviour))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * The only method here on CsService, which init registers under the customer path. No request
     * data is sent.
     */
    public static <T> void getUnReadStatus(Context context,
                                                       GoatIDispatcher<T> goatIDispatcher,
                                                       TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(CsService.class)
                .getUnReadStatus()
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * The only method on GameService, registered under the games path. It takes no arguments.
     */
    public static <T> void getAnnouncement(Context context,
                                           GoatIDispatcher<T> goatIDispatcher,
                                           TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(GameService.class).getAnnouncement()
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * The only method on MessageService, registered under msgservice. ReportOpenNotification goes
     * as a JSON body.
     */
    public static  <T> void reportOpenNotification(Context context,
                                                                    ReportOpenNotification reportOpenNotification,
                                                                    GoatIDispatcher<T> goatIDispatcher,
                                                                    TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(MessageService.class)
                .reportOpenNotification(createBody(reportOpenNotification))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Goes through SdkService, registered under the sdk path, with UploadAdjustId as a JSON body.
     */
    public static <T> void uploadAdjustId(Context context,
                                          UploadAdjustId uploadAdjustId,
                                          GoatIDispatcher<T> goatIDispatcher,
                                          TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(SdkService.class).uploadAdjustId(createBody(uploadAdjustId))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Same SdkService route as uploadAdjustId, carrying an UploadFirebaseToken body.
     */
    public static <T> void uploadFirebaseToken(Context context,
                                               UploadFirebaseToken uploadFirebaseToken,
                                               GoatIDispatcher<T> goatIDispatcher,
                                               TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(SdkService.class).uploadFirebaseToken(createBody(uploadFirebaseToken))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }


    /**
     * ChangePassword is sent as a JSON body built by a fresh Gson, so no serializer state carries
     * over between calls.
     */
    public static <T> void changePassword(Context context,
                                          ChangePassword changePassword,
                                          GoatIDispatcher<T> goatIDispatcher,
                                          TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class).changePassword(createBody(changePassword))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * ResetPassword is sent the same way as changePassword, to its own ApiService endpoint.
     */
    public static <T> void resetPassword(Context context,
                                         ResetPassword resetPassword,
                                         GoatIDispatcher<T> goatIDispatcher,
                                         TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class).resetPassword(createBody(resetPassword))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * The parameter is named usernameAndPwd here and in loginByUsernameAndPwd, but the two have
     * different request types.
     */
    public static <T> void bindWithUsernameAndPwd(Context context,
                                                  BindWithUsernameAndPwd usernameAndPwd,
                                                  GoatIDispatcher<T> goatIDispatcher,
                                                  TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class).bindWithUsernameAndPwd(createBody(usernameAndPwd))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * LoginByUsernameAndPwd goes as a JSON body, and its reply goes to goatIDispatcher like every
     * other call here.
     */
    public static <T> void loginByUsernameAndPwd(Context context,
                                                 LoginByUsernameAndPwd usernameAndPwd,
                                                 GoatIDispatcher<T> goatIDispatcher,
                                                 TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class).loginByUsernameAndPwd(createBody(usernameAndPwd))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Argument-free ApiService.getSdkSwitch call that reports only through goatIDispatcher.
     */
    public static <T> void getSdkSwitch(Context context,
                                        GoatIDispatcher<T> goatIDispatcher,
                                        TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(ApiService.class).getSdkSwitch()
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

}
