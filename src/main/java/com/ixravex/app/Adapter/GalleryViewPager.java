/*
 * ViewPager that shares touches between a zoomable image and page swiping. Each event's offset
 * from the last down point is computed. A swipe goes to the pager when the image reports that the
 * pager can scroll, or when the image sits at its left or right edge and the finger moves toward
 * the neighbouring page. The image field is set from outside and is also read by
 * GalleryPagerAdapter.
 */
package com.ixravex.app.Adapter;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.ixravex.app.View.TouchImageView;

public class GalleryViewPager extends ViewPager {

    PointF downPoint;
    public TouchImageView imageView;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records the first pointer on ACTION_DOWN and returns null. On move and up it returns the
     * offset from that point, e.g. down at x 300 and now at x 250 gives -50. Every other action
     * returns null.
     */
    private float[] computeTouchDelta(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                PointF cur = new PointF(event.getX(0), event.getY(0));
                float[] delta = new float[2];
                delta[0] = cur.x - downPoint.x;
                delta[1] = cur.y - downPoint.y;
                return delta;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ACTION_UP always reaches the base class first, so a drag it started can finish even when
        // this method returns false.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(event);
        }
        float[] delta = computeTouchDelta(event);
        // Without an image nothing is intercepted, and the pager cannot swipe.
        if (imageView == null) {
            return false;
        } else if (imageView.pagerCanScroll()) {
            return super.onInterceptTouchEvent(event);
        }
        // A zoomed image hands the swipe to the pager only once it reached the edge in that direction
        if (delta != null && imageView.onRightSide && delta[0] < 0) {
            return super.onInterceptTouchEvent(event);
        }
        if (delta != null && imageView.onLeftSide && delta[0] > 0) {
            return super.onInterceptTouchEvent(event);
        }
        // A null delta covers the down event, so at either edge the pager still receives the down
        // it needs to start tracking a drag.
        if (delta == null && (imageView.onLeftSide || imageView.onRightSide)) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }
        // Applies the same decision as onInterceptTouchEvent to events the pager is already
        // handling.
        float[] delta = computeTouchDelta(event);
        if (imageView == null) {
            return false;
        } else if (imageView.pagerCanScroll()) {
            return super.onTouchEvent(event);
        }
        if (delta != null && imageView.onRightSide && delta[0] < 0) {
            return super.onTouchEvent(event);
        }
        if (delta != null && imageView.onLeftSide && delta[0] > 0) {
            return super.onTouchEvent(event);
        }
        if (delta == null && (imageView.onLeftSide || imageView.onRightSide)) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
