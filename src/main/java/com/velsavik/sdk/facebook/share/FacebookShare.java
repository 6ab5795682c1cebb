/*
 * Shares either a link or a locally stored image to Facebook through ShareDialog, choosing the
 * path by the SharePicture subtype passed to share. Both paths create a ShareDialog per call but
 * register their listeners on one lazily created CallbackManager. That manager only receives
 * results when the host activity forwards them to onActivityResult. Link shares report through the
 * callback stored in a field at share time, while photo shares capture the callback passed in, so
 * a second share call made before the first finishes redirects only link results. When the dialog
 * cannot show a photo, sharing falls back to ShareApi if the current token has publish_actions.
 */
package com.velsavik.sdk.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velsavik.sdk.share.ShareCallback;
import com.velsavik.sdk.share.SharePicture;

import java.util.ArrayList;
import java.util.List;

public class FacebookShare {
    private volatile static FacebookShare instance;

    public static final int SHARE = 3685;

    private CallbackManager callbackManager;
    private ShareCallback callback;

    private FacebookShare() {

    }

    public static FacebookShare getInstance() {
        if (instance == null) {
            instance = new FacebookShare();
        }
        return instance;
    }

    /**
     * Subtypes other than ShareLinkPicture and ShareLocalPicture fall through without any callback
     * call.
     */
    public void share(Activity activity, SharePicture sharePicture, ShareCallback callback) {
        this.callback = callback;
        if (sharePicture instanceof ShareLinkPicture) {
            ShareLinkPicture shareLinkPicture = (ShareLinkPicture) sharePicture;
            shareLinkPicture(activity, shareLinkPicture);
            return;
        }
        if (sharePicture instanceof ShareLocalPicture) {
            ShareLocalPicture shareLocalPicture = (ShareLocalPicture) sharePicture;
            Bitmap bitmap = shareLocalPicture.toBitmap();
            // An unreadable image still goes down the photo path, with null content, which reports
            // SharePhotoContent is null as a failure.
            if (null == bitmap) {
                shareLocalPhotoImpl(activity, callback, null);
                return;
            }
            List<SharePhoto> photos = new ArrayList<>();
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
            photos.add(sharePhoto);
            SharePhotoContent content = new SharePhotoContent.Builder().addPhotos(photos).build();
            shareLocalPhotoImpl(activity, callback, content);
            return;
        }
    }

    /**
     * Builds link content and shows the dialog; results go to whichever ShareCallback the field
     * holds when the dialog reports back.
     */
    private void shareLinkPicture(Activity activity, ShareLinkPicture shareLinkPicture) {
        final FacebookCallback facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                if (null != FacebookShare.this.callback) {
                    FacebookShare.this.callback.onFailure("Cancel");
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (e != null) {
                    Log.d("plugin-facebook", "onError:" + e.getMessage());
                }
                if (null != FacebookShare.this.callback) {
                    FacebookShare.this.callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("plugin-facebook", "onSuccess");
                if (null != result) {
                    Log.d("plugin-facebook", "onSuccess,post id:" + result.getPostId());
                }
                if (null != FacebookShare.this.callback) {
                    FacebookShare.this.callback.onSuccess("success");
                }
            }
        };
        ShareDialog shareDialog = new ShareDialog(activity);
        // Created once and reused by later shares, so onActivityResult can route results for
        // dialogs created in any call.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        shareDialog.registerCallback(callbackManager, facebookCallback);
        // shareCaption becomes the content title and shareDescription becomes the description.
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(shareLinkPicture.shareCaption)
                .setContentDescription(shareLinkPicture.shareDescription);
        // The link and image URLs are parsed and set only when non-empty, so empty strings never
        // become Uri values.
        if (!TextUtils.isEmpty(shareLinkPicture.shareLinkUrl)) {
            builder.setContentUrl(Uri.parse(shareLinkPicture.shareLinkUrl));
        }
        if (!TextUtils.isEmpty(shareLinkPicture.sharePictureUrl)) {
            builder.setImageUrl(Uri.parse(shareLinkPicture.sharePictureUrl));
        }
        ShareLinkContent shareLinkContent = builder.build();

        // When the dialog cannot show, this logs and reports failure to the caller's callback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareLinkContent);
        } else {
            Log.e("plugin-facebook", "shareDialog.show return false!");
            if (null != FacebookShare.this.callback) {
                FacebookShare.this.callback.onFailure("shareDialog.show return false!");
            }
        }
    }

    /**
     * Null content is rejected up front with a failure. Otherwise the dialog is tried first, then
     * ShareApi when the current token has publish_actions. If neither is possible, a toast is
     * shown and a failure is reported.
     */
    private void shareLocalPhotoImpl(Activity activity, final ShareCallback callback, SharePhotoContent content) {
        if (null == content) {
            if (null != callback) {
                callback.onFailure("SharePhotoContent is null");
            }
            return;
        }
        FacebookCallback shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("plugin-facebook", "onSuccess");
                if (null != result) {
                    Log.d("plugin-facebook", "postId:" + result.getPostId());
                }
                if (null != callback) {
                    callback.onSuccess("success");
                }
            }

            @Override
            public void onCancel() {

                Log.d("plugin-facebook", "onCancel");
                if (null != callback) {
                    callback.onFailure("Cancel");
                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("plugin-facebook", "onError");
                if (e != null) {
                    Log.d("plugin-facebook", "onError:" + e.getMessage());
                    e.printStackTrace();
                }
                if (null != callback) {
                    callback.onFailure(e.getMessage());
                }
            }
        };
        ShareDialog shareDialog = new ShareDialog(activity);
        if (null == callbackManager) {
            callbackManager = CallbackManager.Factory.create();
        }
        shareDialog.registerCallback(callbackManager, shareCallback);
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        } else {
            if (hasPublishPermission()) {
                // Shares directly with the current token, without the dialog, and reports through
                // the same shareCallback.
                ShareApi.share(content, shareCallback);
            } else {
                Toast.makeText(activity, "facebook app is not installed", Toast.LENGTH_SHORT).show();
                if (null != callback) {
                    callback.onFailure("facebook app is not installed and no publish_actions permission");
                }
            }
        }
    }

    /**
     * True only when a current token exists and its permission set contains publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Does nothing until a share has created the CallbackManager; after that, hands the result to
     * it so the registered share callbacks fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
