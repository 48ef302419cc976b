/*
 * Adapts two review lists into one list with sticky headers: the latest reviews come first, then
 * the others, joined into allReviews. A section starts wherever consecutive reviews change section
 * id. computeSectionPositions finds those starts, buildSectionLabels reads each one's title, and
 * both are rebuilt together whenever the lists change. Headers, fast-scroll sections and rows all
 * index into allReviews. An empty latest list gets a placeholder review, which getView renders as
 * a message that there are no reviews.
 */
package com.ixravex.app.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.View.CircleImageView;
import com.ixravex.app.View.ColoredRatingBar;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.Review;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.ixravex.app.util.ImageGalleryDialog;

import java.util.ArrayList;

public class ReviewAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

	private Activity activity;

	private ArrayList<Review> allReviews;
	private ArrayList<Review> latestReviews;
	private ArrayList<Review> otherReviews;

	private int[] sectionPositions; // 记录每个分组的开始项Position
	private String[] sectionLabels; // 记录每个分组显示的Label

	/**
	 * A single character other than "0" gets ".0" appended, so "4" becomes "4.0". "0" and longer
	 * strings such as "4.5" come back unchanged.
	 */
	private CharSequence formatScore(String score) {
		String originScore = score;
		if (score.length() == 1 && !score.contains("0")) {
			originScore += ".0";
		}
		return originScore;
	}
	
	/**
	 * The placeholder gets section id 0 and a title but no body; getView treats an empty body at
	 * position 0 as this placeholder.
	 */
	private Review createDefaultReview(){
		Review defaultReview = new Review();
		defaultReview.setSectionId(0);
		defaultReview.setSectionTitle("商品最新评价");
		return defaultReview;
	}
	
	/**
	 *  生成每个分组的Label
	 */
	private String[] buildSectionLabels() {
		// Each label is the title of the review at its section's start, so sectionPositions must
		// be computed before this runs.
		String[] sectionLabels = new String[sectionPositions.length];
		for (int i = 0; i < sectionPositions.length; i++) {
			sectionLabels[i] = allReviews.get(sectionPositions[i]).getSectionTitle();
		}
		return sectionLabels;
	}
	
	/************[IMPLEMENTATION OF STICKYLISTHEADERS]************/
	@Override
	public long getHeaderId(int position) {
		// The header id is the review's section id, so consecutive rows with the same id share one
		// sticky header.
		return allReviews.get(position).getSectionId();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			// inflate the layout
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.header_text, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// bind the data
		holder.titleView.setText(allReviews.get(position).getSectionTitle());
		return convertView;
	}

	class HeaderViewHolder {
		TextView titleView;
	}
	/************[IMPLEMENTATION OF STICKYLISTHEADERS]************/
	
	/************[IMPLEMENTATION OF SECTIONINDEXER]************/
	@Override
	public int getPositionForSection(int section) {
		// If there is no item for current section, previous section will
		// be selected
		if (section >= sectionPositions.length) {
			section = sectionPositions.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		// Out-of-range sections are clamped: with three sections, section 5 gives the start of
		// section 2 and section -1 gives position 0.
		return sectionPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the index of the last section start at or before the position. With starts
		// {0,3,7}, position 5 stops at i=2 (5<7) and returns 1; position 8 finishes the loop and
		// returns 2.
		for (int i = 0; i < sectionPositions.length; i++) {
			if (position < sectionPositions[i]) {
				return i - 1;
			}
		}
		return sectionPositions.length - 1;
	}

	@Override
	public Object[] getSections() {
		// Returns the current label array, which addReviews replaces with a new one.
		return sectionLabels;
	}
	/************[IMPLEMENTATION OF SECTIONINDEXER]************/

	public ReviewAdapter(Activity activity, ArrayList<Review> latestReviews, ArrayList<Review> otherReviews) {
		this.activity = activity;
		allReviews = new ArrayList<Review>();
		this.latestReviews = latestReviews;
		this.otherReviews = otherReviews;
		// Adding the placeholder to the caller's own list keeps allReviews non-empty, which
		// computeSectionPositions needs for its get(0), even when otherReviews is empty too.
		if(this.latestReviews.size() == 0){
			this.latestReviews.add(createDefaultReview());
		}
		allReviews.addAll(this.latestReviews);
		allReviews.addAll(this.otherReviews);
		
		sectionPositions = computeSectionPositions();
		sectionLabels = buildSectionLabels();
	}
	
	/**
	 * 添加新的评论后更新数据
	 */
	public void addReviews(ArrayList<Review> newLatestReviews, ArrayList<Review> newOtherReviews){
		// Appends to both source lists and rebuilds allReviews so latest reviews stay ahead of the
		// others. A placeholder added in the constructor stays in front. The list redraws only
		// after notifyDataSetChanged is called.
		latestReviews.addAll(newLatestReviews);
		otherReviews.addAll(newOtherReviews);
		allReviews.clear();
		allReviews.addAll(this.latestReviews);
		allReviews.addAll(this.otherReviews);
		sectionPositions = computeSectionPositions();
		sectionLabels = buildSectionLabels();
	}

	/**
	 * 计算每个分组开始项Position
	 */
	public int[] computeSectionPositions() {
		// Position 0 is always a start, and each index whose section id differs from the one
		// before it is another. Ids [0,0,1,1,1,2] give {0,2,5}. An id that comes back after
		// another starts a new section.
		ArrayList<Integer> sections = new ArrayList<Integer>();
		sections.add(0);
		// 本组分组的组Id
		int currentSectionId = allReviews.get(0).getSectionId();
		int count = allReviews.size();
		for (int i = 1; i < count; i++) {
			if (allReviews.get(i).getSectionId() != currentSectionId) {
				currentSectionId = allReviews.get(i).getSectionId();
				sections.add(i);
			}
		}
		int[] sectionPositions = new int[sections.size()];
		for (int i = 0; i < sections.size(); i++) {
			sectionPositions[i] = sections.get(i);
		}
		return sectionPositions;
	}

	@Override
	public int getCount() {
		return allReviews.size();
	}

	@Override
	public Object getItem(int position) {
		return allReviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Review item = allReviews.get(position);
		ReviewViewHolder holder;
		// A recycled row keeps its holder in the tag, so the findViewById lookups run only once
		// per inflated view.
		if (convertView == null) {
			holder = new ReviewViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.cake_review_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.ratingBar = (ColoredRatingBar) convertView.findViewById(R.id.star);
			holder.scoreView = (TextView) convertView.findViewById(R.id.star_num);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.infoView = (TextView) convertView.findViewById(R.id.info);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.responseView = (TextView) convertView.findViewById(R.id.response);
			holder.picsGrid = (GridView) convertView.findViewById(R.id.pics_gv);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);

			holder.ratingBar.setIndicator(true);
			holder.topDivider = convertView.findViewById(R.id.topDivider);
			convertView.setTag(holder);
		} else {
			holder = (ReviewViewHolder) convertView.getTag();
		}
		
		holder.topDivider.setVisibility(View.VISIBLE);

		// 条件成立表示，本条数据为默认评论数据
		if (position == 0 && TextUtils.isEmpty(item.getBody())) {
			holder.nameView.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.GONE);
			holder.scoreView.setVisibility(View.GONE);
			holder.avatarView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			holder.infoView.setVisibility(View.GONE);
			holder.responseView.setVisibility(View.GONE);
			holder.picsGrid.setVisibility(View.GONE);
			holder.contentView.setText("此商品暂无评价");
		} else {
			// Every view hidden in the placeholder branch is made visible again or set from the
			// data here, since a recycled row may come from that branch.
			holder.nameView.setVisibility(View.VISIBLE);
			holder.ratingBar.setVisibility(View.VISIBLE);
			holder.scoreView.setVisibility(View.VISIBLE);
			holder.avatarView.setVisibility(View.VISIBLE);
			holder.timeView.setVisibility(View.VISIBLE);
			holder.nameView.setText(item.getUserName());

			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 评论点击事件，待定
				}
			});

			// The rating string is parsed as a float, and a non-numeric rating throws
			// NumberFormatException.
			holder.ratingBar.setRating(Float.valueOf(item.getRating()));
			holder.scoreView.setText(formatScore(item.getRating()));
			holder.contentView.setText(item.getContent());
			if(TextUtils.isEmpty(item.getInfo())){
				holder.infoView.setVisibility(View.GONE);
			}else{
				holder.infoView.setVisibility(View.VISIBLE);
				String infoContent = item.getInfoPrefix() + " " +  item.getInfo();
				holder.infoView.setText(infoContent);
			}
			if(TextUtils.isEmpty(item.getResponse())){
				holder.responseView.setVisibility(View.GONE);
			}else{
				holder.responseView.setText("[客服回复]："	 + item.getResponse());
				holder.responseView.setVisibility(View.VISIBLE);
			}
			holder.timeView.setText(item.getTime());
			// The grid is shown only for a non-null, non-empty picture list. Otherwise it is
			// hidden so a recycled row shows no old pictures.
			final ArrayList<String> pics = item.getPics();
			if (pics != null && pics.size() != 0) {
				holder.picsGrid.setVisibility(View.VISIBLE);
				holder.picsGrid.setAdapter(new EvaluateImageAdapter(activity, pics));
				holder.picsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Each picture URL gets the fixed suffix for the gallery, and the tapped
						// cell's screen location and size go along with a thumbnail query string.
						ArrayList<String> imgUrls = new ArrayList<String>();
						for (String imgWithSuffix : pics) {
							imgUrls.add(imgWithSuffix + "-w6");
						}
						int size[] = new int[2];
						view.getLocationOnScreen(size);
						ImageGalleryDialog.showImageGallery(activity, imgUrls, position, size,
								new int[] { view.getWidth(), view.getHeight() },
								"?imageView/1/w/70/h/70/q/80/format/jpg");
					}
				});
			} else {
				holder.picsGrid.setVisibility(View.GONE);
			}
			// The avatar falls back to the default_avator drawable.
			ImageHelper.getInstance().display(item.getAvatarUrl(), holder.avatarView, R.drawable.default_avator);
		}
		return convertView;
	}

	class ReviewViewHolder {
		TextView nameView;
		TextView scoreView;
		TextView timeView;
		TextView responseView;
		TextView contentView;
		TextView infoView;
		CircleImageView avatarView;
		ColoredRatingBar ratingBar;
		GridView picsGrid;
		LinearLayout itemLayout;
		View topDivider;
	}
}
