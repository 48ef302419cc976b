/*
 * Shows images full screen in a swipeable pager, driven by Intent extras. The extras give the URL
 * list, the start index, a suffix appended to each URL and a two-element size array. A preview
 * image is loaded and sized from that data and then hidden. A ViewPager backed by
 * ImageGalleryDialog.GalleryAdapter shows the images, and a label tracks the selected page as
 * "current / total". Page start and end are reported to Analytics on resume and pause.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.ImageGalleryDialog;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity {
    String pageName = "GalleryActivity";

    ArrayList<String> urls;
    int position;
    int[] locations;
    int[] scales;
    String suffix;
    String watermark;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        Intent intent = getIntent();
        // The code below needs a non-null urls list and a valid start index, and scales must hold
        // at least two ints (width, then height); otherwise it throws.
        urls = intent.getStringArrayListExtra("urls");
        position = intent.getIntExtra("position", 0);
        locations = intent.getIntArrayExtra("locations");
        scales = intent.getIntArrayExtra("scales");
        suffix = intent.getStringExtra("suffix");
        watermark = intent.getStringExtra("watermark");
        int width = getResources().getDisplayMetrics().widthPixels;
        int height =  getResources().getDisplayMetrics().heightPixels;
        AppUtils.dpToPx(this.getApplicationContext(), 25.0F);
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        ImageView hintImage = (ImageView) findViewById(R.id.hintImg);
        // The preview URL is the entry at the start index with the suffix appended, e.g. "a.jpg"
        // with suffix "_s" gives "a.jpg_s".
        ImageHelper.getInstance().display(urls.get(position)+suffix, hintImage);
        hintImage.setLayoutParams(new FrameLayout.LayoutParams(scales[0], scales[1]));
        if(StringUtils.isNotBlank(watermark)) {
        }

        // Keeps up to three pages alive on each side of the current one, so short swipes reuse
        // already built pages.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new ImageGalleryDialog.GalleryAdapter(this, urls, suffix, ""));
        pager.setCurrentItem(position);
        hintImage.setVisibility(View.GONE);
        final TextView pageCounter = (TextView)findViewById(R.id.savepic);
        // The counter is one-based: start index 0 with 5 URLs shows "1 / 5".
        pageCounter.setText(String.format("%d / %d", position + 1, urls.size()));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // This parameter shadows the field, so the field keeps the start index while only
                // the label follows swipes.
                pageCounter.setText(String.format("%d / %d", position + 1, urls.size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(pageName);

    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(pageName);

    }
}
