// Stand-in for the MSA OAID SDK's JLibrary: InitEntry loads the SDK; MdidSdkHelper.InitSdk needs it first.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {

    static volatile boolean initialized;

    public static void InitEntry(Context context) {
        initialized = true;
        Log.i("MdidSdk", "JLibrary initialized");
    }
}
