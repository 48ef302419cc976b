/*
 * Shows the user's browsing history as a two-column grid of square cells, read from a JSON array
 * string kept in AppPreferences. loadHistory parses that string and either shows the empty view,
 * or installs a fresh HistoryAdapter and a clear-all action. It runs again after a single entry is
 * deleted. Tapping a cell opens the item's detail screen, and a long press asks before removing
 * it. The empty view sends the user to MainFrameActivity with position 0.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.image.ImageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseHistoryActivity extends BaseActivity {
    private void goBack(View v) {
        finish();
    }

    private void loadHistory() {
        GridView gv = (GridView) findViewById(R.id.gv);
        // A string that is not a JSON array lands in the catch and shows the empty view, leaving
        // the clear action's visibility as it was.
        String txt = AppPreferences.getHistory(getApplicationContext());
        try {
            JSONArray list = new JSONArray(txt);
            if (list.length() == 0) {
                showEmptyView();
                findViewById(R.id.action).setVisibility(View.GONE);
            } else {
                findViewById(R.id.action).setVisibility(View.VISIBLE);
                findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the stored history but keeps the adapter; showEmptyView only
                        // hides the grid.
                        AppPreferences.clearHistory(BrowseHistoryActivity.this.getApplicationContext());
                        BrowseHistoryActivity.this.showEmptyView();
                        v.setVisibility(View.GONE);
                    }
                });
                // A new adapter is made on each load, so the grid shows the list as last read from
                // preferences.
                gv.setAdapter(new HistoryAdapter(list));
            }
        } catch (JSONException e) {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        findViewById(R.id.noResult).setVisibility(View.VISIBLE);
        findViewById(R.id.gv).setVisibility(View.GONE);
        findViewById(R.id.noResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BrowseHistoryActivity.this, MainFrameActivity.class);
                intent.addFlags(262144);
                intent.putExtra("position", 0);
                BrowseHistoryActivity.this.startActivity(intent);
                // The history screen closes after handing over to the main screen.
                BrowseHistoryActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(1);
        setContentView(R.layout.layout_history);
        loadHistory();
        findViewById(R.id.homeBack).setOnClickListener(view -> goBack(view));
    }

    /**
     * Adapter over the parsed JSON array. Each element is read as a JSON object with pic, name,
     * goodsId and cityCode.
     */
    class HistoryAdapter extends BaseAdapter {
        JSONArray items;

        public HistoryAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null if the index cannot be read; getView casts the result to
                // JSONObject.
                return this.items.get(position);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when entries are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Only freshly inflated cells get sized and given a ViewHolder; recycled cells reuse
            // both through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent. The sizing below goes through itemLayout, whose
                // parent in the item layout must be a LinearLayout for the cast to succeed.
                view = BrowseHistoryActivity.this.getLayoutInflater().inflate(R.layout.layout_history_item, null);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
                holder.image = (ImageView) view.findViewById(R.id.img);
                holder.nameText = (TextView) view.findViewById(R.id.name);
                // Two square cells per row
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                // Example: on a 1080 px wide screen where dpToPx returns 111 for 37 dp, the width
                // is (1080 - 111) / 2 = 484 px by integer division, and the height copies it.
                params.width = (BrowseHistoryActivity.this.getScreenWidth() - AppUtils.dpToPx(BrowseHistoryActivity.this.getApplicationContext(), 37.0f)) / 2;
                params.height = params.width;
                holder.itemLayout.setLayoutParams(params);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject item = (JSONObject) getItem(position);
            // optString and optInt return an empty string and 0 for missing keys, so a partial
            // entry gives an empty name or an id of 0 rather than an exception.
            ImageManager.getInstance().display(item.optString("pic"), holder.image, R.drawable.default_img);
            holder.nameText.setText(item.optString("name"));
            // Listeners are rebuilt on every bind, so a recycled cell never keeps the ids of the
            // item it showed before.
            holder.itemLayout.setOnClickListener(new ItemClickListener(item.optInt("goodsId"), item.optInt("cityCode")));
            holder.itemLayout.setOnLongClickListener(new DeleteLongClickListener(item.optInt("goodsId")));
            return view;
        }

        class ItemClickListener implements View.OnClickListener {
            int cityCode;
            int goodsId;

            public ItemClickListener(int goodsId, int cityCode) {
                this.goodsId = goodsId;
                this.cityCode = cityCode;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BrowseHistoryActivity.this, ShopItemDetailActivity.class);
                intent.putExtra("itemId", this.goodsId);
                intent.putExtra("cityId", this.cityCode);
                intent.putExtra("r", "cakecake_history");
                BrowseHistoryActivity.this.startActivity(intent);
            }
        }

        class DeleteLongClickListener implements View.OnLongClickListener {
            int goodsId;

            public DeleteLongClickListener(int goodsId) {
                this.goodsId = goodsId;
            }

            @Override
            public boolean onLongClick(View v) {
                DialogHelper.showMessageDialog2(BrowseHistoryActivity.this, "删除此浏览记录？", "删除", new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int clickType) {
                        // Removal is by goodsId. loadHistory then re-reads preferences and
                        // replaces the adapter.
                        AppPreferences.removeHistoryItem(BrowseHistoryActivity.this.getApplicationContext(), DeleteLongClickListener.this.goodsId);
                        BrowseHistoryActivity.this.loadHistory();
                    }
                });
                return true;
            }
        }

        class ViewHolder {
            ImageView image;
            RelativeLayout itemLayout;
            TextView nameText;
        }
    }
}
