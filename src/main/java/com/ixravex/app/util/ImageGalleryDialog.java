/*
 * Opens a full-screen image viewer that zooms out from a tapped thumbnail. A copy of the thumbnail
 * is placed where the original sat and animated to the centre; it is then hidden and a swipeable
 * pager of all the URLs takes over at the tapped index. A counter shows the 1-based position, and
 * a tap on the pager or on any page image closes the dialog. GalleryAdapter builds one zoomable
 * page per URL and hands the pager the current page's image view.
 */
package com.ixravex.app.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixravex.app.Adapter.GalleryPagerAdapter;
import com.ixravex.app.Adapter.GalleryViewPager;
import com.ixravex.app.R;
import com.ixravex.app.View.UrlTouchImageView;
import com.ixravex.app.image.ImageHelper;

import java.util.ArrayList;

public class ImageGalleryDialog {
	/**
	 * position holds the thumbnail's on-screen x and y, and size its width and height, each as a
	 * two-element array; index must be a valid index into urls. This overload passes an empty
	 * second suffix.
	 */
	public static void showImageGallery(final Context context, final ArrayList<String> urls
			, final int index, final int[] position, final int[] size, final String suffix) {
		showImageGallery(context, urls, index, position, size, suffix, "");
	}
	
	public static void showImageGallery(final Context context, final ArrayList<String> urls
			, final int index, final int[] position, final int[] size, final String suffix
			, final String suffix2) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int screenW = dm.widthPixels;
		final int screenH = dm.heightPixels;

		// Uses a fixed 25 dp status bar height, subtracted from the y values so screen coordinates
		// line up with the dialog content.
		final int statusBarHeight = AppUtils.dpToPx(context, 25f);

		View view = LayoutInflater.from(context).inflate(R.layout.imagegallery_layout, null);
		final GalleryViewPager pager = (GalleryViewPager) view.findViewById(R.id.pager);

		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

		final ImageView hintImage = (ImageView) view.findViewById(R.id.hintImg);
		String url = urls.get(index);
		// The first suffix is appended to the URL for the placeholder image.
		ImageHelper.getInstance().display(url + suffix, hintImage);
		hintImage.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));

		com.nineoldandroids.view.ViewHelper.setX(hintImage, position[0]);
		com.nineoldandroids.view.ViewHelper.setY(hintImage, position[1] - statusBarHeight);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		lp.x = 0;
		lp.y = 0;
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		// Centre for the placeholder. On a 1080 x 1920 screen, a 300 x 300 thumbnail gives x = 390
		// and y = 810 minus the status bar height.
		int x = (screenW - size[0]) / 2;
		int y = (screenH - size[1]) / 2 - statusBarHeight;

		// move the thumbnail to the centre, then replace it with the pager
		com.nineoldandroids.view.ViewPropertyAnimator.animate(hintImage).x((float) x).y(y).setDuration(200L)
				.setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

					}

					@Override
					public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
						hintImage.setAnimation(null);
						hintImage.setVisibility(View.GONE);

						// The adapter is set only after the 200 ms move ends, so page images start
						// loading then; until that point the pager has no pages.
						GalleryAdapter adapter = new GalleryAdapter(context, urls, suffix, suffix2);
						pager.setAdapter(adapter);
						pager.setCurrentItem(index);
					}

					@Override
					public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

					}

					@Override
					public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

					}
				});

		// Keeps up to three pages on each side of the current one alive.
		pager.setOffscreenPageLimit(3);
		final TextView textView = (TextView) view.findViewById(R.id.savepic);
		textView.setText(String.format("%d / %d", index + 1, urls.size()));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				textView.setText(String.format("%d / %d", i + 1, urls.size()));
			}

			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

		});

		// Page images forward their clicks to the pager through performClick, so a tap on a page
		// image also closes the dialog here.
		pager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}
	
	/**
	 * Each page is a UrlTouchImageView, and the two suffixes are passed unchanged to its setUrl.
	 */
	public static class GalleryAdapter extends GalleryPagerAdapter {
		private String suffix;
		private String suffix2;
		
		public GalleryAdapter(Context context, ArrayList<String> items, String suffix, String suffix2) {
			super(context, items);
			
			this.suffix = suffix;
			this.suffix2 = suffix2;
		}
		
		@Override
	    public Object instantiateItem(final ViewGroup container, int position) {
			UrlTouchImageView pageView = new UrlTouchImageView(context);
			pageView.setUrl(items.get(position), suffix, suffix2);
			
			pageView.getImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					container.performClick();
				}
			});
			
			pageView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT
					));
			container.addView(pageView, 0);
			
			return pageView;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			
			((GalleryViewPager)container).imageView =
					((UrlTouchImageView)object).getImageView();
		}
	}
}
