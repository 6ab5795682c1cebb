/*
 * Holds the link URL, image URL, title and description that FacebookShare turns into link share
 * content.
 */
package com.velsavik.sdk.facebook.share;

import com.velsavik.sdk.share.SharePicture;

public class ShareLinkPicture extends SharePicture {
    public String sharePictureUrl;
    public String shareCaption;
    public String shareDescription;
    public String shareLinkUrl;
}
