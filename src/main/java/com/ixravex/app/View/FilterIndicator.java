/*
 * A horizontal bar of equal-width tabs built from SpecValue items, plus one extra checked item
 * appended at the end. setDataAndSelect stores the activity and list, selects the tab whose value
 * matches, notifies the listener and then rebuilds the tabs. Checked items are drawn as a filter
 * tab colored by indicatorSelected. Other items turn red when selected and show an up or down
 * arrow for their sort order, or no arrow for -1. A tab click changes the selection or the sort
 * order, notifies the listener and rebuilds the tabs.
 */
package com.ixravex.app.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.model.SpecValue;
import com.ixravex.app.util.DrawableUtils;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class FilterIndicator extends LinearLayout {

	private ItemClickListener listener;
	
	private ArrayList<SpecValue> items;
	
	private Activity activity;
	
	/**
	 * Index into items of the highlighted non-checked tab; it starts at 0 and keeps its old value
	 * when no item matches.
	 */
	private int selectedIndex;
	
	private boolean indicatorSelected = false;
	
	public FilterIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FilterIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The caller's list itself gains the extra checked item, so passing the same list again
	 * appends another one. A null or empty list yields null, and then nothing is drawn.
	 */
	private ArrayList<SpecValue> appendFilterItem(ArrayList<SpecValue> items) {
		if (items == null || items.size() == 0)
			return null;

		SpecValue filterItem = new SpecValue();
		filterItem.setLabel("筛选");
		filterItem.setChecked(true);
		items.add(filterItem);
		return items;
	}

	private void init() {
		this.setOrientation(HORIZONTAL);
	}

	/**
	 * Returns without drawing until setDataAndSelect has supplied both an activity and a non-empty
	 * list.
	 */
	private void rebuildTabs() {
		if (items == null || items.size() == 0 || activity == null)
			return;

		Drawable upDrawable = getResources().getDrawable(
				R.drawable.filter_arrow_up);
		Drawable downDrawable = getResources().getDrawable(
				R.drawable.filter_arrow_down);
		Drawable upGreyDrawable = DrawableUtils.createTintedDrawable(activity,
				R.drawable.filter_arrow_up, R.color.grey);
		Drawable downGreyDrawable = DrawableUtils.createTintedDrawable(
				activity, R.drawable.filter_arrow_down, R.color.grey);
		Drawable filterDrawable = getResources().getDrawable(
				R.drawable.filter_filter);
		Drawable filterRedDrawable = getResources().getDrawable(
				R.drawable.filter_red);

		// setCompoundDrawables uses the bounds exactly as given, so every drawable needs bounds
		// set here or it is not shown.
		int width = upDrawable.getMinimumWidth();
		int height = upDrawable.getMinimumHeight();
		upDrawable.setBounds(0, 0, width, height);
		downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(),
				downDrawable.getMinimumHeight());
		filterDrawable.setBounds(0, 0, filterDrawable.getMinimumWidth(),
				filterDrawable.getMinimumHeight());
		filterRedDrawable.setBounds(0, 0, filterRedDrawable.getMinimumWidth(),
				filterRedDrawable.getMinimumHeight());
		upGreyDrawable.setBounds(0, 0, upGreyDrawable.getMinimumWidth(),
				upGreyDrawable.getMinimumHeight());
		downGreyDrawable.setBounds(0, 0, downGreyDrawable.getMinimumWidth(),
				downGreyDrawable.getMinimumHeight());

		// Each rebuild discards the old tabs; all new tabs share one LayoutParams with width 0 and
		// weight 1, so they split the width evenly.
		removeAllViews();

		LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1f);

		for (int index = 0; index < items.size(); index++) {
			SpecValue item = items.get(index);

			View tabView = activity.getLayoutInflater().inflate(
					R.layout.layout_filter_indicator_item, null);

			TextView tabText = (TextView) tabView.findViewById(R.id.tab);
			LinearLayout container = (LinearLayout) tabView
					.findViewById(R.id.tabContainer);

			tabText.setText(item.getLabel());

			// A checked item is always drawn unselected in style, with red text and a red icon
			// only while indicatorSelected is true.
			if (item.isChecked()) {
				tabText.setTextColor(getResources().getColor(
						indicatorSelected ? R.color.red : R.color.grey));
				tabText.setCompoundDrawables(null, null,
						indicatorSelected ? filterRedDrawable
								: filterDrawable, null);
				container
						.setBackgroundResource(R.drawable.theme_red_tab_unselected);
			} else {

				tabText.setTextColor(getResources().getColor(
						selectedIndex == index ? R.color.red : R.color.grey));

				// Sort order -1 shows no arrow, 0 shows a down arrow and any other value shows an
				// up arrow, grey unless the tab is selected. For example, a selected tab with sort
				// order 1 gets a red up arrow.
				int sortOrder = item.getSortOrder();
				tabText.setCompoundDrawables(
						null,
						null,
						item.isChecked() ? filterDrawable
								: sortOrder == -1 ? null
										: (sortOrder == 0 ? (selectedIndex == index ? downDrawable
												: downGreyDrawable)
												: (selectedIndex == index ? upDrawable
														: upGreyDrawable)),
						null);
				container
						.setBackgroundResource(selectedIndex == index ? R.drawable.theme_red_tab_selected
								: R.drawable.theme_red_tab_unselected);
			}

			// Each tab's listener captures its own item and index.
			tabText.setOnClickListener(new TabClickListener(item, index));

			addView(tabView, tabLayoutParams);
		}
	}

	/**
	 * Set the listener first, because it is only notified during this call if it is already
	 * present. Every item whose value matches is selected and reported in turn, so with duplicates
	 * the last match stays selected. With no match, or no listener, the first item is reported
	 * (when a listener exists) without changing selectedIndex. A sortOrder of -1 leaves the item's
	 * own order.
	 */
	public void setDataAndSelect(Activity activity,
			ArrayList<SpecValue> items, String indicatorValue, int sortOrder) {

		this.activity = activity;

		this.items = appendFilterItem(items);

		boolean selected = false;
		if (StringUtils.isNotBlank(indicatorValue) && items != null) {
			for (int index = 0; index < items.size(); index++) {
				SpecValue item = items.get(index);
				if (item.getValue().equals(indicatorValue)) {
					selectedIndex = index;
					if (sortOrder != -1) {
						item.setSortOrder(sortOrder);
					}
					if (listener != null) {
						listener.onItemClick(item);
						selected = true;
					}
				}
			}
		}

		if (true != selected && listener != null) {
			if (items != null && items.size() != 0) {
				listener.onItemClick(items.get(0));
			}
		}

		rebuildTabs();
	}

	/**
	 * Fixes one item and its index for a single tab.
	 */
	class TabClickListener implements OnClickListener {
		int position;
		SpecValue item;

		public TabClickListener(SpecValue item, int position) {
			this.position = position;
			this.item = item;
		}

		/**
		 * Re-clicking the selected tab while its order is -1 does nothing. Re-clicking it with
		 * order 0 sets 1, and with any other order sets 0. Clicking another tab keeps that tab's
		 * order and selects it. A checked tab leaves the selection alone and only notifies the
		 * listener. When a listener is set, the tabs are rebuilt a second time after it runs.
		 */
		@Override
		public void onClick(View v) {
			if (!item.isChecked()) {
				if (selectedIndex == position && item.getSortOrder() == -1) {
					return;
				}

				// clicking the selected tab again toggles its sort order
				item.setSortOrder(selectedIndex == position ? (item
						.getSortOrder() == 0 ? 1 : 0) : item.getSortOrder());
				selectedIndex = position;

				rebuildTabs();
			}

			if (listener != null) {
				listener.onItemClick(item);
				rebuildTabs();
			}
		}
	}

	/**
	 * Only the checked filter tab's color and icon depend on this flag.
	 */
	public void setIndicatorSelected(boolean selected) {
		this.indicatorSelected = selected;
		rebuildTabs();
	}

	public void setOnItemClickLitener(ItemClickListener listener) {
		this.listener = listener;
	}

	public interface ItemClickListener {

		void onItemClick(SpecValue item);
	}
}
