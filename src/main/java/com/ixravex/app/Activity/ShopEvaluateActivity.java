/*
 * Shows a product's reviews on two tabs, all reviews and reviews with pictures, each a
 * ShopEvaluateFragment created with type 0 or 1. goodsId and cityId come from intent extras,
 * replaced by a URL-encoded JSON "intent" query parameter when the launching URI has one. The
 * fragments report their counts through onCommentsNumChange, which passes them to updateHandler to
 * rewrite the tab titles.
 */
package com.ixravex.app.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.analytics.agent.Analytics;
import com.ixravex.app.Fragment.ShopEvaluateFragment;
import com.ixravex.app.R;
import com.ixravex.app.View.MyTabPageIndicator;
import com.ixravex.app.View.MyViewpager;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShopEvaluateActivity extends BaseFragmentActivity implements ShopEvaluateFragment.OnCommentsNumChangeListener{


	MyTabPageIndicator tabIndicator;
	private int goodsId;
	private int cityId;
	EvaluatePagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> tabTitles = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caketips_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	});
        goodsId = getIntent().getIntExtra("goodsId", 0);
        cityId = getIntent().getIntExtra("cityId", 0);
		Uri uri = getIntent().getData();
		if (uri != null) {
			String data = uri.getQueryParameter("intent");
			// Any failure while decoding or parsing is caught, and the ids from the extras remain.
			// A parsed object that lacks a key sets that id to 0.
			try {
				data = URLDecoder.decode(data, "utf-8");
				JSONObject json = new JSONObject(data);
				goodsId =  json.optInt("goodsId");
				cityId = json.optInt("cityId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		tabIndicator = (MyTabPageIndicator) findViewById(R.id.indicator);
		MyViewpager pager = (MyViewpager) findViewById(R.id.pager);
		// tabTitles and fragments are filled in the same order, so index 0 and index 1 match in
		// getItem and getPageTitle.
		tabTitles.add("全部");
		tabTitles.add("有图");
		fragments.add(ShopEvaluateFragment.newInstance(0, goodsId, cityId));
		fragments.add(ShopEvaluateFragment.newInstance(1, goodsId, cityId));
        pagerAdapter = new EvaluatePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(pager);
        Analytics.setActivityTracking(false);
    } 

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
    public class EvaluatePagerAdapter extends FragmentPagerAdapter{


		public EvaluatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}
}


	@Override
	public void onCommentsNumChange(int caketipsNum,int photoNum) {
		// The two counts travel in arg1 and arg2 and are applied in handleMessage rather than
		// directly here.
		Message msg = updateHandler.obtainMessage();
		msg.arg1 = caketipsNum;
		msg.arg2 = photoNum;
		updateHandler.sendMessage(msg);
	}
	// updates the tab titles with the comment counts on the main thread
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int caketipsNum = msg.arg1 ;
			int photoNum = msg.arg2  ;
			// A positive count is appended to the base title, so 12 gives "全部12"; zero or less
			// keeps the bare title.
			tabTitles.set(0, caketipsNum > 0 ? "全部"+caketipsNum : "全部");
			tabTitles.set(1, photoNum > 0 ? "有图"+photoNum : "有图");
			// Both the indicator and the adapter are notified so the new titles are redrawn.
			if(tabIndicator != null){
				tabIndicator.notifyDataSetChanged();
				pagerAdapter.notifyDataSetChanged();
			}
		}
	};
}
