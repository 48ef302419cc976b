package com.ixravex.app.View;

import android.view.MotionEvent;

/**
 * Wraps a MotionEvent for pointer reads. This base reads the single (first) pointer whatever the
 * index; MultiTouchEvent reads each pointer by its index.
 */
public class MotionWrapper {
    protected MotionEvent event;

    public MotionWrapper(MotionEvent event) {
        this.event = event;
    }

    public float getX(int index) {
        return event.getX();
    }

    public float getY(int index) {
        return event.getY();
    }
}
