/*
 * A thread whose run starts the Baidu location client; the constructor sets the client's options
 * and registers the listener first. Callers construct it, call setCallback, then start the thread.
 * The first fix stops the client and sends its latitude and longitude to StoreApi.reportLocation.
 * The Wish received there goes to onSuccess, while a null fix or a completed request goes to
 * onFailure. Results are dropped once the activity is finishing.
 */
package com.ixravex.app.util;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;

public class LocationFetcher extends Thread{
	LocationClient locationClient;
	Activity activity;
	private LocationCallback listener;
	public LocationFetcher(Activity activity){
		this.activity = activity;
		locationClient = new LocationClient(this.activity);
		startLocating();
	}
	private void startLocating(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式
		option.setCoorType("bd09ll");//定位结果的坐标类型
		// Requests a fix every 1000 ms until the listener stops the client on the first result.
		option.setScanSpan(1000);//发起定位请求的间隔，单位ms
		option.setIsNeedAddress(true);//需要地址信息
		option.setOpenGps(true);//使用gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);//需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(activity == null){
					return;
				}
				// 只需要一次定位结果，收到后即停止
				if (locationClient != null) {
					try {
						// Stopping on the first callback turns the repeating scan into a single
						// lookup; exceptions from stop are ignored.
						locationClient.stop();
					} catch (Exception e) {
					}
				}
				if(location == null){
					if(listener != null){
						listener.onFailure();
					}
					return;
				}
				StoreApi.reportLocation(location.getLatitude(), location.getLongitude(), new Callback<Wish>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(int progress, Wish data) {
						// Checking isFinishing stops results from reaching a listener tied to a
						// closing screen.
						if(activity == null || activity.isFinishing()){
							return;
						}
						if(listener != null){
							listener.onSuccess(data);
						}
					}

					@Override
					public void onComplete(ApiException error) {
						if(activity == null || activity.isFinishing()){
							return;
						}
						if(listener != null){
							listener.onFailure();
						}
					}
				});
			}
		});
	}
	public void setCallback(LocationCallback listener){
		// A null argument is ignored, so a callback, once set, cannot be cleared this way.
		if(listener != null){
			this.listener = listener;
		}
	}
	@Override
	public void run() {
		super.run();
		// Starting the client is the only work this thread does; results arrive through the
		// registered listener.
		locationClient.start();
	}
	public interface LocationCallback {
		public void onSuccess(Wish city);

		public void onFailure();
	}
}
