/*
 * A wheel picker, built on AddressWheelView, whose adapter is swapped between solar and lunar
 * year, month and day lists from PickerOptions. Indices map to values by fixed offsets: year index
 * 0 is 1902, and month or day index 0 is 1. The setters subtract these offsets and the getters add
 * them. The setters ending in WithDefault load their list and then select an index, while
 * setLunarMonth and setSolarDay only replace the adapter.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.util.AttributeSet;

import com.ixravex.app.Adapter.ArrayWheelAdapter;
import com.ixravex.app.util.PickerOptions;

public class DateWheelView extends AddressWheelView {

    public DateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadSolarYears() {
        String years[] = PickerOptions.getYearOptions();
        this.setAdapter(new ArrayWheelAdapter<String>(years));
    }

    public void loadSolarMonths() {
        String months[] = PickerOptions.getMonthOptions();
        this.setAdapter(new ArrayWheelAdapter<String>(months));
    }

    public void loadLunarYears() {
        String years[] = PickerOptions.getGanzhiYearOptions();
        this.setAdapter(new ArrayWheelAdapter<String>(years));
    }

    public void loadLunarMonths() {
        String months[] = PickerOptions.getLunarMonthNames();
        this.setAdapter(new ArrayWheelAdapter<String>(months));
    }

    public void loadLunarDays() {
        String days[] = PickerOptions.getLunarDayNames();
        this.setAdapter(new ArrayWheelAdapter<String>(days));
    }

    /**
     * Index 14 gives day 15; the same +1 mapping serves solar and lunar days.
     */
    public int getCurrentDay() {
        return (getCurrentItem() + 1);
    }

    public int getCurrentMonth() {
        return (getCurrentItem() + 1);
    }

    /**
     * Index 0 gives 1902, so index 123 gives 2025.
     */
    public int getCurrentYear() {
        return (getCurrentItem() + 1902);
    }

    /**
     * The list is loaded first because setCurrentItem selects within the adapter that is current.
     */
    public void setLunarDayWithDefault(int day) {
        loadLunarDays();
        setCurrentItem(day - 1);
    }

    /**
     * The list comes from getLunarMonthOptions(month); no item is selected here.
     */
    public void setLunarMonth(int month) {
        String monthOptions[] = PickerOptions.getLunarMonthOptions(month);
        this.setAdapter(new ArrayWheelAdapter<String>(monthOptions));
    }

    public void setLunarMonthWithDefault(int month) {
        loadLunarMonths();
        setCurrentItem(month - 1);
    }

    /**
     * Inverse of getCurrentYear: year 2000 selects index 98.
     */
    public void setLunarYearWithDefault(int year) {
        loadLunarYears();
        setCurrentItem(year - 1902);
    }

    /**
     * The day list comes from getDayOptions(day); no item is selected here.
     */
    public void setSolarDay(int day) {
        String days[] = PickerOptions.getDayOptions(day);
        this.setAdapter(new ArrayWheelAdapter<String>(days));
    }

    public void setSolarMonthWithDefault(int month) {
        loadSolarMonths();
        setCurrentItem(month - 1);
    }

    public void setSolarYearWithDefault(int year) {
        loadSolarYears();
        setCurrentItem(year - 1902);
    }
}
