/*
 * Collects device and app identifiers into a static map keyed by the Info constants and serves
 * them through get. init fills only entries that are still empty, so calling it again retries just
 * the missing values. The advertising id and OAID start as empty strings and are filled later by
 * asynchronous callbacks, so get can return "" for them until those callbacks complete. IP address
 * and language are not cached but computed on every get. setEfunDeviceId reads EFUN_DEVICE_ID from
 * the map, so it has an effect only after init has filled that entry.
 */
package com.velsavik.sdk.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.velsavik.sdk.adid.AdIdClient;
import com.velsavik.sdk.common.uuid.EfunUUID;
import com.velsavik.sdk.common.uuid.GoatUUID;
import com.velsavik.sdk.storage.LanguageStorage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

public class Device {
    /**
     * Cache shared by init, get, setEfunDeviceId and the async id callbacks; a value stays until
     * something overwrites it.
     */
    private final static HashMap<Integer, String> INFO = new HashMap<>(100);
    /**
     * Class names checked with Clazz.isDependency to decide whether an OAID or advertising id
     * lookup is attempted.
     */
    private static final String HMS_OAID = "com.huawei.android.hms.pps.AdvertisingIdClient";
    private static final String MDID_SDK_HELPER = "com.bun.miitmdid.core.MdidSdkHelper";
    private static final String GOOGLE_GMS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";


    /**
     * Source-only constants used as keys into INFO and as the argument to get. The annotation adds
     * no runtime check, so an invalid int fails only inside get.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Info {
        int APP_NAME = 1;
        int ANDROID_ID = 2;
        int ADVERTISING_ID = 3;
        int DEVICE_ID = 4;
        int IP = 5;
        int IMEI = 6;
        int LANGUAGE = 7;
        int OAID = 8;
        int SERIAL = 9;
        int VERSION_NAME = 10;
        int VERSION_CODE = 11;
        int EFUN_DEVICE_ID = 12;
    }

    public static void init(Context context) {
        // The async lookups run first. Each one resets its entry to "" before starting, so a later
        // init call requests it again if no value has arrived.
        if (TextUtils.isEmpty(INFO.get(Device.Info.ADVERTISING_ID))) {
            getAdvertisingId(context);
        }
        if (TextUtils.isEmpty(INFO.get(Device.Info.OAID))) {
            getOaid(context);
        }
        if (TextUtils.isEmpty(INFO.get(Device.Info.APP_NAME))) {
            INFO.put(Device.Info.APP_NAME, getAppName(context));
        }
        if (TextUtils.isEmpty(INFO.get(Device.Info.VERSION_NAME))) {
            INFO.put(Device.Info.VERSION_NAME, getVersionName(context));
        }
        if (TextUtils.isEmpty(INFO.get(Device.Info.VERSION_CODE))) {
            INFO.put(Device.Info.VERSION_CODE, getVersionCode(context));
        }
        if (TextUtils.isEmpty(INFO.get(Device.Info.ANDROID_ID))) {
            INFO.put(Device.Info.ANDROID_ID, getAndroidId(context));
        }
        if (TextUtils.isEmpty(INFO.get(Device.Info.DEVICE_ID))) {
            // DEVICE_ID starts as the GoatUUID value, which setEfunDeviceId may later replace.
            INFO.put(Device.Info.DEVICE_ID, GoatUUID.getUuid(context));
        }
        if (TextUtils.isEmpty(INFO.get(Device.Info.EFUN_DEVICE_ID))) {
            INFO.put(Device.Info.EFUN_DEVICE_ID, EfunUUID.getUuid(context));
        }
        if (TextUtils.isEmpty(INFO.get(Device.Info.SERIAL))) {
            INFO.put(Device.Info.SERIAL, getBuildSerial(context));
        }
        if (TextUtils.isEmpty(INFO.get(Device.Info.IMEI))) {
            INFO.put(Device.Info.IMEI, getIMEI(context));
        }

    }

    /**
     * Cached keys read INFO and yield null if init never filled them. IP and LANGUAGE are looked
     * up live, and any other int throws IllegalArgumentException.
     */
    public static String get(@Info int info) {
        switch (info) {
            case Device.Info.APP_NAME:
            case Device.Info.ANDROID_ID:
            case Device.Info.ADVERTISING_ID:
            case Device.Info.OAID:
            case Device.Info.IMEI:
            case Device.Info.VERSION_NAME:
            case Device.Info.VERSION_CODE:
            case Device.Info.SERIAL:
            case Device.Info.DEVICE_ID:
            case Device.Info.EFUN_DEVICE_ID:
                return INFO.get(info);
            case Device.Info.IP:
                return getIpAddress();
            case Device.Info.LANGUAGE:
                // Requires ContextManager to already hold a context, because its getter
                // dereferences the weak reference field directly.
                return LanguageStorage.getGameLanguage(ContextManager.getContext());
            default:
                throw new IllegalArgumentException("Info Key invalid");
        }
    }

