/*
 * Initializes GoatSDK with the Application object in onCreate, after the superclass setup runs.
 */
package com.mivelia.goatsdklib;

import android.app.Application;

import com.velsavik.sdk.GoatSDK;

public class AndroidApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化sdk
        GoatSDK.getInstance().initApplication(this);
    }

}
