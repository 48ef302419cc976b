/*
 * Reads an order id from the launching Intent, requests that order's status steps from StoreApi
 * and lists them through LogisticsAdapter once the response arrives. A missing id closes the
 * screen with a toast before any request is made. The request reports to the orderCallback field,
 * which shows and hides the loading dialog and installs the adapter. Because that callback writes
 * to listView, listView is assigned before the request is sent.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.model.Coupon;
import com.ixravex.app.model.CouponList;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;

import java.util.ArrayList;

/**
 * Shows an order's status steps as a vertical timeline. Each step is a Coupon: the status field
 * is the step state, the title is the heading, and the content is the description text.
 */
public class LogisticActivity extends BaseActivity {

    String pageName = "LogisticActivity";
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistatic_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView)findViewById(R.id.listview);
        // The id may arrive as a String or an int extra. The int is tried only when no non-empty
        // string is present, and 0 counts as absent: an int 1024 becomes "1024", while an int 0
        // leaves the id empty.
        String orderId = getIntent().getStringExtra("orderId");
        if (TextUtils.isEmpty(orderId)) {
            int order = getIntent().getIntExtra("orderId", 0);
            if (order != 0)
                orderId = String.valueOf(order);
        }

        if (TextUtils.isEmpty(orderId)) {
            showToast("参数错误");
            // Returning right after finish keeps the status request from being sent without an id.
            finish();
            return;
        }

        StoreApi.getOrderStatus(orderId, orderCallback);

    }

    class LogisticsAdapter extends BaseAdapter {
        ArrayList<Coupon> steps;

        public LogisticsAdapter(ArrayList<Coupon> steps) {
            this.steps = steps;
        }

        @Override
        public int getCount() {
            return steps.size();
        }

        @Override
        public Object getItem(int position) {
            return steps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; the ViewHolder stored as
            // its tag lets recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.logistatic_item, null);
                holder.indicator = (ImageView)convertView.findViewById(R.id.indicator);
                holder.line = convertView.findViewById(R.id.line);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.desc = (TextView)convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            Coupon item = steps.get(position);
            // Status selects the indicator and connector: 1 is a completed step with a light blue
            // line, 0 the current step with an orange line, and -1 a step not yet reached, with
            // its line hidden.
            if (item.getStatus() == 1) {
                holder.indicator.setBackgroundResource(R.drawable.logistics_complete);
                holder.line.setVisibility(View.VISIBLE);
                holder.line.setBackgroundColor(getResources().getColor(R.color.blue_light));
            }
            else if (item.getStatus() == 0) {
                holder.indicator.setBackgroundResource(R.drawable.logistics_current);
                holder.line.setVisibility(View.VISIBLE);
                holder.line.setBackgroundColor(getResources().getColor(R.color.orange));
            }
            else if (item.getStatus() == -1) {
                holder.indicator.setBackgroundResource(R.drawable.logistics_undo);
                holder.line.setVisibility(View.INVISIBLE);
            }
            // the last entry has no connecting line below it
            if (position == getCount() - 1) {
                holder.line.setVisibility(View.INVISIBLE);
            }
            holder.title.setText(item.getTitle());
            holder.desc.setText(item.getContent());
            return convertView;
        }

        class ViewHolder {
            ImageView indicator;
            View line;
            TextView title;
            TextView desc;
        }
    }

    /**
     * Success replaces any existing adapter with one over the response's steps; failure only
     * closes the dialog and shows the message, leaving the list without an adapter.
     */
    private Callback<CouponList> orderCallback = new Callback<CouponList>() {
        @Override
        public void onStart() {
            showLoading("请稍候...");
        }

        @Override
        public void onProgress(int progress, CouponList resp) {
            dismissLoading();
            ArrayList<Coupon> steps = resp.getSteps();

            listView.setAdapter(new LogisticsAdapter(steps));

        }

        @Override
        public void onComplete(ApiException e) {
            dismissLoading();
            showToast(e.getMessage());
        }
    };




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
