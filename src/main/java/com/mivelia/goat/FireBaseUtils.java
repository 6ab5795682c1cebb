/*
 * Fetches the Firebase instance ID token and delivers it to Unity as JSON. The completion listener
 * handles both outcomes the same way: it fills an FCMTotkenResEntity with funcName
 * getFcmTokenResult, adds the token only on success, and sends the JSON to the OnReceiveMessage
 * method of the SdkServiceProvider GameObject. Unity tells success from failure by whether
 * fcmToken is present.
 */
package com.mivelia.goat;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

public class FireBaseUtils {
    //定义unity的gameobject名称和要调用的方法
    //Unity的方法固定参数为一个string类型的json
    //Unity方法内部再进行json解析处理

    private String UnitySDKObjName = "SdkServiceProvider";
    private String UnityFuncName = "OnReceiveMessage";

    //获取google firebase的token,发送给Unity
    public void getFirebaseToken() {
        FirebaseInstanceId fcm = FirebaseInstanceId.getInstance();
        // When no instance is returned, the method only logs and returns, so Unity receives no
        // getFcmTokenResult reply at all.
        if (null == fcm) {
            Log.e("CG SDK", "GET firebaseInstanceId null！");
            return;
        }

        // getInstanceId runs asynchronously: getFirebaseToken returns at once, and the reply to
        // Unity is sent later from the completion listener.
        fcm.getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        //是否成功
                        if (!task.isSuccessful()) {
                            // On failure Unity gets the result with no token.
                            Log.e("CG SDK", "GET firebase token failed", task.getException());
                            FCMTotkenResEntity resEntity = new FCMTotkenResEntity();
                            resEntity.funcName = "getFcmTokenResult";
                            // Gson omits the null fcmToken, so this JSON carries only funcName.
                            UnityPlayer.UnitySendMessage(UnitySDKObjName, UnityFuncName, new Gson().toJson(resEntity));
                            return;
                        }
                        //获取token
                        String fcmToken = task.getResult().getToken();
                        Log.e("SDK 获取firebase token 成功", fcmToken);
                        FCMTotkenResEntity resEntity = new FCMTotkenResEntity();
                        resEntity.funcName = "getFcmTokenResult";
                        resEntity.fcmToken = fcmToken;
                        String result = new Gson().toJson(resEntity);
                        UnityPlayer.UnitySendMessage(UnitySDKObjName, UnityFuncName, result);
                    }
                });

    }

}
