/*
 * Shows one partner store for an order: its name and address come from the "entity" extra, and a
 * web view of the order's store page and a tip text share the screen. Two radio options switch
 * between the web view and the tip. A missing store ends the screen at once. The action button
 * offers to dial the store's phone, and the navi label opens a map app at the store's coordinates.
 * initViews must run before fillStoreInfo, which writes into the views it binds.
 */
package com.ixravex.app.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.model.Shop;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.DialogHelper;

public class CoopStoreDetailActivity extends BaseActivity {
    String tag = "CoopStoreDetailActivity";
    private WebView webView;
    private TextView tipView;

    private TextView naviView;
    private TextView titleView;
    private TextView addressView;
    TextView actionView;

    /**
     * Store passed in as "entity"; the click listeners read it when clicked, after onCreate has
     * checked it is not null.
     */
    private Shop store;
    private RadioButton option1Button;
    private RadioButton option2Button;
    /**
     * Order id from the intent, used only in the web page request.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coopshop_detail);

        this.actionView = (TextView) findViewById(R.id.action);
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = this.getIntent();
        this.initViews();
        this.store = (Shop) intent.getSerializableExtra("entity");
        this.orderId = intent.getStringExtra("orderId");
        // Without a store nothing can be drawn, so the screen finishes and the web view is never
        // loaded.
        if (this.store == null) {
            this.showToast("参数错误");
            finish();
            return;
        } else {
            this.actionView.setText("联系门店");
            this.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showMessageDialog(CoopStoreDetailActivity.this, String.format("是否拨打门店电话: %s", store.getPhone()), "确定", new AppDialog.ClickListener() {
                        @Override
                        public void onClick2(int which) {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + store.getPhone()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivity(intent);
                        }
                    });
                }
            });
        }
        this.fillStoreInfo();

        UserInfo userInfo = MyApplication.getInstance().getUserProfile();
        // The page is requested with the order id and the logged-in user's token as query
        // parameters.
        this.webView.loadUrl(String.format("https://api.cakeshop.example/shipping/viewOrderStore?orderId=%s&token=%s", this.orderId,
                userInfo.getToken()));
    }

    /**
     * Shared by both options: option1 highlights itself and shows the web view, while any other id
     * highlights option2 and shows the tip.
     */
    private View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.option1) {
                option1Button.setBackgroundColor(getResources().getColor(R.color.red));
                option2Button.setBackgroundColor(Color.TRANSPARENT);
                webView.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.GONE);
            } else {
                option2Button.setBackgroundColor(getResources().getColor(R.color.red));
                option1Button.setBackgroundColor(Color.TRANSPARENT);
                tipView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

        }
    };

    private void fillStoreInfo() {
        this.addressView.setText(store.getAddress());
        this.titleView.setText(store.getName());
        // setChecked does not fire a click listener, so the first visibility of the web view and
        // tip comes from the layout, not from optionClickListener.
        option1Button.setChecked(true);
        option2Button.setChecked(false);
    }

    private void initViews() {
        this.naviView = (TextView) findViewById(R.id.navi);
        this.titleView = (TextView) findViewById(R.id.title);
        this.addressView = (TextView) findViewById(R.id.address);
        this.tipView = (TextView) findViewById(R.id.tip);
        this.webView = (WebView) findViewById(R.id.webView);
        option1Button = (RadioButton) findViewById(R.id.option1);
        option2Button = (RadioButton) findViewById(R.id.option2);
        this.naviView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Location holds two comma-separated values placed in reverse order in the geo
                // URI, which puts latitude first; e.g. "121.5,31.2" gives geo:31.2,121.5?q=
                // followed by the store name. Without a comma, the click does nothing.
                String location = store.getLocation();
                String uriStr = null;
                if (!TextUtils.isEmpty(location) && location.indexOf(",") != -1) {
                    String[] loca = location.split(",");
                    uriStr = String.format("geo:%s,%s?q=%s", loca[1], loca[0], store.getName());
                    Uri uri = Uri.parse(uriStr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Uri uri2 = Uri.parse("http://maps.google.com/maps?daddr=" + store.getAddress());
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                        startActivity(intent2);
                    }
                }
            }
        });

        option1Button.setOnClickListener(optionClickListener);
        option2Button.setOnClickListener(optionClickListener);

    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(this.tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(this.tag);
    }

}
