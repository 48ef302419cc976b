/*
 * RecyclerView adapter for recommended products, each shown as a square image of a given size with
 * an optional overlay image, a name and a price. The adapter itself is the click listener of every
 * row. Each row carries its Product2 as the item layout's tag, and a tap passes that product to
 * the listener set through setOnRecommendClickListener, if there is one. The RecyclerView
 * callbacks forward to public creation and binding methods.
 */
package com.ixravex.app.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixravex.app.R;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.Product2;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class RecommendAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    ArrayList<Product2> items;
    /**
     * Side length in pixels, applied to both the width and height of each image frame.
     */
    int imageSize;
    private Activity activity;
    private OnRecommendClickListener listener;
    public interface OnRecommendClickListener {
        public void onItemClick(View v, Product2 item);
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView maskView;
        TextView nameView;
        FrameLayout cakeImageLayout;
        TextView priceView;
        LinearLayout itemLayout;

        public RecommendViewHolder(View itemView) {
            super(itemView);
        }
    }


    public RecommendAdapter(ArrayList<Product2> items, int imageSize, Activity a) {
        this.items = items;
        this.imageSize = imageSize;
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped when no listener is set. The tag read here is the one bindItem stored.
        if(listener != null) {
            listener.onItemClick(v, (Product2)v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Whole prices print without decimals, e.g. 25.0 gives "25". Other prices are rounded to two
     * decimals with US symbols and parsed back, so 25.456 gives "25.46" and 25.5 gives "25.5".
     */
    public String formatPrice(double price) {
        int basePrice = (int) price;
        if (basePrice == price) {
            return "" + basePrice;
        }
        DecimalFormat format0 = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
        DecimalFormat format1 = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.US));
        Double f1 = Double.valueOf(format0.format(price));
        Double f2 = Double.valueOf(format1.format(price));
        if (f1 == f2) {
            return "" + f2;
        }
        return "" + f1;
    }

    /**
     * A blank URL hides the overlay, so a recycled row does not keep showing an old image.
     */
    public void loadImage(ImageView image, String url) {
        if(StringUtils.isBlank(url)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            ImageHelper.getInstance().display(url, image);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecommendViewHolder)holder, position);
    }

    public void setOnRecommendClickListener(OnRecommendClickListener l) {
        listener = l;
    }

    public void bindItem(RecommendAdapter.RecommendViewHolder holder, int position) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        // Only the last item gets a 10 dp right margin. Every other item's margin is reset to 0.
        lp.rightMargin = AppUtils.dpToPx(activity.getApplicationContext(), position == items.size() - 1 ? 10 : 0);
        final Product2 product = items.get(position);
        ImageHelper.getInstance().display(product.getDescription(), holder.image, R.drawable.default_img);

        loadImage(holder.maskView, product.getPhoto());

        holder.nameView.setText(product.getName());
        // A sale price of 0 shows the subtitle text instead of a yuan-prefixed price.
        holder.priceView.setText(product.getSalePrice() == 0 ? product.getSubtitle() : "￥" + formatPrice(product.getSalePrice()));
        holder.itemLayout.setTag(items.get(position));
    }

    public RecommendAdapter.RecommendViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row layout params suited to
        // the RecyclerView.
        View impressionView = LayoutInflater.from(activity).inflate(R.layout.shop_item_detail_recomment_item, parent, false);
       RecommendAdapter.RecommendViewHolder vh = new RecommendAdapter.RecommendViewHolder(impressionView);
        vh.image = (ImageView) impressionView.findViewById(R.id.img);
        vh.maskView = (ImageView) impressionView.findViewById(R.id.imgMask);
        vh.nameView = (TextView) impressionView.findViewById(R.id.name);
        vh.cakeImageLayout = (FrameLayout) impressionView.findViewById(R.id.cakeImgLayout);
        // The image frame's parent must be a LinearLayout for this cast. Its size is fixed once
        // per created holder.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.cakeImageLayout.getLayoutParams();
        params.height = imageSize;
        params.width = imageSize;
        vh.priceView = (TextView) impressionView.findViewById(R.id.price);
        vh.itemLayout = (LinearLayout) impressionView.findViewById(R.id.itemLayout);
        // The click handler is attached once per holder, while the tag it reads is refreshed on
        // every bind.
        vh.itemLayout.setOnClickListener(this);
        return vh;
    }


}
