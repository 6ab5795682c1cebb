package com.velsavik.sdk.share;

/**
 * What the game shares; the share code acts on the subtype (ShareLinkPicture, ShareLocalPicture).
 */
public abstract class SharePicture {
}
