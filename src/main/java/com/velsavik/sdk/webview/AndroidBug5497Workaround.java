package com.velsavik.sdk.webview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a fullscreen window adjustResize does not shrink the content when the soft keyboard opens
 * (Android issue 5497), so the keyboard covers the page's inputs. This sets the view's height to
 * the visible part of the window whenever that changes.
 */
public class AndroidBug5497Workaround {

    private final View view;
    private int usableHeightPrevious;

    public static void assistWebView(View view) {
        new AndroidBug5497Workaround(view);
    }

    private AndroidBug5497Workaround(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        int fullHeight = view.getRootView().getHeight();
        // A difference of more than a quarter of the screen is taken to be the keyboard.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            params.height = usableHeightNow;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.requestLayout();
    }
}
