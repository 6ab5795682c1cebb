// Stand-in for Firebase's FirebaseApp: only initializeApp, which this project calls at start. It keeps the
// one default app of the process.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /** Creates the default app on the first call; later calls return the same app. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
            Log.i("FirebaseApp", "Default FirebaseApp initialized for " + context.getPackageName());
        }
        return defaultApp;
    }
}
