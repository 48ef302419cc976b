/*
 * Lists Item objects as rows of the brand_item layout, putting each item's code in the name view
 * and its price, formatted as a score, in the score view. A null list is replaced by an empty one,
 * so the count is zero.
 */
package com.ixravex.app.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.model.Item;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BrandAdapter extends BaseAdapter{
	
	ArrayList<Item> brands;
	Activity activity;
	
	public BrandAdapter(ArrayList<Item> result, Activity activity) {
		brands = result;
		if(brands == null) {
			brands = new ArrayList<Item>();
		}
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Exactly 10.0 prints as "10". Any other value gets one decimal in the default locale with no
	 * forced leading zero, so 8.56 gives "8.6" and 0.5 gives ".5".
	 */
	public static String formatScore(double score) {
    	if(score == 10.0) {
    		return "10";
    	}
    	DecimalFormat format = new DecimalFormat("#.0");
    	return format.format(score);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = activity.getLayoutInflater().inflate(R.layout.brand_item, null);
		Item b = brands.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView score = (TextView) convertView.findViewById(R.id.score);
		name.setText(b.getCode());
		score.setText(formatScore(b.getPrice()));
		return convertView;
	}

}
