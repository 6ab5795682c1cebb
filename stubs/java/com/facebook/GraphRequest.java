// Stand-in for the Facebook SDK's GraphRequest: only the members this project calls. The Graph "server" is
// computed here: "me" answers the requested fields (id, name, email, picture, token_for_business) of the
// account the access token was issued for (see LoginManager.standInResult), "/me/ids_for_business" answers
// the user's id in this app. executeAsync answers on the main Looper; its real return value is left out.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The httpMethod argument is ignored here, and every path is answered the same way whatever
     * method is passed. The library sends the request with that method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // The answer is built and the callback is run on the main thread with no network call. The
        // library sends the request from a background task and only delivers the callback on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                try {
                    response = answer();
                } catch (JSONException e) {
                    response = new GraphResponse(null, new FacebookRequestError(-1, "JSONException", e.getMessage()));
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() throws JSONException {
        String email = accessToken == null ? null : emailOf(accessToken.getToken());
        if (email == null) {
            return new GraphResponse(null, new FacebookRequestError(190, "OAuthException",
                    "Invalid OAuth access token."));
        }
        String userId = accessToken.getUserId();
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (path.equals("me")) {
            String fields = parameters.getString("fields", "id,name");
            List<String> asked = Arrays.asList(fields.split(","));
            JSONObject me = new JSONObject().put("id", userId);
            if (asked.contains("name")) {
                me.put("name", nameOf(email));
            }
            if (asked.contains("email")) {
                me.put("email", email);
            }
            if (asked.contains("picture")) {
                JSONObject data = new JSONObject()
                        .put("height", 50)
                        .put("width", 50)
                        .put("is_silhouette", false)
                        .put("url", "https://platform-lookaside.fbsbx.com/platform/profilepic/?asid=" + userId
                                + "&height=50&width=50");
                me.put("picture", new JSONObject().put("data", data));
            }
            if (asked.contains("token_for_business")) {
                me.put("token_for_business", hash("business:" + email).substring(0, 40));
            }
            return new GraphResponse(me, null);
        }
        if (path.equals("me/ids_for_business")) {
            JSONObject app = new JSONObject().put("id", accessToken.getApplicationId());
            JSONArray data = new JSONArray().put(new JSONObject().put("id", userId).put("app", app));
            return new GraphResponse(new JSONObject().put("data", data), null);
        }
        return new GraphResponse(null, new FacebookRequestError(2500, "OAuthException",
                "Unknown path components: /" + path));
    }

    // The account a stand-in token was issued for: the email after its last '.', base64url coded.
    private static String emailOf(String token) {
        if (token == null || !token.startsWith("EAA") || token.lastIndexOf('.') < 0) {
            return null;
        }
        try {
            byte[] email = Base64.getUrlDecoder().decode(token.substring(token.lastIndexOf('.') + 1));
            return new String(email, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // "jane.doe@example.com" -> "Jane Doe"
    private static String nameOf(String email) {
        StringBuilder name = new StringBuilder();
        for (String part : email.split("@")[0].split("[._\\-+]")) {
            if (part.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
        }
        return name.toString();
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
