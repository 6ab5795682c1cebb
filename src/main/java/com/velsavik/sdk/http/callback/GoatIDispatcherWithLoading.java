/*
 * Wraps a GoatIDispatcher so that a progress HUD stays up while a request runs. The constructor
 * shows the HUD. Each of the three callbacks dismisses it and then passes the outcome on through
 * GoatIDispatcherManager. Failures and errors are also shown as a short toast.
 */
package com.velsavik.sdk.http.callback;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.velsavik.sdk.common.hud.ProgressHUD;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;

public class GoatIDispatcherWithLoading<T> implements GoatIDispatcherCallback<T> {
	
    private final GoatIDispatcher<T> iDispatcher;
    private final Activity activity;
    
    /**
     * Build this just before the request starts, because the HUD appears at once and only a
     * callback hides it.
     */
    public GoatIDispatcherWithLoading(Activity activity, GoatIDispatcher<T> iDispatcher) {
    	this.iDispatcher = iDispatcher;
        this.activity = activity;
        ProgressHUD.show(this.activity);
    }
    
    @Override
    public void onSuccess(String message, T data) {
        ProgressHUD.dismiss(activity);
        GoatIDispatcherManager.getInstance().onSuccess(iDispatcher, message, data);
    }

    @Override
    public void onFailure(int code, String message) {
        ProgressHUD.dismiss(activity);
        toast(message);
        GoatIDispatcherManager.getInstance().onFailure(iDispatcher, code, message);
    }

    @Override
    public void onError(Exception e) {
        ProgressHUD.dismiss(activity);
        String msg = e.getMessage();
        // A message that contains this host string is toasted as a generic timeout text instead,
        // but the dispatcher still gets the original exception.
        if (!TextUtils.isEmpty(msg) && msg.contains("games.com")) msg = "Connection timed out";
        toast(msg);
        GoatIDispatcherManager.getInstance().onError(iDispatcher, e);
    }
    
    private void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
