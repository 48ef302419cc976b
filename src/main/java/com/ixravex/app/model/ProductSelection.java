/*
 * Keeps a list of FilterGroup items, one extra selected group, and a province, city and area with
 * their ids and names. The name setters turn blank input into "", so getLabel can compare and join
 * the names without null checks. getSelectedValues reads the enabled options of each group into a
 * map from group title to text. clearSelections disables all of them, so once it completes, a
 * later getSelectedValues call adds no entries.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

import com.ixravex.app.parser.Payload;
import com.ixravex.app.util.StringUtils;

public class ProductSelection implements Payload, Serializable {
	private ArrayList<FilterGroup> items;
	private int provinceId;
	/**
	 * Names start as "" rather than null, matching what the setters store for blank input, so
	 * getLabel's equals call always has a non-null receiver.
	 */
	private String provinceName = "";
	private int cityId;
	private String cityName = "";
	private int areaId;
	private String areaName = "";
	private FilterGroup selected;

	public ArrayList<FilterGroup> getItems() {
		return items;
	}

	public void setProvinceId(int paramInt) {
		this.provinceId = paramInt;
	}

	public void setSelected(FilterGroup paramFilterGroup) {
		this.selected = paramFilterGroup;
	}

	public void setProvinceName(String paramString) {
		if (StringUtils.isBlank(paramString)) {
			this.provinceName = "";
			return;
		}
		this.provinceName = paramString;
	}

	public void setItems(ArrayList<FilterGroup> paramArrayList) {
		this.items = paramArrayList;
	}

	public FilterGroup getSelected() {
		return this.selected;
	}

	public void setCityId(int paramInt) {
		this.cityId = paramInt;
	}

	public void setCityName(String paramString) {
		if (StringUtils.isBlank(paramString)) {
			this.cityName = "";
			return;
		}
		this.cityName = paramString;
	}

	/**
	 * Joins the parts with "-". provinceName is dropped when it equals cityName, and no dash is
	 * added next to blank text. Example: "A","B","C" gives "A-B-C"; "A","A","" gives "A";
	 * "","B","" gives "B".
	 */
	public String getLabel() {
		StringBuilder localStringBuilder = new StringBuilder();
		if (!this.provinceName.equals(this.cityName)) {
			localStringBuilder.append(this.provinceName);
			// Checks the builder rather than provinceName, so an empty provinceName adds no leading
			// dash.
			if (StringUtils.isNotBlank(localStringBuilder.toString()))
				localStringBuilder.append("-");
		}
		localStringBuilder.append(this.cityName);
		// The dash before areaName is skipped when nothing was written yet, so the result never
		// starts with "-".
		if (StringUtils.isNotBlank(this.areaName)) {
			if (StringUtils.isNotBlank(localStringBuilder.toString()))
				localStringBuilder.append("-");
			localStringBuilder.append(this.areaName);
		}
		return localStringBuilder.toString();
	}

	public void setAreaId(int paramInt) {
		this.areaId = paramInt;
	}

	public void setAreaName(String paramString) {
		if (StringUtils.isBlank(paramString)) {
			this.areaName = "";
			return;
		}
		this.areaName = paramString;
	}

	// Multi-select groups map to a JSON array of their enabled values;
	// other groups map to the selected range or the first enabled value.
	public HashMap<String, String> getSelectedValues() {
		// Starts empty and is returned as is when items is null.
		HashMap localHashMap = new HashMap();
		if (this.items == null)
			return localHashMap;
		// Any exception inside the loop is swallowed, and the entries gathered so far are
		// returned.
		try {
			Iterator<FilterGroup> localIterator1 = this.items.iterator();
			while (true) {
				if (!localIterator1.hasNext())
					return localHashMap;
				FilterGroup localSpecGroup = localIterator1
						.next();
				// Example: a multi-select group whose enabled options have the values "a" and "c"
				// maps its title to the JSON text ["a","c"]; a group with no enabled option gets
				// no entry.
				if (localSpecGroup.isMultiSelect()) {
					if (localSpecGroup.getOptions() == null)
						continue;
					JSONArray localJSONArray = new JSONArray();
					Iterator<SpecValue> localIterator2 = localSpecGroup.getOptions()
							.iterator();
					while (localIterator2.hasNext()) {
						SpecValue localSpecValue = localIterator2
								.next();
						if (localSpecValue.isEnabled())
							localJSONArray.put(localSpecValue.getValue());
					}
					if ((localJSONArray.length() == 0)
							|| (!StringUtils.isNotBlank(localJSONArray
									.toString())))
						continue;
					// put replaces any earlier entry, so when two groups share a title only the
					// later one is kept.
					localHashMap.put(localSpecGroup.getTitle(),
							localJSONArray.toString());
					continue;
				}
				// The selected option's range is used only when that option exists and is enabled;
				// otherwise the loop below falls back to the options. Example: an enabled selected
				// option with startIndex 10 and endIndex 20 gives the text "10-20".
				if ((localSpecGroup.getSelectedOption() == null)
						|| (!localSpecGroup.getSelectedOption().isEnabled())
						|| (!StringUtils.isNotBlank(""
								+ localSpecGroup.getSelectedOption()
										.getStartIndex() + "-"
								+ localSpecGroup.getSelectedOption()
										.getEndIndex()))) {
					if (localSpecGroup.getOptions() == null)
						continue;
					Iterator<SpecValue> localIterator3 = localSpecGroup.getOptions()
							.iterator();
					// Takes the first enabled option with a non-blank value and stops, so any
					// later enabled options in a single-select group are ignored.
					while (localIterator3.hasNext()) {
						SpecValue localSpecValue = localIterator3
								.next();
						if ((!localSpecValue.isEnabled())
								|| (!StringUtils.isNotBlank(localSpecValue
										.getValue())))
							continue;
						localHashMap.put(localSpecGroup.getTitle(), ""
								+ localSpecValue.getValue());
						break;
					}
				} else
					localHashMap.put(localSpecGroup.getTitle(), ""
							+ localSpecGroup.getSelectedOption()
									.getStartIndex()
							+ "-"
							+ localSpecGroup.getSelectedOption()
									.getEndIndex());
			}
			
		} catch (Exception localException) {
		}
		return localHashMap;
	}

	/**
	 * Resets each group's selected option to disabled with both indexes at -1, the same values a
	 * new SpecValue starts with. It then disables every option of each group and of the selected
	 * group.
	 */
	public void clearSelections() {
		// Any exception is swallowed and ends the reset where it occurred; with a null items list,
		// nothing is reset.
		try {
			Iterator<FilterGroup> localIterator1 = getItems().iterator();
			while (localIterator1.hasNext()) {
				FilterGroup localSpecGroup = localIterator1
						.next();
				if (localSpecGroup.getSelectedOption() != null) {
					localSpecGroup.getSelectedOption().setEnabled(false);
					localSpecGroup.getSelectedOption().setStartIndex(-1);
					localSpecGroup.getSelectedOption().setEndIndex(-1);
				}
				if (localSpecGroup.getOptions() != null) {
					Iterator<SpecValue> localIterator3 = localSpecGroup.getOptions()
							.iterator();
					while (localIterator3.hasNext()) {
						SpecValue localSpecValue3 = localIterator3
								.next();
						localSpecValue3.setEnabled(false);
					}
				}
			}
			if ((getSelected() != null)
					&& (getSelected().getOptions() != null)) {
				Iterator<SpecValue> localIterator2 = getSelected().getOptions()
						.iterator();
				while (localIterator2.hasNext()) {
					SpecValue localSpecValue2 = localIterator2
							.next();
					localSpecValue2.setEnabled(false);
				}
			}
		} catch (Exception localException) {
		}
	}

	public int getProvinceId() {
		return this.provinceId;
	}

	public String getProvinceName() {
		return this.provinceName;
	}

	public int getCityId() {
		return this.cityId;
	}

	public String getCityName() {
		return this.cityName;
	}

	public int getAreaId() {
		return this.areaId;
	}

	public String getAreaName() {
		return this.areaName;
	}
}
