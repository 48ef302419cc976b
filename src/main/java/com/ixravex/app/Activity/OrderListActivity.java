/*
 * Shows the signed-in user's orders in a swipeable tab pager that switches between two sets: five
 * order-status tabs, or two gift-order tabs for sent and received. onCreate reads the start tab
 * and the fromOrder and weixin flags from the intent or its URI. It then either fills the pager at
 * once, or first sends the user to LoginActivity and fills it in onActivityResult. showAllOrders
 * and showWeixinOrders both rebuild the shared fragments list and tabTitles array, which the inner
 * adapter reads by position, and then attach a new adapter. bindListeners runs after the set is
 * chosen, so its checkboxes reflect allSelected.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.analytics.agent.Analytics;
import com.ixravex.app.Fragment.OrderReceiveListFragment;
import com.ixravex.app.Fragment.OrderStatusFragment;
import com.ixravex.app.Fragment.WeixinOrderListFragment;
import com.ixravex.app.R;
import com.ixravex.app.View.MyTabPageIndicator;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseFragmentActivity {
    /**
     * Request code for the login screen; onActivityResult builds the pager only when this code
     * comes back with RESULT_OK.
     */
    private final int REQUEST_LOGIN = 0;
    private ViewPager pager;
    private MyTabPageIndicator indicator;
    private OrderPagerAdapter pagerAdapter;
    TextView titleView;
    LinearLayout changeLayout;
    /**
     * Static, so it outlives this instance; each URI launch overwrites it, with null when the URI
     * has no r parameter.
     */
    public static String queryRef = "";
    /**
     * The edit button opens this address in WebBrowserActivity, and a blank value makes the tap do
     * nothing.
     */
    public static String editUrl = "";

    String logTag = "OrderListActivity";

    /**
     * Backing list for the pager adapter; it is cleared and refilled whenever the order set
     * changes, so getItem and getCount follow the current set.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * True while the five status tabs are shown; it decides which checkbox starts ticked when
     * bindListeners runs.
     */
    private boolean allSelected = true;

    private void bindListeners()
    {
        final View back = findViewById(R.id.homeBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        final View editView = findViewById(R.id.edit);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isBlank(editUrl)) return;
                Intent intent = new Intent();
                intent.setClass(OrderListActivity.this, WebBrowserActivity.class);
                intent.putExtra("url", editUrl);
                startActivity(intent);
            }
        });

        final CheckBox allBox = (CheckBox) findViewById(R.id.cbAll);
        final CheckBox weixinBox = (CheckBox) findViewById(R.id.cbWeixin);
        // The checkboxes are set from allSelected only here; later switches update both boxes
        // directly in the click handlers below.
        allBox.setChecked(allSelected);
        weixinBox.setChecked(!allSelected);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title toggles the drop-down that offers the two order sets.
                changeLayout.setVisibility(changeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        findViewById(R.id.changeAllLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSelected = true;
                allBox.setChecked(true);
                weixinBox.setChecked(false);
                // The drop-down is hidden before the rebuild so it does not cover the new tabs.
                findViewById(R.id.changeLayout).setVisibility(View.GONE);
                showAllOrders();
            }
        });

        findViewById(R.id.changeWeixinLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSelected = false;
                allBox.setChecked(false);
                weixinBox.setChecked(true);
                findViewById(R.id.changeLayout).setVisibility(View.GONE);
                showWeixinOrders();
            }
        });
    }

    private void showWeixinOrders()
    {
        titleView.setText("微信送礼订单");

        // Titles are replaced before the adapter is created because getPageTitle reads this array
        // on every call; the two titles match the two fragments added below.
        tabTitles = new String[]{"送出的", "收到的"};
        fragments.clear();
        fragments.add(WeixinOrderListFragment.newInstance());
        fragments.add(OrderReceiveListFragment.newInstance());

        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // The indicator is re-bound to the pager after its adapter changes, then
        // notifyDataSetChanged redraws the tabs from the new titles.
        indicator.setViewPager(pager);
        indicator.notifyDataSetChanged();
        indicator.setCurrentItem(0);
        pager.setCurrentItem(0);
        // The edit button is shown only for the gift-order set; showAllOrders hides it with
        // INVISIBLE, so it still keeps its space.
        findViewById(R.id.edit).setVisibility(View.VISIBLE);
    }

    private void showAllOrders()
    {
        titleView.setText("全部订单");

        tabTitles = new String[]{"全部", "待付款", "待发货", "待收货", "待评价"};
        fragments.clear();
        // Each fragment gets a status code. The fifth tab passes 5 rather than 4, so tab index and
        // code differ for the last tab.
        fragments.add(OrderStatusFragment.newInstance(0));
        fragments.add(OrderStatusFragment.newInstance(1));
        fragments.add(OrderStatusFragment.newInstance(2));
        fragments.add(OrderStatusFragment.newInstance(3));
        fragments.add(OrderStatusFragment.newInstance(5));

        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        indicator.notifyDataSetChanged();
        // Opens on the tab requested at launch; for example, position 2 selects the third tab. It
        // is then reset to 0, so later switches back to this set start at the first tab.
        indicator.setCurrentItem(initialPosition);
        pager.setCurrentItem(initialPosition);
        initialPosition = 0;
        findViewById(R.id.edit).setVisibility(View.INVISIBLE);
    }

    private void goBack()
    {
        if (fromOrder) // 带 fromOrder 标记进入时，回退先打开主页面
        {
            Intent intent = new Intent(getApplicationContext(), MainFrameActivity.class);

            // CLEAR_TOP with SINGLE_TOP returns to an existing MainFrameActivity, removing
            // activities above it, and hands it this intent instead of creating a new one;
            // position 0 selects its first page.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("position", 0);

            startActivity(intent);
        }
        // Finishes in both cases, whether or not the main screen was opened first.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If login is cancelled, neither branch runs, so the pager stays empty and no listeners
        // are bound.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK)
        {
            if (weixinMode)
            {
                showWeixinOrders();
                // Set before bindListeners, so the checkboxes show the gift set as selected.
                allSelected = false;
            }
            else
            {
                showAllOrders();
            }
            bindListeners();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drop-down; only a press with it closed leaves the screen.
        if (findViewById(R.id.changeLayout).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.changeLayout).setVisibility(View.GONE);
        }
        else
        {
            goBack();
        }
    }

    private String[] tabTitles = new String[0];

    /**
     * Each call reads the activity's fragments and tabTitles, so refilling those fields and
     * creating a new adapter is enough to change the pages.
     */
    class OrderPagerAdapter extends FragmentStatePagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // If there are fewer titles than fragments, the extra tabs get an empty label instead
            // of throwing.
            if (position >= tabTitles.length)
            {
                return "";
            }
            return tabTitles[position];
        }
    }

    private boolean fromOrder = false;
    private int initialPosition = 0;
    boolean weixinMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_refresh_list);
        titleView = (TextView) findViewById(R.id.actionBarTitle);
        pager = (ViewPager) findViewById(R.id.pager);
        changeLayout = (LinearLayout) findViewById(R.id.changeLayout);
        indicator = (MyTabPageIndicator) findViewById(R.id.indicator);

        // Turns off automatic activity tracking; onPause and onResume report to Analytics by hand
        // instead.
        Analytics.setActivityTracking(false);
        initialPosition = getIntent().getIntExtra("position", 0);
        fromOrder = getIntent().getBooleanExtra("fromOrder", false);
        weixinMode = getIntent().getBooleanExtra("weixin", false);

        Uri data = getIntent().getData();
        if (data != null)
        {
            queryRef = data.getQueryParameter("r");

            String intentString = data.getQueryParameter("intent");
            if (intentString != null)
            {
                try {
                    JSONObject intent = new JSONObject(intentString);
                    // JSON such as {"position":3} in the intent parameter overrides the extra's
                    // value. optInt gives 0 when the key is missing, and malformed JSON is only
                    // logged, leaving the extra's value.
                    initialPosition = intent.optInt("position");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Without a login, building the pager and binding listeners wait until LoginActivity
        // returns.
        if (!MyApplication.getInstance().isLoggedIn())
        {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NO_USER_ACTION stops onUserLeaveHint from firing on this activity as the login
            // screen covers it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, REQUEST_LOGIN);
        }
        else
        {
            if (weixinMode)
            {
                showWeixinOrders();
                allSelected = false;
            }
            else
            {
                showAllOrders();
            }

            bindListeners();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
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
}
