/*
 * Holds the fully qualified class names of the Firebase, Facebook and Adjust entry classes as
 * constants. SOURCE retention keeps the annotation out of compiled classes.
 */
package com.velsavik.sdk.base.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@SuppressWarnings("unused")
@interface PluginName {

    String FIREBASE = "com.velsavik.sdk.firebase.GoatFirebase";
    String FACEBOOK = "com.velsavik.sdk.facebook.GoatFacebook";
    String ADJUST = "com.velsavik.sdk.adjust.GoatAdjust";

}
