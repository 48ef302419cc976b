/*
 * A ViewPager that treats any ViewPager nested under the touch point as scrollable, so horizontal
 * drags over it go to that inner pager.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyViewpager extends ViewPager {

	public MyViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x,
			int y) {
		// 内部嵌套的ViewPager优先处理滑动
		if (v != this && v instanceof ViewPager) {
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

}
