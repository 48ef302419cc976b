/*
 * Displays AddressDetail entries as image cards whose height follows the screen width, with the
 * city text as a caption over a bottom gradient. Tapping a card opens its street value as a URI
 * through an implicit intent, after logging an analytics event chosen by the type passed in. The
 * adapter keeps its own copy of the given list.
 */
package com.ixravex.app.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravex.app.R;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.AddressDetail;
import com.ixravex.app.util.GradientDrawables;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class CollectionsAdapter extends BaseAdapter {
	ArrayList<AddressDetail> items;
	private int type = 0;
	Activity activity;

	/**
	 * collections must be non-null because addAll is called on it. A type of 0 or 1 selects the
	 * analytics event, and any other value logs none.
	 */
	public CollectionsAdapter(Activity a,
			ArrayList<AddressDetail> collections, int type) {
		items = new ArrayList<AddressDetail>();
		activity = a;
		items.addAll(collections);
		this.type = type;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps a 330:176 width-to-height ratio using integer division, e.g. a 1080 px screen gives
	 * 1080 * 176 / 330 = 576 px.
	 */
	private int computeItemHeight() {
		return getScreenWidth() * 176 / 330;
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionViewHolder holder;
		if (convertView == null) {
			holder = new CollectionViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.detail_collections_layout, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.wrapper = (FrameLayout) convertView
					.findViewById(R.id.wrapper);
			holder.wordsView = (TextView) convertView.findViewById(R.id.words);
			holder.layerView = convertView.findViewById(R.id.layer);
			// The wrapper's parent must be a LinearLayout for this cast. The height is set once
			// per inflated row, and reused views keep it.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.wrapper
					.getLayoutParams();
			params.height = computeItemHeight();
			holder.wrapper.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (CollectionViewHolder) convertView.getTag();
		}
		AddressDetail collection = items.get(position);
		ImageHelper.getInstance().display(collection.getDetail(),
				holder.imageView, R.drawable.strategy_loading);
		holder.wordsView.setText(collection.getCity());
		// Blank city text hides the caption entirely.
		holder.wordsView.setVisibility(StringUtils.isBlank(collection.getCity()) ? View.GONE
				: View.VISIBLE);
		convertView.setOnClickListener(new CollectionClickListener(collection
				.getStreet()));
		// View.setBackground exists only from API 16, so older devices keep the layer's layout
		// background.
		if (Build.VERSION.SDK_INT >= 16) {
			holder.layerView.setBackground(GradientDrawables
					.createGradientDrawable(
							activity.getResources().getColor(
									R.color.transparent_black), 8, Gravity.BOTTOM));
		}
		return convertView;
	}

	class CollectionClickListener implements android.view.View.OnClickListener {

		String url;
		String referrer;

		CollectionClickListener(String url) {
			super();
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			try {
				// A blank URL makes the tap a no-op, and no analytics event is logged.
				if (StringUtils.isBlank(url)) {
					return;
				}
				if (type == 0) {
					com.analytics.agent.Analytics.onEventWithLabel(activity, "goodsdetail_action",
							"guess_strategy");
				} else if (type == 1) {
					com.analytics.agent.Analytics.onEventWithLabel(activity, "seach_result", "check_strategy");
				}
				// Every occurrence of the first fixed substring is replaced with the second before
				// parsing. The intent has no explicit target, so the system resolves it from the
				// URI.
				String uri = url.replace("birthdayplus", "cakecake");
				Intent intent = new Intent();
				intent.setData(Uri.parse(uri));
				intent.putExtra("r", referrer);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				activity.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	class CollectionViewHolder {
		ImageView imageView;
		FrameLayout wrapper;
		TextView wordsView;
		View layerView;
	}

}
