/*
 * Builds a city-picking view that locates the device once with the Baidu location client, sends
 * the coordinates to StoreApi.reportLocation and shows the returned city name. A radar animation
 * plays until a result or a failure arrives. The report callback fills selectedCity, which the
 * click handler shares. Tapping the view returns that city to the calling activity as the "city"
 * extra with RESULT_OK and finishes the activity, saving the city first when saveEnable is set.
 * getView hands the inflated view to the caller to place on screen.
 */
package com.ixravex.app.View;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixravex.app.R;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppPreferences;

public class LocationView {

    LocationClient mLocClient;
    private View v;
    private ImageView radar;
    private LinearLayout radarLayout;
    private TextView cityName;
    private AnimationDrawable anim;
    /**
     * Stays null until the report callback delivers a city, so the click handler checks it before
     * use.
     */
    Wish selectedCity = null;


    /**
     * 选择城市
     *
     * @param activity       当前界面activity
     * @param saveEnable     选择好城市后是否将回调的city存进缓存
     */
    public LocationView(final Activity activity, final boolean finishEnable,
                        final boolean saveEnable, int selectCityMode) {

        v = activity.getLayoutInflater().inflate(R.layout.location_layout, null);

        radar = (ImageView) v.findViewById(R.id.radar);
        radarLayout =  (LinearLayout) v.findViewById(R.id.radar_layout);
        cityName = (TextView) v.findViewById(R.id.city_name);

        radarLayout.setVisibility(View.VISIBLE);

        // This cast needs the radar image's drawable to be an AnimationDrawable; starting it plays
        // the searching animation until a result hides the radar.
        anim = (AnimationDrawable) radar.getDrawable();
        anim.start();

        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A city is accepted only when its cityId is non-zero and its name
                // is non-empty. Until then a tap only shows a toast.
                if (selectedCity == null || selectedCity.getCityId() == 0
                        || TextUtils.isEmpty(selectedCity.getName())) {

                    Toast.makeText(activity, "还没定位到呢，请稍候^_^", Toast.LENGTH_SHORT).show();
                } else {
                    // The city is written to the preferences only when saveEnable is true, and
                    // before the result is returned.
                    if (saveEnable) {
                        AppPreferences.saveCity(activity, selectedCity);
                    }
                    Intent data = new Intent();
                    data.putExtra("city", selectedCity);
                    activity.setResult(activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        });
        mLocClient = new LocationClient(activity);
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location replaces the radar with the failure text and never reaches the
                // server.
                if (location == null) {
                    radar.setVisibility(View.GONE);
                    cityName.setText("定位失败!");
                } else {
                    // The coordinates are in the bd09ll system that setLocationOptions requests.
                    StoreApi.reportLocation(location.getLatitude(), location.getLongitude(), new Callback<Wish>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int completed, Wish data) {
                            // UI updates are skipped once the activity is finishing, and any
                            // exception while updating is swallowed.
                            if (activity != null && !activity.isFinishing()) {
                                try {
                                    selectedCity = data;
                                    radar.setVisibility(View.GONE);
                                    cityName.setText(selectedCity.getName());
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onComplete(ApiException exception) {
                            if (activity != null && !activity.isFinishing()) {
                                try {
                                    // onComplete also replaces the radar with the failure text.
                                    radar.setVisibility(View.GONE);
                                    cityName.setText("定位失败!");
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
                // Stops the client after the first delivered result, so one location is used even
                // though the scan span asks for one every second.
                mLocClient.stop();
            }
        });

        if (mLocClient != null) {
            setLocationOptions();
            mLocClient.start();
            Log.e("LocaltionView", "start");
        }
    }

    /**
     * Builds the client options; the constructor calls it before start.
     */
    private void setLocationOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式为高精度
        option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
        option.setScanSpan(1000); //设置发起定位请求的间隔
        option.setIsNeedAddress(true); //设置是否需要地址信息
        option.setOpenGps(true); //设置是否使用gps
        option.setLocationNotify(true); //设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true); //设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true); //设置是否需要POI结果
        option.setIgnoreKillProcess(false); //设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false); //设置是否收集CRASH信息
        option.setEnableSimulateGps(false); //设置是否需要过滤gps仿真结果
        mLocClient.setLocOption(option);
    }

    /**
     * Returns the view inflated in the constructor; the caller must add it to a layout.
     */
    public View getView() {
        return v;
    }
}
