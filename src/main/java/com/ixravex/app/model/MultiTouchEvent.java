/*
 * MotionWrapper subclass answering per-pointer getX(int) and getY(int) straight from the inherited
 * event field, with no offset or scaling.
 */
package com.ixravex.app.model;

import android.view.MotionEvent;
import com.ixravex.app.View.MotionWrapper;

public class MultiTouchEvent extends MotionWrapper {

	public MultiTouchEvent(MotionEvent event) {
		super(event);
	}

	@Override
	public float getX(int index) {
		return event.getX(index);
	}

	@Override
	public float getY(int index) {
		return event.getY(index);
	}

}