    /**
     * When the EFUN id is non-empty it replaces DEVICE_ID in the cache, and a later init does not
     * undo this because init only fills empty entries.
     */
    public static void setEfunDeviceId() {
        String efunId = get(Device.Info.EFUN_DEVICE_ID);
        if (!TextUtils.isEmpty(efunId)) {
            INFO.put(Device.Info.DEVICE_ID, efunId);
        }
    }

    @SuppressLint("LongLogTag")
    private static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Resolves the label through its resource id. If the label has no resource id or any
            // lookup fails, the catch leads to "".
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("LongLogTag")
    private static String getVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @SuppressLint("LongLogTag")
    private static String getVersionCode(Context context) {
        int versionCode;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Uses the int versionCode field, and any failure yields "0", so this value is never
            // an empty string.
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        return String.valueOf(versionCode);
    }

    public static String getLanguage() {
        try {
            // Joins the language and country codes, so an English US locale gives "en_US" and a
            // locale without a country gives "en_". An exception falls back to "en_US".
            return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        } catch (Exception e) {
            return "en_US";
        }
    }

    /**
     * getAndroidId
     *
     * @param context context
     * @return androidId
     */
    @SuppressLint({"LongLogTag", "HardwareIds"})
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This one specific value is treated as no id and mapped to "", and any exception also
            // returns "".
            if ("9774d56d682e549c".equals(androidId)) return "";
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * getAdvertisingId
     * 异步获取GAID
     *
     * @param context
     */
    private static void getAdvertisingId(Context context) {
        String gameId = MetaData.getInstance(context).getGameId();
        // Set to "" before the request, so get reports an empty value rather than null until the
        // callback stores the result.
        INFO.put(Info.ADVERTISING_ID, "");
        // Unless the GOOGLE_GMS class is reported as a dependency, no request is made and the
        // entry stays "".
        if (Clazz.isDependency(GOOGLE_GMS)) {
            AdIdClient.getGpsAdId(context, gameId, new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) throws Exception {
                    final String gaid = task.getResult();
                    // Overwrites the placeholder with whatever the task yields, whenever
                    // AdIdClient completes it.
                    INFO.put(Info.ADVERTISING_ID, gaid);
                    return null;
                }
            });
        }
    }

    private static void getOaid(Context context) {
        INFO.put(Info.OAID, "");
        // Either OAID provider class is enough to start the lookup; otherwise OAID stays "".
        if (Clazz.isDependency(MDID_SDK_HELPER) || Clazz.isDependency(HMS_OAID)) {
            AdIdClient.getOaId(context, new Continuation<String, Void>() {
                @Override
                public Void then(Task<String> task) throws Exception {
                    final String oaid = task.getResult();
                    INFO.put(Info.OAID, oaid);
                    return null;
                }
            });
        }
    }

    /**
     * get ip address
     *
     * @return ip address
     */
    @SuppressLint({"LongLogTag"})
    private static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> inetAddresses = networkInterface
                        .getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * get serial number
     *
     * @return serial number
     */
    @SuppressLint({"MissingPermission", "LongLogTag"})
    public static String getBuildSerial(Context context) {
        String serial = "";
        try {
            // From Android O with READ_PHONE_STATE granted, the serial comes from
            // Build.getSerial(); otherwise the Build.SERIAL field is used. The value "unknown" is
            // turned into "", and any exception leaves serial at its initial "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                serial = Build.getSerial();
            } else {
                serial = android.os.Build.SERIAL;
            }
            if ("unknown".equals(serial)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    @SuppressLint({"MissingPermission", "LongLogTag"})
    private static String getIMEI(Context context) {
        String imei = "";
        try {
            // A null context or a missing telephony service returns "" before any permission
            // check.
            if (context == null) {
                return imei;
            }
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null == tm) {
                return imei;
            }
            // Without READ_PHONE_STATE nothing is queried and the result stays "".
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        // On O and later, getImei is first called reflectively. A failure is
                        // logged, and the direct tm.getImei() call is tried whenever the result is
                        // empty.
                        Method method = tm.getClass().getMethod("getImei");
                        method.setAccessible(true);
                        imei = (String) method.invoke(tm);
                    } catch (Exception e) {
                        imei = "";
                        Log.w("VelsaVik", "getIMEI." + e);
                    }
                    if (TextUtils.isEmpty(imei)) {
                        imei = tm.getImei();
                    }
                } else {
                    // Before O, the older getDeviceId call supplies the value.
                    imei = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            Log.w("VelsaVik", "No IMEI " + e.getMessage());
        } finally {
            // Turns a null from any of the telephony calls into "", so this method never returns
            // null.
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * Check whether the permission has been granted
     *
     * @param context  context
     * @param permName permission name
     * @return true：Permission granted false：No permission
     */
    @SuppressLint("LongLogTag")
    public static boolean checkPermission(Context context, String permName) {
        boolean flag = false;
        try {
            // Checks whether the calling process or this app holds the permission. An exception,
            // such as one from a null context, is logged when it has a message and reported as not
            // granted.
            if (context.checkCallingOrSelfPermission(permName) == PackageManager.PERMISSION_GRANTED) {
                flag = true;
            }

        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e("VelsaVik", e.getMessage());
            }
        }
        return flag;
    }

}
