/*
 * Shows a bottom dialog with three non-cyclic wheels for province, city and country, filled from
 * string arrays and positioned at stored start indices, and on Save reports the chosen strings and
 * positions. Arrays and indices given through the *AndIndex and index setters are only stored;
 * show() applies them when it builds fresh wheels each time it runs. setCountries and setCities
 * instead change the live wheels, so they need show() to have run first. Each wheel's scroll
 * changes are passed to an optional per-wheel listener, which is a hook for reloading one wheel's
 * list when another wheel moves.
 */
package com.ixravex.app.View;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixravex.app.Adapter.ArrayWheelAdapter;
import com.ixravex.app.R;
import com.ixravex.app.util.AppUtils;

public class AddressPickerDialog {
    private Context context;
    private String title;
    private AddressWheelView provinceWheel, cityWheel, countryWheel;
    private String[] provinces = null, cities = null, countries = null;
    private OnAddressSelectedListener selectedListener;
    /**
     * Start positions for the wheels; confirm() writes the confirmed positions back here, so the
     * next show() opens where the user last saved.
     */
    private int provinceIndex, cityIndex, countryIndex;

    /**
     * Read only when a wheel scrolls, so these may be set before or after show().
     */
    private OnWheelChangeListener provinceListener;
    private OnWheelChangeListener cityListener;
    private OnWheelChangeListener countryListener;


    public AddressPickerDialog(Context context,String title) {
        this.context = context;
        this.title = title;
    }

    private Dialog dialog;
    public void show(){

        // The translucent no-title theme keeps the window free of a title bar and an opaque
        // background.
        dialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
        // With full width, BOTTOM anchors the sheet along the bottom edge.
        params.gravity=android.view.Gravity.BOTTOM|android.view.Gravity.RIGHT;
        // The 0.5 dim only takes effect together with FLAG_DIM_BEHIND, which is added further
        // down.
        params.dimAmount=0.5f;
        dialog.getWindow().setAttributes(params);

        View _view = LayoutInflater.from(context).inflate(R.layout.selectaddress, null);

        provinceWheel = (AddressWheelView)_view.findViewById(R.id.province);
         cityWheel = (AddressWheelView)_view.findViewById(R.id.city);
         countryWheel = (AddressWheelView) _view.findViewById(R.id.country);

        Button btnSave = (Button) _view.findViewById(R.id.save);
        Button btnCancel = (Button) _view.findViewById(R.id.cancel);

        // With a null title, the title view keeps whatever text the layout gives it.
        if(title != null){
            TextView titleView = (TextView)_view.findViewById(R.id.title);
            titleView.setText(title);
        }

        provinceWheel.setVisibleItems(5);
        countryWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);

        provinceWheel.setItemTextSize(AppUtils.dpToPx(context,13));
        cityWheel.setItemTextSize(AppUtils.dpToPx(context,13));
        countryWheel.setItemTextSize(AppUtils.dpToPx(context,13));

        // A wheel whose array was never set gets no adapter here.
        if(this.provinces != null) {
            provinceWheel.setAdapter(new ArrayWheelAdapter<String>(this.provinces));
            provinceWheel.setCyclic(false);
        }
        if(this.countries != null) {
            countryWheel.setAdapter(new ArrayWheelAdapter<String>(this.countries));
            countryWheel.setCyclic(false);
        }
        if(this.cities != null) {
            cityWheel.setAdapter(new ArrayWheelAdapter<String>(this.cities));
            cityWheel.setCyclic(false);
        }

        // The wrapper looks up provinceListener when the wheel scrolls, not when it is registered,
        // so a listener set later is still used.
        provinceWheel.addChangedListener(new OnWheelScrollListener() {
            @Override
            public void onWheelScrolled(WheelItem items, int oldValue, int newValue) {
                if(provinceListener != null){
                    provinceListener.onWheelChanged(items, oldValue, newValue);
                }
            }
        });

        cityWheel.addChangedListener(new OnWheelScrollListener() {
            @Override
            public void onWheelScrolled(WheelItem items, int oldValue, int newValue) {
                if(cityListener != null){
                    cityListener.onWheelChanged(items, oldValue, newValue);
                }
            }
        });

