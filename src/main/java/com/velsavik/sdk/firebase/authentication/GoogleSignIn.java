/*
 * Runs Google sign-in through Play Services in two steps on one shared instance. login checks Play
 * Services, saves the callback in a static field and starts the sign-in activity for a fixed
 * request code. onActivityResult later reads the result for that code and reports it through the
 * saved callback. Only the latest callback is kept, so a second login before the first result
 * arrives replaces it. On success the callback gets the account id and a JSON object with token,
 * email, nick and avatar; each failure path calls onFailure with a reason when a callback is set.
 */
package com.velsavik.sdk.firebase.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

/**
 * @desc google authentication
 * <p>
 */
public class GoogleSignIn {

    /**
     * google 登录成功回调
     */
    public interface SignInCallback {

        /**
         * userId is the account id; json holds token, email, nick and avatar, where avatar is an
         * empty string if the account has no photo.
         */
        void onSuccess(String userId, JsonObject json);

        void onFailure(String reason);
    }

    /**
     * Passed to startActivityForResult and matched in onActivityResult; results carrying any other
     * code are ignored.
     */
    private static final int requestCode = 10012;
    /**
     * Static, so the callback outlives the activity that set it and is overwritten by each login
     * call.
     */
    private static SignInCallback socialSignInCallback;

    /**
     * 单例模式
     */
    private volatile static GoogleSignIn instance;

    private GoogleSignIn() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads once it is assigned.
     */
    public static GoogleSignIn getInstance() {
        if (instance == null) {
            synchronized (GoogleSignIn.class) {
                if (instance == null) {
                    instance = new GoogleSignIn();
                }
            }
        }
        return instance;
    }

    /**
     * login
     *
     * @param activity
     * @param clientId           客户端id
     * @param signInCallback
     */
    public void login(final Activity activity, String clientId, SignInCallback signInCallback) {
        // Stored before the availability check; if Play Services is unavailable the callback is
        // told so directly.
        GoogleSignIn.socialSignInCallback = signInCallback;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS ends the login here with a toast, an error dialog if the
        // user can resolve the problem, and then onFailure.
        if (result != ConnectionResult.SUCCESS) {
            Toast.makeText(activity, "Google Play Services is not available.", Toast.LENGTH_LONG).show();
            // The try keeps an error in building or showing the dialog from skipping the onFailure
            // call below.
            try {
                if (googleAPI.isUserResolvableError(result)) {
                    // The cancel listener does nothing, and onFailure runs right after show
                    // without waiting for the dialog to close.
                    Dialog dialog = googleAPI.getErrorDialog(activity, result, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (signInCallback != null) {
                signInCallback.onFailure("Google Play Services is not available.");
            }
            return;
        }
        // requestIdToken asks for an ID token for this client id, which later fills the "token"
        // field; requestEmail is what fills "email".
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, gso);
        // Signs out any earlier account before launching, so the user chooses an account again.
        mGoogleSignInClient.signOut();
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), requestCode);
    }

    /**
     * 登录回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (GoogleSignIn.requestCode == requestCode) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult(ApiException.class) throws ApiException when sign-in failed or was
                // cancelled; the catch below turns it into onFailure.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (null == account) {
                    if (socialSignInCallback != null) {
                        socialSignInCallback.onFailure("Something is wrong,Please try again");
                    }
                    return;
                }
                String accountId = account.getId();
                JsonObject tokenData = new JsonObject();
                tokenData.addProperty("token", account.getIdToken());
                tokenData.addProperty("email", account.getEmail());
                tokenData.addProperty("nick", account.getDisplayName());
                // getPhotoUrl is null when the account has no profile photo; storing an empty
                // string keeps the avatar key present.
                if (account.getPhotoUrl() != null) {
                    tokenData.addProperty("avatar", account.getPhotoUrl().toString());
                } else {
                    tokenData.addProperty("avatar", "");
                }
                if (socialSignInCallback != null) {
                    socialSignInCallback.onSuccess(accountId, tokenData);
                }
            } catch (Exception e) {
                // Any exception, including the ApiException above, is reported with its message,
                // which may be null.
                e.printStackTrace();
                if (socialSignInCallback != null) {
                    socialSignInCallback.onFailure(e.getMessage());
                }
            }

        }
    }

}
