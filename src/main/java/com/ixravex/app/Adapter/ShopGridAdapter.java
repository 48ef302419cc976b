/*
 * Shows goods items in a two-column grid. Each cell binds image, optional mask, name, prices,
 * corner labels and subtitle, and tapping it opens ShopItemDetailActivity. The constructor works
 * out a cell width from the screen width and a column gap, which getView uses for image height and
 * per-column margins. Items are appended with addItems or emptied with clearItems, and both notify
 * the list. Mask images go through the inherited loadImage, other images through ImageManager.
 */
package com.ixravex.app.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app.Activity.ShopItemDetailActivity;
import com.ixravex.app.R;
import com.ixravex.app.image.ImageManager;
import com.ixravex.app.model.GoodsItem;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class ShopGridAdapter extends LazyImageAdapter {

	ArrayList<GoodsItem> items;
	private int cityId;
	Activity activity;
	boolean showInfo;
	private int itemWidth;
	private String defaultReferrer;
	private int columnCount;
	private boolean hideBrandName;
	// 是否为两列显示
	private boolean twoColumn;
	private int columnGap;

	public ShopGridAdapter(int columnCount, Activity activity, int cityId, boolean showInfo, String referrer,
			boolean hideBrandName) {
		// Fields first get defaults and are then overwritten from the arguments and screen
		// metrics, so twoColumn ends up true and columnGap 11dp.
		items = new ArrayList<GoodsItem>();
		itemWidth = 0;
		this.columnCount = 0;
		this.hideBrandName = true;
		twoColumn = false;
		columnGap = 0;
		this.activity = activity;
		this.cityId = cityId;
		this.showInfo = showInfo;
		// Each column gets half the screen width after 29dp is taken off. On a 1080px screen where
		// 29dp converts to 87px, itemWidth is (1080-87)/2 = 496.
		itemWidth = (getScreenWidth() - AppUtils.dpToPx(activity, 29F)) / 2;
		defaultReferrer = referrer;
		this.columnCount = columnCount;
		this.hideBrandName = hideBrandName;
		twoColumn = true;
		columnGap = AppUtils.dpToPx(activity, 11F);
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// The width comes from the default display metrics of the activity's window manager.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}

	public String formatPrice(double price) {
		// Prepends the yuan sign to the number as StringUtils.formatDecimal formats it.
		return "￥" + StringUtils.formatDecimal(price);
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void addItems(ArrayList<GoodsItem> items) {
		// A null argument is ignored. If the internal list is null, the caller's list is adopted
		// as is rather than copied into a new one.
		if (items == null) {
			return;
		}
		if (this.items != null) {
			this.items.addAll(items);
		} else {
			this.items = items;
		}
		notifyDataSetChanged();
	}

	public void clearItems() {
		if (this.items != null) {
			this.items.clear();
		} else {
			this.items = new ArrayList<GoodsItem>();
		}
		notifyDataSetChanged();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShopItemViewHolder holder;
		if (convertView == null) {
			holder = new ShopItemViewHolder();
			LayoutInflater mInflater = activity.getLayoutInflater();
			convertView = mInflater.inflate(R.layout.showing_shop_grid_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.maskView = (ImageView) convertView.findViewById(R.id.mask);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.infoView = (TextView) convertView.findViewById(R.id.info);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.priceOriView = (TextView) convertView.findViewById(R.id.priceOri);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
			holder.imgLayout = (FrameLayout) convertView.findViewById(R.id.imgLayout);
			holder.labelStrView = (TextView) convertView.findViewById(R.id.labelStr);
			holder.labelOneView = (TextView) convertView.findViewById(R.id.labelOne);
			holder.labelTwoView = (TextView) convertView.findViewById(R.id.labelTwo);
			holder.brandNameView = (TextView) convertView.findViewById(R.id.brandName);
			holder.brandBadge = (ImageView) convertView.findViewById(R.id.pinpaihui);
			holder.labelLayout = (RelativeLayout) convertView.findViewById(R.id.labelLayout);

			convertView.setTag(holder);
		} else {
			holder = (ShopItemViewHolder) convertView.getTag();
		}

		final GoodsItem item = items.get(position);
		
		LinearLayout.LayoutParams relativeLayoutParams = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
		// Positions 0 and 1 form the first row in two columns and get an 11dp top margin. Every
		// other cell is reset to 0 because views are recycled.
		relativeLayoutParams.topMargin = position == 0 || position == 1 ?  AppUtils.dpToPx(activity, 11F) : 0;

		if (twoColumn) {
			LinearLayout.LayoutParams relativeLayoutParams1 = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
			// Even positions, the left column, get the gap on their left, and odd positions get it
			// on their right, giving spacing at the outer edges.
			if (position % 2 == 0) {
				relativeLayoutParams1.leftMargin = columnGap;
				relativeLayoutParams1.rightMargin = 0;
			} else {
				relativeLayoutParams1.leftMargin = 0;
				relativeLayoutParams1.rightMargin = columnGap;
			}
		}

		holder.brandNameView.setText(item.getBrandName());
		holder.brandBadge.setVisibility(item.isBrand() ? View.VISIBLE : View.GONE);
		holder.brandNameView.setVisibility(hideBrandName ? View.GONE : View.VISIBLE);
		ImageManager.getInstance().display(AppUtils.appendSuffix(item.getImageUrl(), AppUtils.suffixM3),
				holder.imageView, R.drawable.default_img);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imgLayout.getLayoutParams();
		// The image frame's height is set to the computed column width.
		lp.height = itemWidth;

		// The mask is made visible before loading. loadImage then sets the bitmap as its
		// background.
		if (StringUtils.isBlank(item.getMaskUrl())) {
			holder.maskView.setVisibility(View.GONE);
		} else {
			holder.maskView.setVisibility(View.VISIBLE);
			loadImage(holder.maskView, item.getMaskUrl());
		}

		holder.nameView.setText(item.getName());

		holder.priceView.setText(formatPrice(item.getPrice()));

		// A struck-through original price shows only when it is higher than the selling price;
		// otherwise the text is cleared for recycled cells.
		if (StringUtils.isNotBlank(item.getOriginalPrice() + "") && item.getOriginalPrice() > item.getPrice()) {
			SpannableString str = new SpannableString(formatPrice(item.getOriginalPrice()));
			str.setSpan(new StrikethroughSpan(), 0, formatPrice(item.getOriginalPrice()).length(), 33);
			holder.priceOriView.setText(str);
		} else {
			holder.priceOriView.setText("");
		}

		if (StringUtils.isBlank(item.getLabelStr())) {
			holder.labelStrView.setVisibility(View.GONE);
		} else {
			holder.labelStrView.setVisibility(View.VISIBLE);
			holder.labelStrView.setText(item.getLabelStr());
			// A label color of 0 falls back to the red resource; any other value is converted by
			// AppUtils.toColor.
			if (item.getLabelColor() == 0) {
				holder.labelStrView.setTextColor(activity.getResources().getColor(R.color.red));
			} else {
				holder.labelStrView.setTextColor(AppUtils.toColor(item.getLabelColor()));
			}
		}

		// The label layout is hidden when neither label would be shown. For brand
		// items, labelOne stays hidden even when it has text.
		if ((StringUtils.isBlank(item.getLabelOne()) || item.isBrand()) && StringUtils.isBlank(item.getLabelTwo())) {
			holder.labelLayout.setVisibility(View.GONE);
		} else {
			holder.labelLayout.setVisibility(View.VISIBLE);
			holder.labelOneView
					.setVisibility(StringUtils.isBlank(item.getLabelOne()) || item.isBrand() ? View.GONE : View.VISIBLE);
			holder.labelOneView.setText(StringUtils.isBlank(item.getLabelOne()) ? "" : item.getLabelOne());
			holder.labelTwoView
					.setVisibility(StringUtils.isBlank(item.getLabelTwo()) ? View.GONE : View.VISIBLE);
			holder.labelTwoView.setText(StringUtils.isBlank(item.getLabelTwo()) ? "" : item.getLabelTwo());
		}

		holder.infoView.setText(item.getSubtitle());
		// The subtitle is always set, but shown only when the adapter was built with showInfo.
		holder.infoView.setVisibility(showInfo ? View.VISIBLE : View.GONE);

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SINGLE_TOP reuses the detail screen if it is already on top of the stack. The
				// cityId is read at click time, so setCityId affects later taps. An item without
				// its own referrer uses the adapter's default.
				Intent i = new Intent();
				i.setClass(activity, ShopItemDetailActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				i.putExtra("itemId", item.getItemId());
				i.putExtra("cityId", cityId);
				i.putExtra("r", StringUtils.isBlank(item.getReferrer()) ? defaultReferrer : item.getReferrer());
				i.putExtra("unitId", item.getUnitId());
				activity.startActivity(i);
			}
		});
		return convertView;
	}

	class ShopItemViewHolder {
		ImageView imageView;
		ImageView maskView;
		TextView nameView;
		TextView infoView;
		TextView brandNameView;
		TextView priceView;
		TextView priceOriView;
		LinearLayout itemLayout;
		FrameLayout imgLayout;
		TextView labelStrView;
		TextView labelOneView;
		TextView labelTwoView;
		// 品牌认证
		ImageView brandBadge;
		// 只有在角标中有一处显示，才需要显示标签布局
		RelativeLayout labelLayout;
	}

}
