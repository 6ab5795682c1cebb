// Stand-in for Huawei's HMS ads AdvertisingIdClient: getAdvertisingIdInfo answers at once with the device's
// OAID, which is made once per process and then stays.
package com.huawei.android.hms.pps;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String OAID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(OAID);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
