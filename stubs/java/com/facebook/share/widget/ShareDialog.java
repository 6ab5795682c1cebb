// Stand-in for the Facebook SDK's ShareDialog: only the members this project calls. show() starts the
// stand-in share screen (action com.facebook.SHARE, request code 64207); its result comes back through the
// CallbackManager the share callback was registered on. standInResult answers that screen with a post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType) || SharePhotoContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (data != null && data.hasExtra("error")) {
                            callback.onError(new FacebookException(data.getStringExtra("error")));
                        } else if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        intent.putExtra("content_type", content instanceof SharePhotoContent ? "photo" : "link");
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    /**
     * The stand-in share screen's answer to request: the content was posted, as the logged-in user when
     * there is one; the post id is "<user id>_<post number>" (just the number without a user).
     */
    public static Intent standInResult(Intent request) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String postNumber = String.valueOf(System.currentTimeMillis());
        Intent data = new Intent();
        data.putExtra("postId", token == null ? postNumber : token.getUserId() + "_" + postNumber);
        return data;
    }
}