        countryWheel.addChangedListener(new OnWheelScrollListener() {
            @Override
            public void onWheelScrolled(WheelItem items, int oldValue, int newValue) {
                if(countryListener != null){
                    countryListener.onWheelChanged(items, oldValue, newValue);
                }
            }
        });

        // confirm() runs before dismiss() so it can read the wheel positions.
        btnSave.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                confirm();
                dialog.dismiss();
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        // Positions are applied after the adapters are set, so each index refers to the new list.
        provinceWheel.setCurrentItem(provinceIndex);
        cityWheel.setCurrentItem(cityIndex);
        countryWheel.setCurrentItem(countryIndex);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        dialog.setContentView(_view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.AnimationUpInDownOut);

        dialog.show();
    }

    /**
     * Stored without a bounds check and only used on the next show().
     */
    public void setProvinceIndex(int idx){
        this.provinceIndex = idx;
    }
    public void setProvinceListener(OnWheelChangeListener provinceListener) {
        this.provinceListener = provinceListener;
    }

    public void setSelectedListener(OnAddressSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * countryWheel is assigned only in show(), so this needs show() to have run. With a null array
     * the old adapter stays, but the wheel still jumps to item 0. countryIndex is left unchanged.
     */
    public void setCountries(String[] countries) {
        this.countries = countries;
        if(this.countries != null) {
            countryWheel.setAdapter(new ArrayWheelAdapter<String>(this.countries));
            // A single entry gives a non-cyclic wheel, so one item does not repeat around the
            // wheel.
            countryWheel.setCyclic(this.countries.length > 1);
        }
        countryWheel.setCurrentItem2(0,true);
    }

    /**
     * cities must be non-null because its length is read. Out-of-range indices are ignored: with 3
     * cities, index 5 leaves cityIndex as before. A negative index passes the check. The wheel
     * itself is not updated until show().
     */
    public void setCitiesAndIndex(String[] cities,int index) {
        this.cities = cities;
        if(index < cities.length){
            this.cityIndex = index;
        }
    }

    /**
     * With no selected listener, nothing happens and the stored indices are not updated either.
     * Otherwise the index callback fires before the address callback.
     */
    public void confirm(){
        if(selectedListener != null) {
            String province = provinceWheel.getCurrentString();
            String city = cityWheel.getCurrentString();
            String country = countryWheel.getCurrentString();
            provinceIndex = provinceWheel.getCurrentItem();
            cityIndex = cityWheel.getCurrentItem();
            countryIndex = countryWheel.getCurrentItem();

            // Only the province and country positions are reported; the city position is not.
            selectedListener.onIndexSelected(provinceWheel.getCurrentItem(),countryWheel.getCurrentItem());
            selectedListener.onAddressSelected(province,city,country);
        }
    }

    public void setCityIndex(int idx){
        this.cityIndex = idx;
    }

    public void setCityListener(OnWheelChangeListener cityListener) {
        this.cityListener = cityListener;
    }

    /**
     * Like setCountries, this needs the wheels from show() and resets the city wheel to item 0
     * even when the array is null.
     */
    public void setCities(String[] cities) {
        this.cities = cities;
        if(this.cities != null) {
            cityWheel.setAdapter(new ArrayWheelAdapter<String>(this.cities));
            cityWheel.setCyclic(this.cities.length > 1);
        }
        cityWheel.setCurrentItem2(0,true);
    }

    /**
     * Same rule as setCitiesAndIndex: an index at or beyond the length is ignored, and a null
     * array fails on the length read.
     */
    public void setProvincesAndIndex(String[] provinces,int idx) {
        this.provinces = provinces;
        if(idx < this.provinces.length){
            this.provinceIndex = idx;
        }
    }

    public void setCountryIndex(int idx){
        this.countryIndex = idx;
    }

    public void setCountryListener(OnWheelChangeListener countryListener) {
        this.countryListener = countryListener;
    }

    public void setCountriesAndIndex(String[] countries,int index) {
        this.countries = countries;
        if(index < this.countries.length){
            this.countryIndex = index;
        }
    }

    public interface OnWheelChangeListener {
        void onWheelChanged(WheelItem items, int oldValue, int newValue);
    }

    /**
     * Receives the three wheels' current strings and, separately, the province and country
     * positions.
     */
    public interface OnAddressSelectedListener {
        void onAddressSelected(String province,String city,String country);
        void onIndexSelected(int provinceIndex,int countryIndex);
    }
}
