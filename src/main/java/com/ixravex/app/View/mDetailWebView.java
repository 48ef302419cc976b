/*
 * A WebView that works out after each scroll whether its content is at the top or bottom edge and
 * reports both states to optional listeners. While a drag keeps pushing against an edge, it lets
 * the parent intercept the gesture and does not scroll itself. With the interrupt flag set, every
 * touch asks the parent not to intercept.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ixravex.app.model.ScrollEdgeListener;

public class mDetailWebView extends WebView {
    private boolean interrupt = false;
    public mDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public void initTouchListener()
    {
        // The listener runs before onTouchEvent. It returns false so the WebView still handles the
        // event.
        this.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if(interrupt) {
                    mDetailWebView.this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    private ScrollEdgeListener topHolder;
    private ScrollEdgeListener bottomHolder;
    private boolean atTop = false;
    private boolean atBottom = false;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
            super.onScrollChanged(l, t, oldl, oldt);
            atTop = (t == 0);
            // Bottom means scaled content height minus scroll offset equals the view height. For
            // example, 1000 px content at scale 1.5 is 1500, and with a height of 800 this holds
            // only at scrollY 700. The test needs exact equality.
            atBottom = ((int)Math.floor(this.getContentHeight() * this.getScale())) - this.getScrollY() == this.getHeight();
            // Both listeners fire on every scroll change, even when neither state has changed, and
            // the bottom listener fires first.
            if (bottomHolder != null) {
                bottomHolder.onEdgeChanged(atBottom);
            }
            if (topHolder != null) {
                topHolder.onEdgeChanged(atTop);
            }
    }

    private float lastTouchY = 0;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // delta is positive when the finger moves up (toward the end of the content). For
                // example, going from 400 to 380 gives 20, which counts as the bottom edge.
                float delta = lastTouchY - ev.getY();
                lastTouchY = ev.getY();
                // at an edge, let the parent intercept the further movement
                if ((delta < 0 && atTop) || (delta > 0 && atBottom))
                {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    // The event is consumed without reaching super, so the WebView does not scroll
                    // past the edge.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }


    public void setBottomHolder(ScrollEdgeListener bottomHolder) {
        this.bottomHolder = bottomHolder;
    }

    public void setInterupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public void setTopHolder(ScrollEdgeListener topHolder) {
        this.topHolder = topHolder;
    }
}
