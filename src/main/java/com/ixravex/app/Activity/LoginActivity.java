/*
 * Login screen with two swipeable tabs: account login at index 0 and phone-code login at index 1.
 * Each tab is a fragment held in a list that backs the pager adapter. The tab headers' colors and
 * indicators follow the pager through selectTab, which runs once for the first page and then on
 * every page change. Tapping a header moves the pager to that page. The fromStart and forLog flags
 * are read from the Intent, and page start and end go to Analytics on resume and pause.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.analytics.agent.Analytics;
import com.ixravex.app.Fragment.FastLoginFragment;
import com.ixravex.app.Fragment.LoginFragment;
import com.ixravex.app.R;

import java.util.ArrayList;

public class LoginActivity extends BaseFragmentActivity {
    String pageName = "LoginActivity";
    private TextView tab1Text;
    private TextView tab2Text;
    private ImageView tab1Indicator;
    private ImageView tab2Indicator;
    ViewPager viewPager;
    FastLoginFragment codeFragment;
    LoginFragment accountFragment;
    /**
     * List order sets each tab's index and must match the header order and the adapter's titles:
     * account fragment first, code fragment second.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private boolean fromStart;
    private boolean forLog = false;

    /**
     * Shows the header at the given index in the dark color with its indicator visible, and the
     * other in grey with its indicator gone; index 1, for example, highlights tab2. Each call also
     * sets both headers' click listeners again, replacing the earlier ones.
     */
    private void selectTab(int index) {
        tab1Text.setTextColor(getResources().getColor(
                index == 0 ? R.color.dark : R.color.grey));
        tab2Text.setTextColor(getResources().getColor(
                index == 1 ? R.color.dark : R.color.grey));

        tab1Indicator.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        tab2Indicator.setVisibility(index == 1 ? View.VISIBLE : View.GONE);

        findViewById(R.id.tab1Layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(0);
                    }
                });
        findViewById(R.id.tab2Layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(1);
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this comes ahead of
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_log_frame);
        // Both flags default to false when the launching Intent lacks the extra.
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        forLog = getIntent().getBooleanExtra("forLog", false);

        tab1Text = (TextView) findViewById(R.id.tab1);
        tab2Text = (TextView) findViewById(R.id.tab2);
        tab1Indicator = (ImageView) findViewById(R.id.tab1Indicator);
        tab2Indicator = (ImageView) findViewById(R.id.tab2Indicator);

        findViewById(R.id.homeBack).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        viewPager = (ViewPager) findViewById(R.id.pager);
        codeFragment = new FastLoginFragment();
        accountFragment = new LoginFragment();
        fragments.add(accountFragment);
        fragments.add(codeFragment);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The page listener fires only on a change, not for the page shown at start, so the first
        // tab is styled here explicitly.
        selectTab(0);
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

    class TabPagerAdapter extends FragmentPagerAdapter {
        String[] titles = {"账号登录", "手机验证码登录"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance from the list rather than creating one;
            // FragmentPagerAdapter asks for it only when its fragment manager holds no fragment
            // for that position.
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions beyond the titles array get an empty title instead of an index error.
            return position >= titles.length ? "" : titles[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
        }
    }
}
