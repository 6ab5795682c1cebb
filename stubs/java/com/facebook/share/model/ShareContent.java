// Stand-in for the Facebook SDK's ShareContent: the common type of all shared content (not generic here).
package com.facebook.share.model;

public abstract class ShareContent {
}
