/*
 * Adds a global-layout listener to the content view's first child. On each layout it compares the
 * bottom of the visible window frame with the root view's height and sets the child's height from
 * the result.
 */
package cn.cyronex.iat4.projection.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard shows:
 * this resizes the content view's child to the visible part of the window instead.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The instance stays alive through the listener it registers. Call this after
        // setContentView, because the content view must already have a child.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResize();
            }
        });
    }

    private void possiblyResize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // A layout that leaves the visible bottom unchanged does nothing, so the requestLayout
        // below does not loop.
        if (usableHeightNow == usableHeightPrevious)
            return;
        int fullHeight = child.getRootView().getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // More than a quarter of the root hidden counts as the keyboard. With a root of 2000 px
        // and a bottom of 1200, 800 px are hidden, which is over 500, so the child becomes 1200
        // px. With a bottom of 1900 only 100 px are hidden, so the child returns to MATCH_PARENT.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            params.height = usableHeightNow; // keyboard shown
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
