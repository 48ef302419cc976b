/*
 * Shows a list of city names with the selected one drawn red and the rest dark. Tapping a label
 * makes that city the selection, redraws the list so the colors move, and then tells the optional
 * listener.
 */
package com.ixravex.app.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravex.app.R;

import java.util.ArrayList;

public class CityFilterAdapter extends BaseAdapter {

    ArrayList<String> cities;
    Activity activity;
    private String selectedCity;

    OnCitySelectedListener listener;

    public interface OnCitySelectedListener {
        void onCitySelected(String selectedCity);
    }

    class CityViewHolder {
        TextView label;
    }

    public CityFilterAdapter(ArrayList<String> cities, Activity activity, String selectedCity, OnCitySelectedListener listener) {
        super();
        this.cities = cities;
        this.selectedCity = selectedCity;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.filter_city_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.show);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.label.setText(cities.get(position));
        // Matching uses equals on the name. Every duplicate of the selected name turns red, and a
        // null selection highlights nothing.
        holder.label.setTextColor(
                activity.getResources().getColor(
                        cities.get(position).equals(selectedCity) ? R.color.red : R.color.dark));
        // A new listener on each bind ties the label to this row's city, so a recycled row never
        // acts on a stale name.
        holder.label.setOnClickListener(new CityClickListener(cities.get(position)));
        return convertView;
    }

    class CityClickListener implements View.OnClickListener {
        String city;

        public CityClickListener(String city) {
            this.city = city;
        }

        @Override
        public void onClick(View v) {
            // The selection is updated before notifyDataSetChanged so the redraw already uses the
            // new city. The listener runs afterwards.
            selectedCity = city;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onCitySelected(city);
            }
        }
    }
}
