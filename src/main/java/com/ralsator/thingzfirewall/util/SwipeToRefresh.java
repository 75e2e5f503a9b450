/*
 * Pull-to-refresh container that gives up a gesture once it moves sideways further than the system
 * touch slop. ACTION_DOWN records the start x and resets the flag; ACTION_MOVE compares the
 * sideways distance and, once it is past the slop, keeps declining until the next down. Every
 * other event, and vertical movement within the slop, goes to SwipeRefreshLayout's normal
 * handling.
 */
package com.ralsator.thingzfirewall.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that leaves a horizontal swipe to the ViewPager inside it: once a gesture has
 * moved sideways further than the touch slop, it stops intercepting until the next touch.
 */
public class SwipeToRefresh extends SwipeRefreshLayout {
    /**
     * The platform's scaled touch slop in pixels, read once for this view's context.
     */
    private final int touchSlop;
    private float startX;
    /**
     * Set on the first sideways move past the slop and reset only on ACTION_DOWN. After that,
     * later moves are not intercepted even if the finger drifts back.
     */
    private boolean declined;

    public SwipeToRefresh(Context context) {
        this(context, null);
    }

    public SwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                declined = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with a slop of 24: start at x 100, move to 130, and |30| > 24, so the
                // gesture is declined. A move to 110 is within the slop and goes on to the parent
                // class.
                if (declined || Math.abs(event.getX() - startX) > touchSlop) {
                    declined = true;
                    // Returning false leaves the move to the children and skips the refresh
                    // gesture for this touch.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
