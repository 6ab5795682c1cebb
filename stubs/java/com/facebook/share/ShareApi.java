// Stand-in for the Facebook SDK's ShareApi: posts the content as the user of the current access token and
// answers the callback directly with the new post's id ("<user id>_<post number>").
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onError(new FacebookException("Attempted to share without an access token"));
            return;
        }
        callback.onSuccess(new Sharer.Result(token.getUserId() + "_" + System.currentTimeMillis()));
    }
}
