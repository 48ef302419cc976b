/*
 * A ViewPager whose paging can be switched off by two flags, both true at start. canTouch decides
 * whether touches are intercepted or handled at all. canScroll also blocks touch handling, hover
 * interception and every scrollTo call, including the ones the pager makes itself.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private boolean canScroll = true;
    private boolean canTouch = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return canScroll && super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canTouch && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both flags must be true for a drag to reach the pager.
        return canTouch && canScroll && super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // While canScroll is false, a position change that goes through scrollTo is dropped rather
        // than deferred.
        if (canScroll) {
            super.scrollTo(x, y);
        }
    }

    public void setCanScroll(boolean b) {
        this.canScroll = b;
    }

    public void setCanTouch(boolean b) {
        this.canTouch = b;
    }
}
