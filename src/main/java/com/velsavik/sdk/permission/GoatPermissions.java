package com.velsavik.sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission request: GoatPermissions.with(activity).permission(...).request(callback).
 * The request is made by a small headless fragment added to the activity, which receives the
 * activity's onRequestPermissionsResult for it, so the host activity needs no code for this.
 */
public class GoatPermissions {

    private static final String FRAGMENT_TAG = "GoatPermissions";
    private static final int REQUEST_CODE = 1024;

    private final Activity activity;
    private boolean constant;
    private String[] permissions = new String[0];

    private GoatPermissions(Activity activity) {
        this.activity = activity;
    }

    public static GoatPermissions with(Activity activity) {
        return new GoatPermissions(activity);
    }

    /**
     * After a denial, ask again until granted or denied for good.
     */
    public GoatPermissions constantRequest() {
        constant = true;
        return this;
    }

    public GoatPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(OnPermission callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.hasPermission(Arrays.asList(permissions), true);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before 6.0 permissions are granted at install only: these cannot be asked for.
            callback.noPermission(denied, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.constant = constant;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Public with a no-arg constructor because the system may re-create it.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        boolean constant;
        OnPermission callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created with its activity: the request it belonged to is gone.
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < perms.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(perms[i]);
                } else {
                    denied.add(perms[i]);
                }
            }
            if (perms.length == 0) {
                // The request was interrupted: nothing was granted.
                denied.addAll(Arrays.asList(permissions));
            }
            // Without a rationale to show, the system gives no dialog any more: denied for good.
            boolean quick = false;
            for (String permission : denied) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    quick = true;
                }
            }
            if (!denied.isEmpty() && constant && !quick) {
                requestPermissions(permissions, REQUEST_CODE);
                return;
            }
            remove();
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.noPermission(denied, quick);
            }
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
