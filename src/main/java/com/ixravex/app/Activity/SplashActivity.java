/*
 * Shows a full-screen splash image chosen by distribution channel, notifies StatApi of the launch,
 * and after 1400 ms opens MainFrameActivity and finishes itself. The delayed start is posted on
 * mHandler, and onDestroy clears it, so a splash closed early does not still open the main screen.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.ixravex.app.R;
import com.ixravex.app.stat.StatApi;

public class SplashActivity extends BaseActivity {

	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set, so it runs ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent t = new Intent();
				t.setClass(getApplicationContext(), MainFrameActivity.class);
				startActivity(t);
				// Finishing takes the splash off the back stack, so Back from the main screen
				// doesn't return here.
				finish();
			}
		}, 1400);
		StatApi.onLaunch(getApplicationContext());
		setSplashImage();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	// picks a channel-specific splash image
	private void setSplashImage() {
	    ImageView img =(ImageView)findViewById(R.id.nothing); 
		// Only the channel ids listed below have their own drawable; any other id keeps the
		// default nothing image.
		String channel = StatApi.getStatInfo(null).getChannelId();
		int id = R.drawable.nothing;
		if(channel.equals("2011"))
		    id = R.drawable.apploading_2011;
		else if(channel.equals("2017"))
		    id = R.drawable.apploading_2017;
		else if(channel.equals("2018"))
		    id = R.drawable.apploading_2018;
		else if(channel.equals("2021"))
		    id = R.drawable.apploading_2021;
		else if(channel.equals("2025"))
		    id = R.drawable.apploading_2025;
		else if(channel.equals("2029"))
		    id = R.drawable.apploading_2029;
		else if(channel.equals("2031"))
		    id = R.drawable.apploading_2031;
		else if(channel.equals("2032"))
		    id = R.drawable.apploading_2032;
		else if(channel.equals("2040"))
		    id = R.drawable.apploading_2040;
		else if(channel.equals("2043"))
		    id = R.drawable.apploading_2043;
		else if(channel.equals("2045"))
		    id = R.drawable.apploading_2045;
		else if(channel.equals("2071"))
		    id = R.drawable.apploading_2071;
		else if(channel.equals("2079"))
		    id = R.drawable.apploading_2079;
		else if(channel.equals("2092"))
		    id = R.drawable.apploading_2092;
		else if(channel.equals("2126"))
            id = R.drawable.apploading_2126;
		
		img.setBackgroundResource(id);
	}
}
