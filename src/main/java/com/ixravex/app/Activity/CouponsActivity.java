/*
 * Shows the user's coupons in three pager tabs and lets them redeem a code. onCreate first fills
 * the pager with three loading placeholders. A logged-in user gets the real CouponFragment tabs at
 * once; otherwise the login screen opens, and onActivityResult builds the tabs on success or
 * closes this screen. The exchange button opens a code dialog, and a successful redemption passes
 * the returned list to the first tab. An "r" query parameter on the launching intent's data URI is
 * kept in the static redirectUrl.
 */
package com.ixravex.app.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.analytics.agent.Analytics;
import com.viewpagerindicator.TabPageIndicator;
import com.ixravex.app.Fragment.CouponFragment;
import com.ixravex.app.Fragment.EmptyLoadingFragment;
import com.ixravex.app.R;
import com.ixravex.app.model.SkuList;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

public class CouponsActivity extends BaseFragmentActivity {
    String tag = "CouponsActivity";

    ViewPager viewPager;
    TabPageIndicator tabIndicator;
    /**
     * Positions used only to choose analytics events in getItem; the third tab is matched by the
     * literal 2.
     */
    private final int usedTabIndex = 1;
    private final int unusedTabIndex = 0;
    /**
     * Titles by pager position; it needs as many entries as fragments, or getPageTitle goes out of
     * range.
     */
    private String[] tabTitles = new String[]{"未使用", "已使用", "已过期"};
    /**
     * Pages backing the adapter: three placeholders at first, swapped for a new list by setupTabs.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * First tab once setupTabs has run; while null, exchange results and refreshes skip it.
     */
    private CouponFragment couponListFragment;

    /**
     * Static, so it outlives this screen; it is set only when the launching intent carries data
     * and otherwise keeps its last value.
     */
    public static String redirectUrl = "";

    /**
     * Sends the code to StoreApi. onStart shows a loading text, onComplete treats the exception as
     * failure and shows its message, and onProgress takes the result. An empty result shows an
     * error and leaves the dialog open for another try.
     */
    public void exchangeCoupon(String code, final Dialog dialog) {
        StoreApi.applyCoupon(code, "0", "0", new Callback<SkuList>() {
            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }

            @Override
            public void onProgress(int progress, SkuList data) {
                dismissLoading();
                if (data == null || data.getSkus() == null || data.getSkus().size() == 0) {
                    showToast("未知错误!");
                    return;
                }
                // The returned list replaces the first tab's coupons, then the dialog closes.
                if (couponListFragment != null) {
                    couponListFragment.setCoupons(data.getSkus());
                }
                dialog.cancel();
                showToast("恭喜您，兑换优惠券成功！下单时直接点击优惠券使用即可！");
            }

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }
        });
    }
    /**
     * Replaces the placeholder list with three real tabs and installs a fresh adapter; the
     * indicator is rebound so it reads the new adapter.
     */
    public void setupTabs() {
        this.fragments = new ArrayList<Fragment>();
        couponListFragment = CouponFragment.newInstance(0);
        this.fragments.add(couponListFragment);
        this.fragments.add(CouponFragment.newInstance(1));
        this.fragments.add(CouponFragment.newInstance(2));
        this.viewPager.setAdapter(new CouponsPagerAdapter(getSupportFragmentManager()));
        this.tabIndicator.setViewPager(this.viewPager);
    }


    /**
     * Builds a full-screen translucent dialog with a half-dimmed background around the code input.
     * A blank code shows a message and keeps the dialog open.
     */
    public void showExchangeDialog() {
        View m1ContentView = getLayoutInflater().inflate(R.layout.input_coupon_et, null);
        final EditText input = (EditText) m1ContentView.findViewById(R.id.input);
        input.requestFocus();
        Button ok = (Button) m1ContentView.findViewById(R.id.ok);
        final Dialog exchangeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        WindowManager.LayoutParams lp = exchangeDialog.getWindow().getAttributes();
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT; // 设置高度
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f; // 设置阴影
        exchangeDialog.getWindow().setAttributes(lp);
        exchangeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        exchangeDialog.setContentView(m1ContentView);
        exchangeDialog.setCanceledOnTouchOutside(true);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = input.getText().toString();
                if (StringUtils.isBlank(value)) {
                    Toast.makeText(getApplication(), "兑换码为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                exchangeCoupon(value, exchangeDialog);
            }
        });
        exchangeDialog.show();
        // The keyboard request is posted 500 ms after show(), so the dialog's window is up and the
        // input has focus when it runs.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(input, 0);
            }

        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the login screen: success builds the real tabs, and any other result closes
        // the coupon screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                this.setupTabs();
            } else {
                this.finish();
            }
        }
        // Request 0 with RESULT_OK calls the first tab's onResume directly.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (couponListFragment != null) {
                couponListFragment.onResume();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_point_layout);

        Uri uri = this.getIntent().getData();
        if (uri != null) {
            redirectUrl = uri.getQueryParameter("r");
        }
        Analytics.setActivityTracking(false);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The placeholders keep the pager and indicator populated while login is pending.
        fragments.add(new EmptyLoadingFragment());
        fragments.add(new EmptyLoadingFragment());
        fragments.add(new EmptyLoadingFragment());
        this.viewPager.setAdapter(new CouponsPagerAdapter(getSupportFragmentManager()));
        this.tabIndicator.setViewPager(this.viewPager);

        if (!MyApplication.getInstance().isLoggedIn()) {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(CouponsActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 1);
            // The login-result path builds the tabs; the listeners below are attached either way.
        } else {
            this.setupTabs();
        }
        findViewById(R.id.exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExchangeDialog();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class CouponsPagerAdapter extends FragmentPagerAdapter {

        public CouponsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that page id,
            // so each event is logged when a page's fragment is first created, not on every swipe.
            if (position == unusedTabIndex) {
                Analytics.onEvent(MyApplication.getInstance().getApplicationContext(), "coupon_unused");
            } else if (position == usedTabIndex) {
                Analytics.onEvent(MyApplication.getInstance().getApplicationContext(), "coupon_used");
            } else if (position == 2) {
                Analytics.onEvent(MyApplication.getInstance().getApplicationContext(), "coupon_overdue");
            }
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The pager tags each page's fragment by this id; the login placeholders and the real
            // tabs need different ids, or the pager finds and keeps the placeholders.
            return fragments.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            // Follows the current list, which has three pages both before and after setupTabs.
            return fragments.size();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported explicitly here, since onCreate called
        // setActivityTracking(false).
        Analytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
