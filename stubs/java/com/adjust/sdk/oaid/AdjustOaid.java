// Stand-in for the Adjust OAID plugin's AdjustOaid: readOaid switches on reading the OAID, which tests can
// see in the reading flag.
package com.adjust.sdk.oaid;

import android.util.Log;

public class AdjustOaid {

    /** True once readOaid has been called. */
    public static volatile boolean reading;

    public static void readOaid() {
        reading = true;
        Log.i("Adjust", "OAID reading enabled");
    }
}
