// Stand-in for Google Play services' GoogleSignIn: only the members this project calls, plus standInResult,
// which answers the sign-in screen for the start runner and tests. The account is the one named by system
// property stub.account.email (default player@example.com); its id is derived from the email, so it is the
// same on every run. A null result, or one without an account, is a cancel (ApiException 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;

public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    static final String EXTRA_REQUEST_EMAIL = "request_email";

    private static final String EXTRA_ID = "id";
    private static final String EXTRA_ID_TOKEN = "id_token";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_DISPLAY_NAME = "display_name";
    private static final String EXTRA_PHOTO_URL = "photo_url";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The completed result of the sign-in screen: the account, or ApiException 12501 for a cancel. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return Tasks.forException(new ApiException(12501, "Sign in cancelled"));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl)));
    }

    /**
     * The data the sign-in screen returns (with RESULT_OK) for the sign-in Intent {@code request}. The ID
     * token and the email are present only when the request asked for them. The ID token is an unsigned
     * JWT whose payload holds iss, aud (the server client id), sub (the account id), email and name.
     */
    public static Intent standInResult(Intent request) {
        String email = System.getProperty("stub.account.email", "player@example.com");
        String id = accountId(email);
        String localPart = email.substring(0, Math.max(email.indexOf('@'), 0));
        String displayName = localPart.isEmpty() ? email
                : localPart.substring(0, 1).toUpperCase(Locale.ROOT) + localPart.substring(1);
        String clientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        boolean withEmail = request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false);

        Intent data = new Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_PHOTO_URL, "https://lh3.googleusercontent.com/a/" + id);
        if (withEmail) {
            data.putExtra(EXTRA_EMAIL, email);
        }
        if (clientId != null) {
            data.putExtra(EXTRA_ID_TOKEN, idToken(clientId, id, withEmail ? email : null, displayName));
        }
        return data;
    }

    /** A 21-digit id taken from the SHA-256 of the lower-cased email. */
    private static String accountId(String email) {
        BigInteger hash = new BigInteger(1, sha256(email.toLowerCase(Locale.ROOT)));
        return String.format(Locale.ROOT, "1%020d", hash.mod(BigInteger.TEN.pow(20)));
    }

    private static String idToken(String clientId, String id, String email, String displayName) {
        try {
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", clientId)
                    .put("sub", id)
                    .put("email", email)
                    .put("name", displayName);
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
