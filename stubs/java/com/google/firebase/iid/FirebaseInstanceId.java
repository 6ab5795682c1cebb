// Stand-in for Firebase's (deprecated) FirebaseInstanceId: only the members this project calls. The push
// token is issued once per process, asynchronously on the main looper as the real fetch is, and then stays.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** The token of this process; null until the first fetch has completed. */
    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Fetches the token (issued on the first fetch); the task completes on the main looper. */
    public Task<InstanceIdResult> getInstanceId() {
        final TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String issued = issueToken();
                source.setResult(new InstanceIdResult() {
                    @Override
                    public String getToken() {
                        return issued;
                    }
                });
            }
        });
        return source.getTask();
    }

    /** The token if it has been issued; otherwise null, and a fetch is started. */
    public String getToken() {
        String current = token;
        if (current == null) {
            getInstanceId();
        }
        return current;
    }

    private synchronized String issueToken() {
        if (token == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            token = id + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
            Log.i("FirebaseInstanceId", "Issued token " + token);
        }
        return token;
    }
}
