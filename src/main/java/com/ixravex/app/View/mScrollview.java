/*
 * A ScrollView that passes every scroll offset change to one optional listener before the base
 * class handles it. Apart from that, and from recording the last touch Y, it behaves like a plain
 * ScrollView.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class mScrollview extends ScrollView
{

    public mScrollview(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        initialize();

    }

    public mScrollview(Context context, AttributeSet attrs) {

        super(context, attrs);

        initialize();

    }

    public void initialize()
    {
    }

    @Override
	protected int computeVerticalScrollRange()
    {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // The listener gets the view plus the new and previous horizontal and vertical offsets,
        // and it runs before super.onScrollChanged.
        if (scrollListener != null)
        {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    /**
     * Holds one listener; a new call to the setter replaces it, and null removes it.
     */
    OnScrollListener scrollListener ;

    public interface OnScrollListener
    {
        void onScrolled(mScrollview scrollview, int l, int t, int oldl, int oldt);
    }

    private float lastTouchY = 0;


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = lastTouchY - ev.getY();
                lastTouchY = ev.getY();
                break;
        }
        // Every event still reaches ScrollView, so scrolling is unchanged.
        return super.onTouchEvent(ev);
    }

}
