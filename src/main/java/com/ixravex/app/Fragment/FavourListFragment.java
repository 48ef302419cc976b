/*
 * Shows the user's favourite goods as a paged, pull-to-refresh list, and lets them pick several
 * and remove them from favourites. loadData fetches one page for the stored city and either builds
 * the adapter or appends to the shared items list, and onRefresh and onLoadMore decide when it
 * runs. The fragment and its inner adapter share items, selectedItems and editMode, so every list
 * change ends in notifyDataSetChanged. The host activity must implement EditModeListener, which
 * hears whether every item is selected. Opening a row's detail screen with request code 0 lets
 * onActivityResult drop that row if it was unfavoured there.
 */
package com.ixravex.app.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.Activity.ChooseCityActivity;
import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Activity.ShopItemDetailActivity;
import com.ixravex.app.image.ImageHelper;
import com.ixravex.app.model.GoodsItem;
import com.ixravex.app.model.GoodsListResult;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import com.ixravex.app.View.PullListView;

public class FavourListFragment extends BaseFragment implements me.maxwin.view.IXListViewListener{
    private LinearLayout noFavourLayout;
    private android.widget.TextView goShoppingView;

    PullListView listView;
    View rootView;

    Wish cityInfo;
    String pageTag = "ShopFavourListActivity";
    /**
     * page holds the next page number to request; it starts at 0, is raised by one after each
     * non-null page and is reset to 0 by onRefresh.
     */
    private final int firstPage = 1;
    private int page = 0;
    FavourAdapter adapter;
    boolean hasMore = true;
    boolean isLoading;
    private int screenWidth;

    private boolean editMode = false;
    private boolean refreshPending = false;
    private EditModeListener editModeListener;
    ArrayList<GoodsItem> items = new ArrayList<GoodsItem>();
    ArrayList<GoodsItem> selectedItems = new ArrayList<GoodsItem>();

    private int pageSize = 20;
    private String collectionType = "shopCollection";
    /**
     * Wires the empty-state button to return to MainFrameActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * and turns on both pull directions with this fragment as listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.myfavourite_fragment_layout, null);

        noFavourLayout = (LinearLayout)rootView.findViewById(R.id.no_favour);
        goShoppingView = (android.widget.TextView)rootView.findViewById(R.id.goShopping);
        goShoppingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MainFrameActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        listView = (PullListView) rootView.findViewById(R.id.xlv);
        this.listView.setPullLoadEnable(true);
        this.listView.setPullRefreshEnable(true);
        this.listView.setXListViewListener(this);
        return rootView;
    }

    /**
     * Request code 0 comes only from the row click in ItemClickListener; a missing isFavor extra
     * counts as still favoured, so only an explicit false removes the row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==0&&resultCode==Activity.RESULT_OK&&data!=null){
            int itemId = data.getIntExtra("itemId", 0);
            boolean isFavor = data.getBooleanExtra("isFavor", true);
            if(!isFavor)
                adapter.removeItem(itemId);
        }
    }

    /**
     * The cast throws ClassCastException unless the host activity implements EditModeListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        editModeListener = (EditModeListener)activity;
    }

    /**
     * Requests page number page with pageSize items for the stored city and collectionType; with
     * hasMore false it sends nothing.
     */
    public void loadData(){
        if (!hasMore) return;
        StoreApi.getPresaleCalendar(cityInfo.getCityId(), page, pageSize, collectionType, new Callback<GoodsListResult>(){
            @Override
            public void onStart() {
                // The blocking dialog appears only for the first page, so loading more pages
                // happens without it.
                if(page==0)
                    showLoading("请稍候...");
                // The list stays hidden until something has been loaded, and the empty-state
                // layout is hidden while the request runs.
                listView.setVisibility(items.size()==0? View.GONE:View.VISIBLE);
                noFavourLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int progress, GoodsListResult result) {
                dismissDialog();
                isLoading = false;
                listView.stopLoadMore();

                listView.stopRefresh();
                if(result!=null&&result.getItems()!=null) {
                    // A refresh empties the old rows only now that new data has arrived, so the
                    // list keeps its content while the request is pending.
                    if(refreshPending){
                        refreshPending = false;
                        if(adapter!=null)
                            adapter.clearItems();
                    }
                    // A short page means the end: with pageSize 20, a page of 20 leaves hasMore
                    // true and a page of 13 sets it false.
                    hasMore = result.getItems().size()<pageSize?false:true;
                    listView.setPullLoadEnable(hasMore);
                    // The first non-null response replaces items with the result list itself;
                    // later ones are appended through the adapter.
                    if (adapter == null) {
                        items = result.getItems();
                        adapter = new FavourAdapter();
                        listView.setAdapter(adapter);
                    }else{
                        adapter.addItems(result.getItems());
                    }
                    // page is raised only on a non-null result, so a failed page is requested
                    // again by the next call.
                    page ++ ;

                    // Visibility is settled after adding, so an empty first page shows the "no
                    // favourites" layout instead of the list.
                    noFavourLayout.setVisibility(items.size()==0? View.VISIBLE:View.GONE);
                    listView.setVisibility(items.size()==0? View.GONE:View.VISIBLE);
                }else{
                    hasMore = false;
                    listView.setPullLoadEnable(false);
                    listView.setPullRefreshEnable(true);
                }
            }

            @Override
            public void onComplete(ApiException status) {
                listView.stopLoadMore();
                listView.stopRefresh();
                // Clears hasMore, after which loadData requests nothing until onRefresh sets it
                // true again.
                hasMore = false;
                isLoading = false;
                dismissDialog();
            }
        });
    }

