/*
 * Groups a titled list of SpecValue options with an optional, separately held selectedOption, and
 * turns their enabled flags into selection summaries. selectByName and setAllChecked change
 * enabled flags in place; getSelectedText and getSelectedOptionNames read them back. copy rebuilds
 * the group, calling copy() on each option and on selectedOption.
 */
package com.ixravex.app.model;

import com.ixravex.app.util.StringUtils;
import java.io.Serializable;
import java.util.ArrayList;

public class FilterGroup implements Serializable {

	private String title;
	private String subtitle;
	private SpecValue selectedOption;
	private ArrayList<SpecValue> options;
	private boolean multiSelect;

	public ArrayList<SpecValue> getOptions() {
		return options;
	}

	public void setSelectedOption(SpecValue selectedOption) {
		this.selectedOption = selectedOption;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOptions(ArrayList<SpecValue> options) {
		this.options = options;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public String getTitle() {
		if (StringUtils.isBlank(title)) {
			return "";
		}
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Only options whose isAll() is true change; every other option keeps its enabled state. A
	 * null or empty list is a no-op.
	 */
	public void setAllChecked(boolean checked) {
		if (options == null || options.size() == 0) {
			return;
		}
		for (int i = 0; i < options.size(); i++) {
			SpecValue option = options.get(i);
			if (option.isAll()) {
				option.setEnabled(checked);
			}
		}
	}

	public SpecValue getSelectedOption() {
		return selectedOption;
	}

	/**
	 * Enables each option whose label equals name and disables all others, so options sharing that
	 * label all end up enabled and a name matching nothing clears every option.
	 */
	public void selectByName(String name) {
		if (options == null || options.size() == 0) {
			return;
		}
		for (int i = 0; i < options.size(); i++) {
			SpecValue option = options.get(i);
			option.setEnabled(option.getLabel().equals(name));
		}
	}

	/**
	 * Routed to copy() rather than super.clone(), so the class does not need to implement
	 * Cloneable.
	 */
	@Override
	public Object clone() {
		return this.copy();
	}

	public String getSubtitle() {
		if (StringUtils.isBlank(subtitle)) {
			return "";
		}
		return subtitle;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public FilterGroup copy() {
		FilterGroup filter = new FilterGroup();
		// title goes through getTitle, so a blank title becomes "" in the copy, while subtitle is
		// copied raw.
		filter.title = this.getTitle();
		filter.subtitle = this.subtitle;
		filter.multiSelect = this.multiSelect;

		// A null options list becomes an empty list in the copy, never null.
		ArrayList<SpecValue> clonedOptions = new ArrayList<SpecValue>();
		if (options != null) {
			for (SpecValue option : options) {
				clonedOptions.add(option.copy());
			}
		}
		// copy() is called on selectedOption separately from the option loop.
		if (this.selectedOption != null) {
			filter.setSelectedOption(this.getSelectedOption().copy());
		}
		filter.setOptions(clonedOptions);
		return filter;
	}

	/**
	 * Order of checks: null or empty options give "全部". Next, an enabled selectedOption decides
	 * alone: "全部" when both indices are -1, otherwise "start—end", e.g. 100 and 500 give
	 * "100—500". Otherwise the labels of enabled options are joined, e.g. Red and Blue give
	 * "Red,Blue", and "全部" is returned when none is enabled.
	 */
	public String getSelectedText() {
		if (options == null || options.size() == 0) {
			return "全部";
		}
		if (selectedOption != null && selectedOption.isEnabled()) {
			if (selectedOption.getStartIndex() == -1
					&& selectedOption.getEndIndex() == -1) {
				return "全部";
			} else {
				return selectedOption.getStartIndex() + "—"
						+ selectedOption.getEndIndex();
			}

		} else {
			// isFirst puts a comma only between labels, never before the first one.
			boolean isFirst = true;
			StringBuilder builder = new StringBuilder();
			for (SpecValue option : options) {
				if (option.isEnabled()) {
					if (!isFirst) {
						builder.append(",");
					}
					builder.append(option.getLabel());
					isFirst = false;
				}
			}
			return StringUtils.isBlank(builder.toString()) ? "全部" : builder.toString();
		}
	}

	/**
	 * Labels of all options in list order, whether enabled or not; an empty list for null or empty
	 * options.
	 */
	public ArrayList<String> getOptionNames() {
		ArrayList<String> names = new ArrayList<String>();
		if (options == null || options.size() == 0) {
			return names;
		}
		for (int i = 0; i < options.size(); i++) {
			names.add(options.get(i).getLabel());
		}
		return names;
	}

	/**
	 * Same walk as getOptionNames, but only enabled options contribute.
	 */
	public ArrayList<String> getSelectedOptionNames() {
		ArrayList<String> names = new ArrayList<String>();
		if (options == null || options.size() == 0) {
			return names;
		}
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).isEnabled()) {
				names.add(options.get(i).getLabel());
			}
		}
		return names;
	}

}
