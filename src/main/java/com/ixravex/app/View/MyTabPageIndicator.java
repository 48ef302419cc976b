package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.viewpagerindicator.TabPageIndicator;

/**
 * TabPageIndicator whose tabs can be made to ignore touches, e.g. while a list is being edited.
 */
public class MyTabPageIndicator extends TabPageIndicator {
    private boolean forbidResponse = false;

    public MyTabPageIndicator(Context context) {
        super(context);
    }

    public MyTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidResponse(boolean forbidResponse) {
        this.forbidResponse = forbidResponse;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While forbidden, touches stop here and never reach the tabs.
        return forbidResponse || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return forbidResponse || super.onTouchEvent(ev);
    }
}
