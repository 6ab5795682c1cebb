package com.velsavik.sdk.common.hud;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loading spinner shown while a wrapped HTTP call runs. Each Activity has one HUD and a count
 * of pending show calls: the HUD stays up until every show has been matched by a dismiss, so
 * chained wrappers and retries balance. All work runs on the UI thread.
 */
public class ProgressHUD {

    private static final Map<Activity, Pending> PENDING = new WeakHashMap<>();

    private static class Pending {
        KProgressHUD hud;
        int count;
    }

    public static void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Pending pending = PENDING.get(activity);
                if (pending == null) {
                    pending = new Pending();
                    PENDING.put(activity, pending);
                }
                // Counted even when nothing is shown, so the matching dismiss stays balanced.
                pending.count++;
                if (activity.isFinishing()) {
                    return;
                }
                if (pending.hud == null) {
                    pending.hud = KProgressHUD.create(activity)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(false);
                }
                pending.hud.show();
            }
        });
    }

    /**
     * A dismiss without a pending show is ignored.
     */
    public static void dismiss(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Pending pending = PENDING.get(activity);
                if (pending == null) {
                    return;
                }
                pending.count--;
                if (pending.count > 0) {
                    return;
                }
                PENDING.remove(activity);
                // A destroyed activity has already taken the dialog's window down with it.
                if (pending.hud != null && !activity.isDestroyed()) {
                    pending.hud.dismiss();
                }
            }
        });
    }
}
