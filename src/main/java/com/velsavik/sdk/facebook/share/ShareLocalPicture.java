/*
 * Points at an image file on the device, which toBitmap decodes so FacebookShare can share it as a
 * photo.
 */
package com.velsavik.sdk.facebook.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsavik.sdk.share.SharePicture;

public class ShareLocalPicture extends SharePicture {
    public String shareImagePath;

    /**
     * Returns null when decoding fails or throws, and the share path then reports a failure.
     */
    public Bitmap toBitmap() {
        try {
            return BitmapFactory.decodeFile(shareImagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
