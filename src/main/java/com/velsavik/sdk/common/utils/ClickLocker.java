/*
 * Debounces clicks by remembering the last allowed tag and its time.
 */
package com.velsavik.sdk.common.utils;

public class ClickLocker {
    private String mTag = "";
    private long mLastClickTime;
    private long diff = 500;

    public ClickLocker() {
    }

    public ClickLocker(long diff) {
        this.diff = diff;
    }

    public void setDiff(long diff) {
        this.diff = diff;
    }

    public boolean allowClick(String tag) {
        long now = System.currentTimeMillis();
        // The same tag within diff ms (default 500) is refused, so "a" at 1000 and again at 1400
        // fails. A refused click leaves the clock unchanged, and a different tag always passes.
        if (mTag.equals(tag) && now - mLastClickTime <= diff) {
            return false;
        }
        mTag = tag;
        mLastClickTime = now;
        return true;
    }
}