    /**
     * Selection holds item references copied from items, so the adapter's contains checks mark
     * every row as checked.
     */
    public void selectAll(){
        selectedItems.clear();
        selectedItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void clearSelection(){
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Each selected item is taken out of items and its id, as a string, is collected into one
     * favoriteGoodsList call whose callback is null, so its result is not handled.
     */
    public void deleteSelected(){
        if (selectedItems!=null){
            ArrayList<String>ids = new ArrayList<String>();
            for(GoodsItem item : selectedItems){
                ids.add(""+item.getId());
                items.remove(item);
            }
            StoreApi.favoriteGoodsList(ids, null);
        }
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Half of the screen width less 30 dp; if 30 dp comes to 90 px on a 1080 px screen, each item
     * is (1080 - 90) / 2 = 495 px. It reads screenWidth, which is set in onActivityCreated, and is
     * 0 without an activity.
     */
    public int getItemWidth(){
        if(getActivity()==null)
            return 0;
        return (screenWidth - AppUtils.dpToPx(getActivity(), 30.0f))/2;
    }

    /**
     * Adds 53.3 dp of bottom padding while editing; exitEditMode sets it back to zero.
     */
    public void enterEditMode(){
        editMode = true;
        listView.setPadding(0, 0, 0, AppUtils.dpToPx(getActivity(), 53.3f));
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    public void exitEditMode(){
        selectedItems.clear();
        listView.setPadding(0, 0, 0, 0);
        editMode = false;
        // editMode is already false at this point. That matters because onRefresh does nothing but stop
        // the list while in edit mode, and an empty list here triggers a reload.
        if(items.size()>0 )
            adapter.notifyDataSetChanged();
        else
            onRefresh();
    }

    // pull-to-refresh: reload from the first page
    @Override
    public void onRefresh() {
        if (editMode){// don't refresh in editing mode
            listView.stopRefresh();
        }else {
            hasMore = true;
            isLoading = true;
            // isLoading is set before loading so that onLoadMore does not start a second request while
            // this refresh is running.
            page = 0;
            refreshPending = true;
            listView.setPullLoadEnable(true);//reset pull load enable
            loadData();
        }
    }

    // load the next page
    @Override
    public void onLoadMore() {
        // Does nothing while a refresh or page is already loading or while editing, so no second
        // request overlaps the first.
        if (!isLoading && !editMode) {
            if (!hasMore) {
                listView.stopLoadMore();
                return;
            }
            isLoading = true;
            loadData();
        }
    }

    /**
     * Implemented by the host activity, which is told after each row toggle whether all items are
     * now selected.
     */
    public interface EditModeListener{
        void onSelectAllChanged(boolean checked);
    }

    /**
     * The screen width and city are read here, before the first loadData, because both
     * getItemWidth and the request depend on them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        screenWidth = AppUtils.getScreenWidth(getActivity());
        cityInfo = AppPreferences.loadCity(getActivity()) ;
        // A cityId of 0 opens the city chooser with request code 1. onActivityResult ignores that
        // code, and loading below still runs with the current cityInfo.
        if (cityInfo.getCityId()==0){
            Intent i = new Intent();
            i.setClass(getActivity(), ChooseCityActivity.class);
            i.putExtra("save",true);
            i.putExtra("just",true);
            startActivityForResult(i, 1);
        }

        // If the fragment still holds an adapter when its view is rebuilt, the existing rows are
        // reattached instead of being fetched again.
        if(adapter==null)
            loadData();
        else
            listView.setAdapter(adapter);
    }

    /**
     * Page start and end are reported under pageTag so that analytics times the visible period of
     * this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.analytics.agent.Analytics.onPageStart(pageTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.analytics.agent.Analytics.onPageEnd(pageTag);
    }

    /**
     * Reads and changes the fragment's items list directly, so fragment methods such as
     * deleteSelected and selectAll see the same data as the rows.
     */
    class FavourAdapter extends BaseAdapter {
        private int itemWidth;

        public FavourAdapter(){
            // Width is fixed when the adapter is built; it is used as the height of every row's
            // image frame.
            this.itemWidth = getItemWidth();
        }

        public void clearItems(){
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Removes every item whose id matches, going through the iterator's remove so the list can
         * change while it is being walked.
         */
        public void removeItem(int id){
            Iterator<GoodsItem> itr = items.iterator();
            while (itr.hasNext()) {
                GoodsItem x = itr.next();
                if (x.getId()==id) {
                    itr.remove();
                }
            }

            notifyDataSetChanged();
        }
        /**
         * The parameter hides the field of the same name, so the outer list is named through
         * FavourListFragment.this.
         */
        public void addItems(ArrayList<GoodsItem> items){
            FavourListFragment.this.items.addAll(items);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows keep their looked-up views in a ViewHolder tag, so every field that
         * depends on the item or the mode is set again on each call; the image frame's height is
         * then set to itemWidth.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.shop_favour_item, null);
                holder.layout = (LinearLayout)convertView.findViewById(R.id.itemLayout);
                holder.imgLayout = (FrameLayout)convertView.findViewById(R.id.imgLayout);
                holder.image = (ImageView)convertView.findViewById(R.id.img);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.intro = (TextView)convertView.findViewById(R.id.intro);
                holder.priceNow = (TextView)convertView.findViewById(R.id.priceNow);
                holder.priceOri = (TextView)convertView.findViewById(R.id.priceOri);
                holder.mask = (ImageView)convertView.findViewById(R.id.mask);
                holder.labelOne = (TextView)convertView.findViewById(R.id.labelOne);
                holder.labelTwo = (TextView)convertView.findViewById(R.id.labelTwo);
                holder.labelLayout = (RelativeLayout)convertView.findViewById(R.id.labelLayout);
                holder.selectHint = (CheckBox)convertView.findViewById(R.id.selectHint);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // position indexes the shared items list, which getCount also measures.
            GoodsItem item = items.get(position);

            // The checkbox state comes from selectedItems on every bind, because a recycled row
            // may still show another item's check.
            if (editMode){
                if (selectedItems.contains(item)){
                    holder.selectHint.setChecked(true);
                } else {
                    holder.selectHint.setChecked(false);
                }
                holder.selectHint.setVisibility(View.VISIBLE);
            }else{
                holder.selectHint.setVisibility(View.GONE);
                holder.layout.setBackgroundColor(0xffffffff);
                holder.layout.setBackgroundResource(R.drawable.more_item_border_selector);
            }

            // A new listener is made for each bind so a recycled row acts on the item it now
            // shows, not the one it showed before.
            holder.layout.setOnClickListener(new ItemClickListener(item, holder.selectHint));

            // The image URL gets the AppUtils.suffixM2 suffix, and default_img is passed as the
            // fallback drawable.
            ImageHelper.getInstance().display(AppUtils.appendSuffix(item.getImage(), AppUtils.suffixM2), holder.image, R.drawable.default_img);
            holder.name.setText(item.getName());
            holder.intro.setText(item.getIntro());
            holder.priceNow.setText("￥"+item.getPriceNow());
            holder.priceOri.setText("￥"+item.getPriceOri());
            // The original price shows struck through only when it is above the current one: with
            // 99 and 79 it reads "￥99" crossed out, and with 79 and 79 the field is emptied.
            if (StringUtils.isNotBlank("" + item.getPriceOri()) && item.getPriceOri()> item.getPriceNow()) {
                SpannableString price1 = new SpannableString("￥" + item.getPriceOri());
                price1.setSpan(new StrikethroughSpan(), 0, ("￥" + item.getPriceOri()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.priceOri.setText(price1);
            }else {
                holder.priceOri.setText("");
            }
            holder.labelOne.setText(item.getLabelOne());
            holder.labelTwo.setText(item.getLabelTwo());
            // The label row is hidden only when both labels are blank together; otherwise each
            // label is shown or hidden on its own.
            if (StringUtils.isBlank(item.getLabelOne()+item.getLabelTwo())) {
                holder.labelLayout.setVisibility(View.GONE);
            } else {
                holder.labelLayout.setVisibility(View.VISIBLE);
                holder.labelOne.setVisibility(StringUtils.isBlank(item.getLabelOne())? View.GONE:View.VISIBLE);
                holder.labelOne.setText(StringUtils.isBlank(item.getLabelOne())? "":item.getLabelOne());

                holder.labelTwo.setVisibility(StringUtils.isBlank(item.getLabelTwo())? View.GONE:View.VISIBLE);
                holder.labelTwo.setText(StringUtils.isBlank(item.getLabelTwo()) ? "" : item.getLabelTwo());
            }


            ((LinearLayout.LayoutParams)holder.imgLayout.getLayoutParams()).height = itemWidth;

            return convertView;
        }

        /**
         * Caches one row's views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder{
            LinearLayout layout;
            ImageView image;
            TextView name;
            TextView intro;
            TextView priceNow;
            TextView priceOri;
            ImageView mask;
            TextView labelOne;
            TextView labelTwo;
            RelativeLayout labelLayout;
            FrameLayout imgLayout;
            CheckBox selectHint;
        }

        /**
         * Holds the row's item and checkbox so one click can toggle the selection or open the
         * item.
         */
        class ItemClickListener implements View.OnClickListener{
            GoodsItem item;
            CheckBox checkBox;

            ItemClickListener(GoodsItem item, CheckBox checkBox){
                this.item = item;
                this.checkBox = checkBox;
            }

            @Override
            public void onClick(View v) {
                // In edit mode a click flips the item's membership in selectedItems and the
                // checkbox to match, instead of opening the detail screen.
                if (editMode) {
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                        checkBox.setChecked(false);
                    } else {
                        selectedItems.add(item);
                        checkBox.setChecked(true);
                    }
                    adapter.notifyDataSetChanged();
                    // Reports select-all when the counts match: with 5 items, selecting the fifth
                    // sends true and deselecting any one sends false.
                    if(selectedItems.size()==items.size()) {
                        editModeListener.onSelectAllChanged(true);
                    }else {
                        editModeListener.onSelectAllChanged(false);
                    }
                } else {
                    Intent i = new Intent();
                    i.setClass(getActivity(), ShopItemDetailActivity.class);
                    i.putExtra("itemId", item.getId());
                    i.putExtra("unitId", item.getUnitId());
                    // The "r" extra is the item's own ref, or collectionType when the ref is
                    // blank.
                    i.putExtra("r", StringUtils.isBlank(item.getRef())? collectionType:item.getRef());
                    // Request code 0 is the one onActivityResult checks, so unfavouring the item
                    // on the detail screen removes its row here.
                    startActivityForResult(i, 0);
                }
            }
        }
    }
}
