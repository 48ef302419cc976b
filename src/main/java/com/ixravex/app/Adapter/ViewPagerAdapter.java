/*
 * Pages a fixed list of pre-built views. Each view is added to the container when its page is
 * created and removed when it is destroyed. The view itself is returned as the page key, so
 * isViewFromObject is an identity check.
 */
package com.ixravex.app.Adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 页面切换
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	/**
	 * 预加载一页
	 * 
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inserted at child index 0 of the container.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	/**
	 * 移除一页
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return views.size();
	}

}
