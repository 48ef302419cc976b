/*
 * Builds one outlined TextView per label and keeps a parallel checked list, which taps flip
 * through toggle and paint recolours. onMeasure and onLayout apply the same wrapping rule, so the
 * rows that layout places match the height that was measured. Each setTags call rebuilds every
 * tag, and getSelected reads the labels back from the views.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.util.AppUtils;

import java.util.ArrayList;

/**
 * Tags laid out in wrapping rows. A tap toggles a tag; unless multiSelect, choosing one clears
 * the others. getSelected returns the chosen labels in tag order.
 */
public class TagView extends ViewGroup {
	/**
	 * tagViews and checked always have the same size and order; setTags clears and refills both
	 * together.
	 */
	private ArrayList<TextView> tagViews = new ArrayList<TextView>();
	private ArrayList<Boolean> checked = new ArrayList<Boolean>();
	private boolean multiSelect;
	/**
	 * The gap between tags and between rows, 8dp; it also sets the corner radius to 4dp.
	 */
	private int spacing;

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = AppUtils.dpToPx(context, 8);
	}

	public void setTags(ArrayList<String> tags, ArrayList<String> selected, boolean multiSelect) {
		this.multiSelect = multiSelect;
		removeAllViews();
		tagViews.clear();
		checked.clear();
		int pad = AppUtils.dpToPx(getContext(), 6);
		for (int i = 0; i < tags.size(); i++) {
			final int index = i;
			TextView tag = new TextView(getContext());
			tag.setText(tags.get(i));
			tag.setGravity(Gravity.CENTER);
			tag.setPadding(pad * 2, pad, pad * 2, pad);
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(index);
				}
			});
			tagViews.add(tag);
			// A tag starts checked when its exact label is in selected; a null selected checks
			// none.
			checked.add(selected != null && selected.contains(tags.get(i)));
			addView(tag);
			paint(i);
		}
	}

	public ArrayList<String> getSelected() {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < tagViews.size(); i++) {
			if (checked.get(i)) {
				names.add(tagViews.get(i).getText().toString());
			}
		}
		return names;
	}

	private void toggle(int index) {
		boolean now = !checked.get(index);
		// Checking a tag in single-select mode first clears and repaints every tag, while
		// unchecking touches only the tapped one. Example: with B checked, a tap on A leaves only
		// A, and a second tap on A leaves none.
		if (now && !multiSelect) {
			for (int i = 0; i < checked.size(); i++) {
				checked.set(i, false);
				paint(i);
			}
		}
		checked.set(index, now);
		paint(index);
	}

	private void paint(int index) {
		// Checked tags get a red outline and red text, the others grey, with a 1dp stroke.
		int color = getResources().getColor(checked.get(index) ? R.color.red : R.color.grey);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(spacing / 2f);
		background.setStroke(AppUtils.dpToPx(getContext(), 1), color);
		tagViews.get(index).setBackgroundDrawable(background);
		tagViews.get(index).setTextColor(color);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are measured at their natural size, so a tag is never narrowed to fit a
			// row.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Wraps only when the row already holds a tag, so a tag wider than the row still gets
			// a row of its own. Example: with maxWidth 300, spacing 16 and three tags 120 wide, x
			// goes to 136, then 272, and the third tag wraps because 272+120 > 300.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			widest = Math.max(widest, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// An exact width is kept; otherwise the width is the widest row plus padding. The height
		// adds all rows and the gaps between them.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Same wrap test as onMeasure, shifted by the left padding, so each row breaks at the
			// same tag.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
