/*
 * Looks up the device's OAID and hands it to an AdvertingIdCallback as a string, with an empty
 * string standing for failure. When the HMS advertising-id client class is present, the id is read
 * synchronously from it. Otherwise the MSA SDK is initialised, and a new MdIdClient both starts
 * the lookup and receives the asynchronous answer in OnSupport, possibly on a worker thread.
 * MdIdClient keeps the last OAID, VAID and AAID it received for its getters.
 */
package com.velsavik.sdk.adid.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.velsavik.sdk.adid.AdIdClient;
import com.velsavik.sdk.adid.AdvertingIdCallback;
import com.huawei.android.hms.pps.AdvertisingIdClient;

public class OaIdClient {
    private static final String TAG = "OaId";
    /**
     * Fully qualified name of the HMS client, used only for the presence check that picks the
     * branch below.
     */
    private static final String CLIENT = "com.huawei.android.hms.pps.AdvertisingIdClient";

    public static void getOaId(Context context, AdvertingIdCallback listener) {
        if (listener == null) {
            return;
        }
        if (AdIdClient.isDependency(CLIENT)) {
            // Runs on the caller's thread; a null Info is reported as an empty id rather than
            // skipped.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            listener.getId(info != null ? info.getId() : "");
        } else {
            try {
                // Initialisation runs before InitSdk, and any exception from either call lands in
                // the catch, which still answers the listener with an empty id.
                JLibrary.InitEntry(context.getApplicationContext());
                MdIdClient client = new MdIdClient(listener);
                client.getDeviceIds(context);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "移动安全联盟SDK初始化失败");
                listener.getId("");
            }
        }
    }

    //移动安全联盟的id
    static class MdIdClient implements IIdentifierListener {

        /**
         * Set only in OnSupport, so all three stay null until the SDK has answered.
         */
        private String oaId;
        private String vaId;
        private String aaId;

        private final AdvertingIdCallback _listener;

        public MdIdClient(AdvertingIdCallback listener) {
            this._listener = listener;
        }

        /**
         * Only the return code is handled here. The id itself arrives later through OnSupport
         * because InitSdk is asked for asynchronous delivery; a failure code is reported to the
         * listener as an empty id.
         */
        public void getDeviceIds(Context cxt) {
            int errCode = CallFromReflect(cxt);
            // Each failure code answers the listener at once with an empty id. The code logged as
            // asynchronous leaves the answer to OnSupport, and any code not listed here is only
            // logged, with no listener call from this method.
            if (errCode == 1008611) {
                ///不支持的设备厂商
                Log.e(TAG, "不支持的设备厂商");
                _listener.getId("");
            } else if (errCode == 1008614) {
                Log.e(TAG, "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (errCode == 1008613) {
                Log.e(TAG, "加载配置文件出错");
                _listener.getId("");
            } else if (errCode == 1008612) {
                Log.e(TAG, "不支持的设备");
                _listener.getId("");
            } else if (errCode == 1008615) {
                Log.e(TAG, "反射调用出错");
                _listener.getId("");
            }
            Log.d(TAG, "return value: " + errCode);
        }

        private int CallFromReflect(Context cxt) {
            return MdidSdkHelper.InitSdk(cxt, true /*是否为异步获取ID*/, this);
        }

        /**
         * May run on a worker thread. The ids are stored before the listener call. A null
         * supplier or an empty OAID is reported as an empty id.
         */
        @Override
        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
            if (idSupplier == null) {
                if (_listener != null) {
                    _listener.getId("");
                }
                return;
            }
            // All three ids are kept for the getters, but only the OAID is passed on.
            oaId = idSupplier.getOAID();
            vaId = idSupplier.getVAID();
            aaId = idSupplier.getAAID();

            String idsText = "support: " + (isSupport ? "true" : "false") + "\n";
            idsText += "OAID: " + oaId + "\n";
            idsText += "VAID: " + vaId + "\n";
            idsText += "AAID: " + aaId + "\n";
            Log.i(TAG, idsText);
            if (_listener != null) {
                _listener.getId(TextUtils.isEmpty(oaId) ? "" : oaId);
            }
        }

        public String getOaId() {
            return oaId;
        }

        public String getVaId() {
            return vaId;
        }

        public String getAaId() {
            return aaId;
        }
    }
}
