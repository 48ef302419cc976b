/*
 * Lets the user pick a city from a list that puts recommended cities first and then every city in
 * a local city database. When the network is available, the database is first refreshed from
 * StoreApi. onCreate sets up a floating letter overlay and asks for location and phone-state
 * permissions. A grant adds a LocationView header and then asks for storage permissions, and that
 * grant triggers loadCities; a denial or a location rationale ends the activity with a toast. Each
 * CityAdapter rebuilds the shared letterIndex and sections from its own list, which
 * LetterTouchListener uses to jump to a section, and tapping a city returns it as the "city" extra
 * with RESULT_OK.
 */
package com.ixravex.app.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.View.LocationView;
import com.ixravex.app.View.MyCityLetterListView;
import com.ixravex.app.model.SyncBatch;
import com.ixravex.app.model.Wish;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.CityDatabase;
import com.ixravex.app.util.PinyinUtils;
import com.ixravex.app.util.StringUtils;
import com.analytics.agent.Analytics;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseCityActivity extends BaseActivity {
    String TAG = "ChooseCityActivity";
    /**
     * From the "save" extra, default true; when set, a tapped city is also stored through
     * AppPreferences.saveCity before it is returned.
     */
    private boolean saveCity;
    /**
     * From the "type" extra, default 0; it is only passed on to the LocationView header.
     */
    private int cityType;



    private WindowManager windowManager;
    private MyCityLetterListView letterView;
    /**
     * Maps a section tag to the first position of that section in the current adapter's list; it
     * is replaced each time a CityAdapter is built, so after a search it describes the search
     * results.
     */
    private HashMap<String, Integer> letterIndex;
    /**
     * Same length as the adapter's list, holding the section tag only at each section's first
     * position and null elsewhere.
     */
    private String[] sections;
    private TextView overlayText;
    private ListView cityListView;
    private Handler handler;
    /**
     * One Runnable that hides the letter overlay, posted and cancelled through handler.
     */
    private OverlayHideTask hideOverlayTask;
    private CityAdapter adapter;
    private LocationView headerView;
    private EditText searchEdit;
    /**
     * Full list built by showLocalCities: search filters it and clearing the search shows it
     * again. It stays null until the first load.
     */
    ArrayList<Wish> cities;
    /**
     * From the "just" extra, default false; only passed to LocationView.
     */
    private boolean justFlag = false;

    /**
     * Shows why storage access is wanted and cancels the pending request rather than asking again.
     */
    private void showStoragePermissionRationale(Context context, List permissions, RequestExecutor executor) {
        showToast("存储您的位置信息，需要文件读写权限");
        executor.cancel();
    }

    /**
     * Ends the activity; the toast points to the system settings when AndPermission reports a
     * permanently denied permission, and otherwise only asks for the grant.
     */
    private void onStoragePermissionDenied(List permissions) {
        String title = "授予文件读写权限";
        if (AndPermission.hasAlwaysDeniedPermission(ChooseCityActivity.this, permissions)) {
            title = "请前往系统设置," + title;
        } else {
            title = "请" +title;
        }
        showToast(title);
        finish();
    }

    /**
     * Reached from the storage grant, the last step of the permission chain, so cities load only
     * after location and storage access have both been granted.
     */
    private void onLocationPermissionGranted(List permissions) {
        loadCities();
    }

    /**
     * The activity finishes right after the toast and executor.cancel(), so the rationale path never
     * reaches the city list.
     */
    private void showLocationPermissionRationale(Context context, List permissions, RequestExecutor executor) {
        String permissionsName ="选择城市需要:" + "地理位置"+ "权限。百度定位需要:" + "使用电话"+ "权限";
        showToast(permissionsName);
        executor.cancel();
        finish();
    }


    private void onLocationPermissionDenied(List permissions) {
        // The phone-state wording is added only when READ_PHONE_STATE is among the denied
        // permissions; the settings prefix follows the same rule as the storage denial.
        String permissionsName = permissions.contains(Manifest.permission.READ_PHONE_STATE) ? "授予地理位置权限,百度定位需要：使用电话权限": "授予地理位置权限";
        String userMsg = permissionsName;
        if (AndPermission.hasAlwaysDeniedPermission(ChooseCityActivity.this, permissions)) {
            userMsg = "请前往系统设置," + userMsg;
        } else {
            userMsg = "请" +userMsg;
        }
        showToast(userMsg);
        finish();
    }

    private void onLocationPermissionAllowed(List permissions) {
        // Added before loadCities sets any adapter, so the header takes list position 0;
        // LetterTouchListener relies on that offset.
        headerView = new LocationView(ChooseCityActivity.this, justFlag, saveCity, cityType);
        cityListView.addHeaderView(headerView.getView());
        requestStoragePermissions();
    }



    /**
     * Second step of the permission chain, started only from onLocationPermissionAllowed.
     */
    public void requestStoragePermissions() {
        AndPermission.with(this).runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(ChooseCityActivity.this::onLocationPermissionGranted)
                .onDenied(ChooseCityActivity.this::onStoragePermissionDenied)
                .rationale(ChooseCityActivity.this::showStoragePermissionRationale).start();
    }

    public void loadCities() {
        // Offline, the list is built straight from whatever the local database already holds.
        if (isNetworkAvailable()) {
            StoreApi.getDivisions(new Callback<SyncBatch>() {
                @Override
                public void onStart() {
                    showLoading("请稍候...");
                }

                @Override
                public void onProgress(int percent, SyncBatch result) {
                    dismissLoading();
                    // A non-empty pending list replaces the stored cities, a non-zero timestamp is
                    // recorded through AppPreferences.setCityDb, and a non-empty entries list is
                    // saved as the hot cities.
                    if (result != null && result.getPending() != null && result.getPending().size() > 0) {
                        CityDatabase.getInstance(getApplicationContext()).replaceCities(result.getPending());
                    }
                    if (result.getTimestamp() != 0) {
                        AppPreferences.setCityDb(getApplicationContext(), result.getTimestamp());
                    }
                    if (result != null && result.getEntries() != null && result.getEntries().size() > 0) {
                        AppPreferences.saveHotCities(getApplicationContext(), result.getEntries());
                    }
                    // Rendering reads back from CityDatabase, so the list shows the update just
                    // written.
                    showLocalCities();
                }

                @Override
                public void onComplete(ApiException exception) {
                    // Renders the stored cities whatever exception is passed in.
                    dismissLoading();
                    showLocalCities();
                }
            });
        }else {
            showLocalCities();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosecity_layout);
        searchEdit = findViewById(R.id.birth_search_et);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extras are read before the permission request below, because a grant builds
        // LocationView from them.
        saveCity = getIntent().getBooleanExtra("save", true);
        cityType = getIntent().getIntExtra("type", 0);
        justFlag = getIntent().getBooleanExtra("just", false);


        hideOverlayTask = new OverlayHideTask();
        handler = new Handler();
        // The overlay is its own window, not part of the layout. It takes neither focus nor
        // touches, so the letter strip and the list beneath it stay usable, and it has to be
        // removed again in onDestroy.
        overlayText = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayText, params);
        // An empty map at first, so a letter touched before any adapter exists finds no entry and
        // falls back to the first row.
        letterIndex = new HashMap<String, Integer>();
        letterView = (MyCityLetterListView) findViewById(R.id.import_contact_letter);
        cityListView = (ListView) findViewById(R.id.import_contact_listview);

        // Starts the permission chain; nothing is loaded until these permissions are granted.
        AndPermission.with(this).runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                .onGranted(ChooseCityActivity.this::onLocationPermissionAllowed)
                .onDenied(ChooseCityActivity.this::onLocationPermissionDenied)
                .rationale(ChooseCityActivity.this::showLocationPermissionRationale).start();


        letterView.setOnTouchingLetterChangedListener(new LetterTouchListener());

        ImageView imgCancel = findViewById(R.id.birth_search_clear);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text to empty also fires afterTextChanged with an empty keyword,
                // which restores the full list too.
                searchEdit.setText("");
                adapter = new CityAdapter(cities);
                cityListView.setAdapter(adapter);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each non-blank edit starts a new CitySearchTask; a blank keyword shows the full
                // list again.
                String keyword = editable.toString().trim();
                if (keyword.length() > 0) {
                    CitySearchTask searchTask = new CitySearchTask();
                    searchTask.execute(new String[]{keyword});
                } else {
                    adapter = new CityAdapter(cities);
                    cityListView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the addView in onCreate.
        windowManager.removeView(overlayText);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Page timing uses TAG as the page name: onResume starts it and onPause ends it.
        Analytics.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(TAG);
    }

    class CitySearchTask extends AsyncTask {
        /**
         * Keeps a city when its name contains the keyword. Otherwise, for a non-Chinese keyword,
         * it keeps the city when the whole initials string of its name equals the keyword's first
         * character: with keyword "bj", a name whose initials are "b" matches, but one whose
         * initials are "bj" does not. A blank keyword, a null or empty cities list, and cities
         * with null or blank names give no matches.
         */
        protected ArrayList<Wish> searchCities(String... searchKeys) {
            String searchKey = searchKeys[0];
            ArrayList<Wish> searchResult = new ArrayList<>();
            if (searchKey != null && searchKey.trim().length() != 0 && cities != null && cities.size() != 0) {
                for (Wish city : cities) {
                    if (city != null && !StringUtils.isBlank(city.getName())) {
                        if (city.getName().contains(searchKey)) {
                            searchResult.add(city);
                        } else if (!PinyinUtils.isChinese(searchKey)) {
                            String initial = PinyinUtils.getInitials(city.getName());
                            if (initial.equals(searchKey.substring(0, 1)))
                                searchResult.add(city);
                        }
                    }
                }
            }
            return searchResult;
        }

        @Override
        protected Object doInBackground(Object[] searchArgs) {
            return searchCities((String[]) searchArgs);
        }

        /**
         * Called from onPostExecute on the UI thread; building the adapter also rebuilds
         * letterIndex and sections for the results.
         */
        protected void onSearchResult(ArrayList<Wish> result) {
            super.onPostExecute(result);
            adapter = new CityAdapter(result);
            cityListView.setAdapter(adapter);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSearchResult((ArrayList<Wish>) result);
        }
    }

    public void showLocalCities() {
        // Recommended cities come first and listAllCities(0) is appended to the same list, so the
        // hot-city section comes before the alphabetical ones.
        cities = CityDatabase.getInstance(MyApplication.getInstance().getApplicationContext())
                .getRecommendedCities();
        cities.addAll(CityDatabase.getInstance(MyApplication.getInstance().getApplicationContext())
                .listAllCities(0));
        adapter = new CityAdapter(cities);
        cityListView.setAdapter(adapter);
    }


    class CityAdapter extends BaseAdapter {
        /**
         * A null argument leaves the empty default cityList, since field initialisers run before
         * this body.
         */
        public CityAdapter(ArrayList<Wish> cities) {
            if (cities != null){
                cityList = cities;
            }
            letterIndex = new HashMap<String, Integer>();
            sections = new String[cityList.size()];

            // Example: tags "#", "#", "A", "A", "B" give letterIndex {#:0, A:2, B:4}, and sections
            // is set only at 0, 2 and 4. A tag that shows up again after another section
            // overwrites its earlier index.
            for (int i = 0; i < cityList.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = cityList.get(i).getSectionTag();
                // 上一个汉语拼音首字母，如果不存在为" "
                String previewStr = (i - 1) >= 0 ? cityList.get(i - 1).getSectionTag() : " ";
                if (!previewStr.equals(currentStr)) {
                    letterIndex.put(currentStr, i);
                    sections[i] = currentStr;
                }
            }
        }

        ArrayList<Wish> cityList = new ArrayList<>();

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class CityViewHolder{
            TextView nameView;
            TextView indexView;
        }

        class CityClickListener implements View.OnClickListener{
            Wish city;
            public CityClickListener(Wish c){
                this.city = c;
            }
            @Override
            public void onClick(View v) {
                // Rows with getCityId() == -1000 are refused with a toast, and the activity stays
                // open.
                if (city.getCityId() == -1000){
                    showToast("海外还没开通哦，暂时不支持选择此地区");
                    return;
                }
                if (saveCity){
                    AppPreferences.saveCity(ChooseCityActivity.this, city);
                }
                Intent data = new Intent();
                data.putExtra("city", city);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new CityViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.city_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.city_name);
                viewHolder.indexView = (TextView) convertView.findViewById(R.id.city_index);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
            }
            Wish city = cityList.get(position);
            String currentStr = cityList.get(position).getSectionTag();
            String previewStr = (position - 1) >= 0 ? cityList.get(position - 1).getSectionTag() : " ";
            if (!previewStr.equals(currentStr)) {
                String index = currentStr.equals("#")?"热门城市":currentStr;
                viewHolder.indexView.setText(index);
                viewHolder.indexView.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.divider_city).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.divider_city).setVisibility(View.GONE);
                viewHolder.indexView.setVisibility(View.GONE);
            }
            viewHolder.nameView.setText(city.getName());
            // A new listener is attached on each bind because a recycled row can show a different
            // city.
            viewHolder.nameView.setOnClickListener(new CityClickListener(city));
            return convertView;
        }
    }

    private class OverlayHideTask implements Runnable {
        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    }

    private class LetterTouchListener implements MyCityLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String letter) {
            // A letter with no section keeps position 0 and shows the letter itself in upper case.
            String overlayString = null;
            int position = 0;
            // 该字母首次出现的位置
            if (letterIndex.get(letter) != null) {
                int indexPos = letterIndex.get(letter);
                overlayString = sections[indexPos];
                position = indexPos;
            } else {
                overlayString = letter.toUpperCase();
            }
            // Adds one to skip the LocationView header at list position 0: a section starting at
            // adapter index 2 is list position 3.
            cityListView.setSelection(position+1);
            overlayText.setText(overlayString);
            overlayText.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the 1500 ms timer, so the overlay stays up
            // while the finger moves across the letters.
            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, 1500);
        }
    }
}
