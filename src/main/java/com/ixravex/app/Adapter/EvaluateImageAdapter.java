/*
 * Feeds a grid or list with one image cell per URL, each loading the URL with "-m2" appended and
 * using default_img as the fallback drawable.
 */
package com.ixravex.app.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixravex.app.R;
import com.ixravex.app.image.ImageHelper;

import java.util.ArrayList;

public class EvaluateImageAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> urls;

    public EvaluateImageAdapter(Activity activity, ArrayList<String> urls) {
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
        // Each call inflates a fresh cell and ignores convertView, so no view is recycled. The
        // list passed in is used directly.
        convertView = activity.getLayoutInflater().inflate(R.layout.evaluate_image_layout, null);
        ImageView iv = (ImageView) convertView.findViewById(R.id.image);
        ImageHelper.getInstance().display(urls.get(position) + "-m2", iv, R.drawable.default_img);

        return convertView;
    }
}
