/*
 * Hosts four tab fragments in one container and switches between them by showing one fragment and
 * hiding the rest. Tab 2 is open only to a logged-in user. onCreate adds all four fragments, opens
 * the tab named by the "position" extra, and asks for location, phone and storage permissions. It
 * also registers a receiver that moves to tab 2 or tab 0 when login state changes. Once
 * permissions are granted, a location lookup either saves the located city when none is chosen yet
 * or asks the user whether to switch to it.
 */
package com.ixravex.app.Activity;

import android.os.Build;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.analytics.agent.Analytics;
import com.ixravex.app.Fragment.CakeFragment;
import com.ixravex.app.Fragment.CenterFragment;
import com.ixravex.app.Fragment.FlowerFragment;
import com.ixravex.app.Fragment.GiftFragment;
import com.ixravex.app.R;
import com.ixravex.app.model.Wish;
import com.ixravex.app.stat.StatApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.LocationFetcher;
import com.ixravex.app.util.StringUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class MainFrameActivity extends BaseFragmentActivity {
    /**
     * The four tab fragments are created once in onCreate and stay attached. switchTab only
     * toggles their visibility, so each keeps its state across tab changes.
     */
    CakeFragment cakeFragment;
    GiftFragment giftFragment;
    CenterFragment mineFragment;
    FlowerFragment flowerFragment;

    /**
     * City loaded from preferences in onCreate. In locateCity it decides whether a located city is
     * saved silently or offered in a dialog, and showCityChangeDialog reads its name.
     */
    Wish selectedCity;
    /**
     * On each broadcast the current login state picks the tab: logged in goes to tab 2 and
     * refreshes the user info there, logged out goes back to tab 0.
     */
    BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (isLoggedIn()) {
                switchTab(2);
                if (mineFragment != null) {
                    mineFragment.refreshUserInfo();
                }
            } else {
                switchTab(0);
            }
        }
    };
    private FragmentManager fm;
    /**
     * Time of the last back press that showed the exit toast. It stays 0 until then, so the first
     * press never finishes the activity.
     */
    private long mExitTime;
    /**
     * A new transaction is begun for every switch, because a committed transaction cannot be
     * committed again.
     */
    private FragmentTransaction ft;

    /**
     * Marks tab n's icon red and the others grey, logs the index to analytics, then shows its
     * fragment. Tab 2 needs login: without it the login screen is started with request code 0 and
     * nothing else changes, so the previous tab stays visible.
     */
    private void switchTab(int n) {
        if (n == 2) {
            if (!AppPreferences.isLoggedIn(getApplicationContext())) {
                Intent it = new Intent();
                it.setClass(this, LoginActivity.class);
                startActivityForResult(it, 0);
                return;
            }
        }

        ImageView oneIcon = (ImageView) findViewById(R.id.oneIcon);
        ImageView twoIcon = (ImageView) findViewById(R.id.twoIcon);
        ImageView threeIcon = (ImageView) findViewById(R.id.threeIcon);
        ImageView fourIcon = (ImageView) findViewById(R.id.fourIcon);
        oneIcon.setBackgroundResource(n == 0 ? R.drawable.icon_cake_red : R.drawable.icon_cake_grey);
        twoIcon.setBackgroundResource(n == 1 ? R.drawable.icon_gift_red : R.drawable.icon_gift_grey);
        threeIcon.setBackgroundResource(n == 2 ? R.drawable.icon_mine_red : R.drawable.icon_mine_grey);
        fourIcon.setBackgroundResource(n == 3 ? R.drawable.icon_flower_red : R.drawable.icon_flower_gery);
        Analytics.onEventWithLabel(getApplicationContext(), "MainFrame", "" + n);

        // Each branch passes exactly one fragment to ft.show and the other three to ft.hide, then
        // commits. Any index other than 0, 1 or 2 falls into the last branch, so an unknown
        // "position" extra ends up on tab 3.
        ft = fm.beginTransaction();
        if (n == 0) {
            ft.show(cakeFragment);
            ft.hide(giftFragment);
            ft.hide(mineFragment);
            ft.hide(flowerFragment);
            // commitAllowingStateLoss lets the switch go through even after the activity's state
            // has been saved, for example when the broadcast receiver calls this. The change may
            // then be lost on restore.
            ft.commitAllowingStateLoss();
        } else if (n == 1) {
            ft.show(giftFragment);
            ft.hide(cakeFragment);
            ft.hide(mineFragment);
            ft.hide(flowerFragment);
            ft.commitAllowingStateLoss();
        } else if (n == 2) {
            ft.hide(flowerFragment);
            ft.show(mineFragment);
            ft.hide(cakeFragment);
            ft.hide(giftFragment);
            ft.commitAllowingStateLoss();
        } else {
            ft.show(flowerFragment);
            ft.hide(cakeFragment);
            ft.hide(mineFragment);
            ft.hide(giftFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The rationale is only shown as a toast. No user choice is awaited before executor.execute() is
     * called.
     */
    private void showPermissionRationale(Context context, List list, final RequestExecutor executor) {

        StringBuilder sb = new StringBuilder("选择城市需要:").append("地理位置权限").append("。\n");
        sb.append("百度定位需要:").append("使用电话权限").append("。\n");
        sb.append("存储您的信息需要:").append("读写文件权限");

        showToast(sb.toString());

        executor.execute();
    }

    /**
     * The message always asks for location permission. It adds a line about phone access only when
     * READ_PHONE_STATE is among the denied permissions. Example: location and phone denied, not
     * permanently, gives the "请" prefix followed by both lines.
     */
    private void showPermissionDenied(List permissions) {
        String deniedPermissions = "授予地理位置权限";
        if (permissions.contains("android.permission.READ_PHONE_STATE")) {
            deniedPermissions = deniedPermissions + "\n百度定位需要：使用电话权限";

        }

        // 权限被永久拒绝时提示用户前往系统设置
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            showToast("请前往系统设置," + deniedPermissions);
        } else {
            showToast("请" + deniedPermissions);
        }
    }

    /**
     * Starts a location lookup with a callback. The result is dropped on failure, when the
     * activity is finishing, or when the city has no non-blank name.
     */
    private void locateCity(List permissions) {
        LocationFetcher fetcher = new LocationFetcher(this);
        fetcher.setCallback(new LocationFetcher.LocationCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Wish city) {
                // The callback can arrive after the user has left, and showing a toast or dialog
                // then would touch a closing activity.
                if (isFinishing()) {
                    return;
                }
                if (city == null || !StringUtils.isNotBlank(city.getName())) {
                    return;
                }
                // With no stored city, or one whose cityId is 0, the located city is saved without
                // asking. Otherwise the user is asked, and only when the city differs.
                if (selectedCity == null || selectedCity.getCityId() == 0) {
                    showToast("自动定位到：" + city.getName());
                    AppPreferences.saveCity(getApplicationContext(), city);
                    if (cakeFragment != null) {
                        cakeFragment.showEmptyImages();
                    }
                } else {
                    // The dialog needs the located cityId to differ from the selected one, and also
                    // needs either no stored ignore code (0) or a code different from the located
                    // cityId. Example: selected 1, located 2, ignore 2 gives no dialog; ignore 3
                    // shows it.
                    int ignore = AppPreferences.getIgnoreChangeCityCode(MyApplication.getInstance().getApplicationContext());
                    if ((ignore == 0 && city.getCityId() != selectedCity.getCityId()) || ignore != city.getCityId()
                            && city.getCityId() != selectedCity.getCityId()) {
                        showCityChangeDialog(city);
                    }
                }
            }
        });
        fetcher.start();
    }

    private void requestPermissions() {
        // All five permissions are requested in one call. The onGranted callback starts locating and
        // the onDenied callback reports the denial.
        AndPermission.with(MainFrameActivity.this).runtime().permission(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(permissions -> {
                    locateCity(permissions);
                }).onDenied(permissions -> {
            showPermissionDenied(permissions);
        }).rationale((context, permissions, executor) -> {
            showPermissionRationale(context, permissions, executor);
        }).start();
    }

    /**
     * This reads selectedCity.getName(), so selectedCity must be non-null. locateCity calls this
     * only from the branch where it is.
     */
    public void showCityChangeDialog(final Wish city) {
        // The "切换" button makes the located city the selected one, both in memory and in
        // preferences. The "忽略" button stores its id as the ignore code that locateCity reads.
        DialogHelper.showTwoButtonDialog(MainFrameActivity.this,
                "当前选择城市是：" + selectedCity.getName() + "，是否切换到自动定位到的城市：" + city.getName(), "切换", new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int which) {
                        // Updating the field as well means a later lookup in this session compares
                        // against the new city and does not prompt for it again.
                        selectedCity = city;
                        AppPreferences.saveCity(getApplicationContext(), city);
                        if (cakeFragment != null) {
                            cakeFragment.showEmptyImages();
                        }
                    }
                }, "忽略",
                new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int which) {
                        // Storing the located cityId suppresses the prompt for this same city on
                        // later launches.
                        AppPreferences.setIgnoreChangeCityCode(getApplicationContext(), city.getCityId());
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: with mExitTime 0, a press at 10000 ms shows
        // the toast and sets mExitTime to 10000. A press at 11500 gives a difference of 1500,
        // which is not over 2000, so finish runs; a press at 12500 would show the toast again
        // instead. StatApi.onExited is reported on each toast press, not on the finishing one.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            StatApi.onExited(getApplicationContext());
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        selectedCity = AppPreferences.loadCity(getApplicationContext());

        FrameLayout oneTab = (FrameLayout) findViewById(R.id.oneTab);
        FrameLayout twoTab = (FrameLayout) findViewById(R.id.twoTab);
        FrameLayout threeTab = (FrameLayout) findViewById(R.id.threeTab);
        FrameLayout fourTab = (FrameLayout) findViewById(R.id.fourTab);

        oneTab.setOnClickListener(new TabClickListener(0));
        twoTab.setOnClickListener(new TabClickListener(1));
        threeTab.setOnClickListener(new TabClickListener(2));
        fourTab.setOnClickListener(new TabClickListener(3));

        cakeFragment = new CakeFragment();
        giftFragment = new GiftFragment();
        mineFragment = new CenterFragment();
        flowerFragment = new FlowerFragment();
        fm = getSupportFragmentManager();
        // On recreation the fragment manager brings back the fragments that were in the container.
        // Removing them first leaves only the four new instances; otherwise old and new copies
        // would stack in the same container.
        ft = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            if (f != null && f.getId() == R.id.container) {
                ft.remove(f);
            }
        }
        ft.add(R.id.container, cakeFragment);
        ft.add(R.id.container, giftFragment);
        ft.add(R.id.container, mineFragment);
        ft.add(R.id.container, flowerFragment);
        ft.commit();
        // The tab comes from the launching intent. A missing "position" means tab 0, and a value
        // of 2 still goes through the login check.
        switchTab(getIntent().getIntExtra("position", 0));
        requestPermissions();
        // From API 33 a receiver for a non-system broadcast must declare whether it is exported.
        // Here it is not, so only this app can deliver to it. Below API 33, senders must hold
        // BROADCAST_PERMISSION instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginStateReceiver, new IntentFilter("com.octinn.giftlog"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginStateReceiver, new IntentFilter("com.octinn.giftlog"), MyApplication.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(loginStateReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so its "position" extra is the one
        // used. Without it, the original launch extra would be read again.
        setIntent(intent);
        switchTab(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Click handler that carries a fixed tab index, 0 to 3, one for each tab frame set up in
     * onCreate.
     */
    class TabClickListener implements View.OnClickListener {

        int i;

        public TabClickListener(int n) {
            this.i = n;
        }

        public void onClick(View v) {
            switchTab(i);
        }
    }
}
