/*
 * Renders product reviews in a list, reusing row views through a holder kept as the view's tag. It
 * wires each row to three destinations: the row itself opens the evaluation screen for the stored
 * goods and city ids, the inner item layout opens the reviewed item's detail page, and a thumbnail
 * grid opens a full-screen gallery. A first review with an empty id is drawn as a "no reviews yet"
 * placeholder instead of a real review. Pictures reach the grid through a private adapter that
 * requests a resized variant of each URL.
 */
package com.ixravex.app.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app.Activity.GalleryActivity;
import com.ixravex.app.Activity.ShopEvaluateActivity;
import com.ixravex.app.Activity.ShopItemDetailActivity;
import com.ixravex.app.R;
import com.ixravex.app.View.CircleImageView;
import com.ixravex.app.View.ColoredRatingBar;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.Review;
import com.ixravex.app.util.AppUtils;

import java.util.ArrayList;

public class CakeReviewAdapter extends BaseAdapter {

    ArrayList<Review> reviews;
    Activity activity;
    int cityId;
    int goodsId;

    /**
     * Caches the row's child views so that recycled rows skip findViewById. It is stored as the
     * row's tag.
     */
    class ReviewViewHolder {
        TextView nameView;
        CircleImageView avatarView;
        ColoredRatingBar ratingBar;
        TextView starNumView;
        TextView timeView;
        TextView infoView;
        TextView contentView;
        TextView responseView;
        GridView picsView;
        LinearLayout itemLayout;
        View hideDivider;
        View bottomDividerView;
        View wholeDividerView;
    }

    /**
     * Grid adapter for one review's pictures. Each cell is inflated fresh and loads its URL with
     * "-m2" appended, with default_img as the fallback.
     */
    private class ReviewImageAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<String> urls;

