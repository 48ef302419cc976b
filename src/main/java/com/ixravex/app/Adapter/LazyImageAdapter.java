/*
 * A base list adapter that gives subclasses a helper to fetch an image by URL through ImageHelper
 * and set it as an ImageView's background. The view is hidden when the URL is blank and shown once
 * a bitmap arrives.
 */
package com.ixravex.app.Adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.util.StringUtils;

public abstract class LazyImageAdapter extends BaseAdapter {

	public void loadImage(final ImageView imageView, String url) {
		if (StringUtils.isBlank(url)) {
			imageView.setVisibility(View.GONE);
		} else {
			ImageHelper.getInstance().load(url, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
				
				@SuppressWarnings("deprecation")
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// A Volley response can carry a null bitmap, as in an immediate callback
					// before loading ends, so only a real bitmap changes the view. Errors leave it
					// unchanged.
					if (response.getBitmap() != null) {
						BitmapDrawable drawable = new BitmapDrawable(response.getBitmap());
						drawable.setBounds(0, 0, imageView.getWidth(), imageView.getHeight());
						imageView.setBackgroundDrawable(drawable);
						imageView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
