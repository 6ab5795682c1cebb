// Stand-in for the Facebook SDK's LoginManager: only the members this project calls. A login starts the
// stand-in login screen (action com.facebook.LOGIN, request code 64206); its result comes back through the
// CallbackManager the login callback was registered on. standInResult answers that screen for the account
// named by the system property stub.account.email.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static volatile LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (data != null && data.hasExtra("error")) {
                            callback.onError(new FacebookException(data.getStringExtra("error")));
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (resultCode == Activity.RESULT_OK && data != null) {
                            AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                                    data.getStringExtra("application_id"), data.getStringExtra("user_id"),
                                    data.getStringArrayListExtra("permissions"));
                            AccessToken.setCurrentAccessToken(token);
                            callback.onSuccess(new LoginResult(token));
                        } else {
                            callback.onError(new FacebookException("Unexpected login result: " + resultCode));
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putExtra("application_id", FacebookSdk.getApplicationId());
        intent.putExtra("login_behavior", loginBehavior.name());
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * The stand-in login screen's answer to request: the account of stub.account.email (default
     * player@example.com) grants the asked permissions. Its user id is derived from the email, so it is the
     * same on every run; the access token is new for each login and names the account for the Graph stand-in
     * ("EAA" + nonce + "." + base64url(email)).
     */
    public static Intent standInResult(Intent request) {
        String email = System.getProperty("stub.account.email", "player@example.com");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String token = "EAA" + nonce + "."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(email.getBytes(StandardCharsets.UTF_8));
        Intent data = new Intent();
        data.putExtra("access_token", token);
        data.putExtra("user_id", userIdFor(email));
        data.putExtra("application_id", request.getStringExtra("application_id"));
        data.putStringArrayListExtra("permissions", request.getStringArrayListExtra("permissions"));
        return data;
    }

    // A 16-digit id taken from SHA-256 of the email.
    private static String userIdFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("fb:" + email).getBytes(StandardCharsets.UTF_8));
            BigInteger n = new BigInteger(1, digest).mod(BigInteger.valueOf(9_000_000_000_000_000L));
            return n.add(BigInteger.valueOf(1_000_000_000_000_000L)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
