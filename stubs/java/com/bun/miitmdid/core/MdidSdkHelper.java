// Stand-in for the MSA OAID SDK's MdidSdkHelper: InitSdk reads the device ids (OAID, VAID, AAID, made once per
// process) and hands them to the listener, on a worker thread when asked for asynchronous delivery.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    private static final String OAID = UUID.randomUUID().toString();
    private static final String VAID = UUID.randomUUID().toString();
    private static final String AAID = UUID.randomUUID().toString();

    private static final int RESULT_OK = 0;
    private static final int RESULT_DELAY = 1008614;
    private static final int RESULT_REFLECT_ERROR = 1008615;

    /** 0 when the listener has already been called, 1008614 when it will be called on a worker thread. */
    public static int InitSdk(Context context, boolean isGetOAIDAsync, final IIdentifierListener listener) {
        if (!JLibrary.initialized) {
            Log.e("MdidSdk", "JLibrary.InitEntry has not been called");
            return RESULT_REFLECT_ERROR;
        }
        final IdSupplier supplier = new IdSupplier() {
            @Override
            public String getOAID() {
                return OAID;
            }

            @Override
            public String getVAID() {
                return VAID;
            }

            @Override
            public String getAAID() {
                return AAID;
            }
        };
        if (!isGetOAIDAsync) {
            listener.OnSupport(true, supplier);
            return RESULT_OK;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, supplier);
            }
        }, "MdidSdk").start();
        return RESULT_DELAY;
    }
}
