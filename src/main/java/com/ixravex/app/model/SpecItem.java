package com.ixravex.app.model;

/**
 * A day of the presale calendar. The calendar reads the year as getCount, the month as getLevel,
 * the day as getRank, the weekday as getSortOrder, the "year:month:day" key as getDescription, the
 * price as getImageUrl and the value as getCode; checked marks weekends, enabled days on sale.
 */
public class SpecItem {

	private String label;
	private String value;
	private String price;
	private long timestamp;
	private int year;
	private int month;
	private int day;
	private int weekday;
	private String key;
	private String dayLabel;
	private boolean checked;
	private boolean enabled;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCode() {
		return value;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImageUrl() {
		return price;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getCount() {
		return year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getLevel() {
		return month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setRank(int day) {
		this.day = day;
	}

	public int getRank() {
		return day;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}

	public int getSortOrder() {
		return weekday;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setDescription(String key) {
		this.key = key;
	}

	public String getDescription() {
		return key;
	}

	public void setDayLabel(String dayLabel) {
		this.dayLabel = dayLabel;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