        public ReviewImageAdapter(Activity activity, ArrayList<String> urls) {
            this.activity = activity;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = activity.getLayoutInflater().inflate(R.layout.round_corner_image_layout, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.image);
            ImageHelper.getInstance().display(urls.get(position) + "-m2", iv, R.drawable.default_img);
            return convertView;
        }

    }

    /**
     * Both ids are used only to be passed to the evaluation screen by openEvaluate.
     */
    public CakeReviewAdapter(ArrayList<Review> reviews, Activity activity,
                             int cityId, int goodsId) {
        this.reviews = reviews;
        this.activity = activity;
        this.cityId = cityId;
        this.goodsId = goodsId;
    }

    /**
     * Pads a single nonzero digit with ".0", so "4" shows as "4.0", while "0", "4.5" and longer
     * strings are returned unchanged. Expects a non-null string.
     */
    private CharSequence formatStar(String star) {
        if (star.length() == 1 && !star.contains("0"))
            return star + ".0";
        return star;
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Starts the evaluation screen with the goods and city ids from the constructor. Every row's
     * own click listener ends here.
     */
    public void openEvaluate() {
        Intent intent = new Intent();
        intent.setClass(activity, ShopEvaluateActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("cityId", cityId);
        activity.startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Review review = reviews.get(position);
        ReviewViewHolder holder;
        // Only a fresh row is inflated and has its views looked up. A recycled row brings its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ReviewViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.cake_review_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);

            holder.ratingBar = (ColoredRatingBar) convertView.findViewById(R.id.star);
            holder.starNumView = (TextView) convertView.findViewById(R.id.star_num);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.infoView = (TextView) convertView.findViewById(R.id.info);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.responseView = (TextView) convertView.findViewById(R.id.response);
            holder.picsView = (GridView) convertView.findViewById(R.id.pics_gv);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            holder.ratingBar.setIndicator(true);
            holder.hideDivider = convertView.findViewById(R.id.divider_hide);
            holder.bottomDividerView = convertView.findViewById(R.id.bottomDivider);
            holder.wholeDividerView = convertView.findViewById(R.id.wholeDivider);
            convertView.setTag(holder);
        } else {
            holder = (ReviewViewHolder) convertView.getTag();
        }
        // Only the last row hides its bottom divider. The other two dividers are hidden on every
        // bind.
        holder.bottomDividerView.setVisibility(position == reviews.size() - 1 ? View.GONE : View.VISIBLE);
        holder.hideDivider.setVisibility(View.GONE);
        holder.wholeDividerView.setVisibility(View.GONE);
        // An empty first entry stands for "no reviews yet"
        if (position == 0 && TextUtils.isEmpty(review.getReviewId())) {
            // The placeholder keeps only the content view, which carries the message. Every other
            // piece is hidden because a recycled row may still be showing it.
            holder.nameView.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.starNumView.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.GONE);
            holder.responseView.setVisibility(View.GONE);
            holder.picsView.setVisibility(View.GONE);
            holder.contentView.setText("此商品暂无评价");
        } else {
            // Info, response and pictures are not switched on here. Their visibility is decided
            // below from the review's own data.
            holder.nameView.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.starNumView.setVisibility(View.VISIBLE);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.VISIBLE);


            holder.nameView.setText(review.getUserName() );
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A city id of 0 makes the tap do nothing. Otherwise the detail screen gets
                    // the item id, the city id and a source tag.
                    if(review.getCityId() == 0) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(activity, ShopItemDetailActivity.class);
                    intent.putExtra("itemId", review.getItemId());
                    intent.putExtra("src","goodsComment");
                    intent.putExtra("fromVerbalize", true);
                    intent.putExtra("reqCityId", review.getCityId());
                    activity.startActivity(intent);
                }
            });
            // The star string must parse as a float, e.g. "4.5". The bar gets the number, and the
            // label gets the padded text from formatStar.
            holder.ratingBar.setRating(Float.valueOf(review.getStar()));
            holder.starNumView.setText(formatStar(review.getStar()));
            holder.contentView.setText(review.getContent());
            if (TextUtils.isEmpty(review.getInfo())) {
                holder.infoView.setVisibility(View.GONE);
            } else {
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(review.getInfo());
            }
            if (TextUtils.isEmpty(review.getReply())) {
                holder.responseView.setVisibility(View.GONE);
            } else {
                // The reply is shown behind a customer-service label.
                holder.responseView.setText("[客服回复]：" + review.getReply());
                holder.responseView.setVisibility(View.VISIBLE);
            }

            holder.timeView.setText(review.getTime());
            // A null or empty picture list hides the grid. Otherwise a six-column grid with 4.3 dp
            // spacing gets a new image adapter on every bind.
            final ArrayList<String> list = review.getPictures();
            if (list == null || list.size() == 0) {
                holder.picsView.setVisibility(View.GONE);
            } else {
                holder.picsView.setVisibility(View.VISIBLE);
                holder.picsView.setHorizontalSpacing(AppUtils.dpToPx(activity, 4.3f));
                holder.picsView.setNumColumns(6);
                holder.picsView.setAdapter(new ReviewImageAdapter(activity, list));
                holder.picsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Hands the gallery the tapped cell's on-screen position, its width and
                        // height, its index and the full URL list.
                        int[] locations = new int[2];
                        view.getLocationOnScreen(locations);
                        int[] scales = new int[2];
                        Intent intent = new Intent(activity, GalleryActivity.class);
                        intent.putStringArrayListExtra("urls", list);

                        scales[0] = view.getWidth();
                        scales[1] = view.getHeight();

                        intent.putExtra("scales", scales);
                        intent.putExtra("position", position);
                        intent.putExtra("locations", locations);
                        // A fixed query-string suffix is also passed as an extra.
                        intent.putExtra("suffix", "?imageView/1/w/70/h/70/q/80/format/jpg");
                        activity.startActivity(intent);
                    }

                });
            }
            // The avatar loads last, with default_avator as the fallback.
            ImageHelper.getInstance().display(review.getAvatar(), holder.avatarView, R.drawable.default_avator);
        }
        // This is set on every bind, for placeholder and real rows alike, so tapping the row
        // itself opens the evaluation screen in both cases.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEvaluate();
            }
        });
        return convertView;
    }

}
