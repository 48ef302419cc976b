/*
 * Holds one selectable value with its label, code, sort order, tip, three flags and a start and
 * end index, and can copy itself. getValue and getLabel turn blank text into "", and copy reads
 * through those getters.
 */
package com.ixravex.app.model;

import java.io.Serializable;

import com.ixravex.app.util.StringUtils;

public class SpecValue implements Serializable {
	private String value;
	private String label;
	private int sortOrder;
	private String code;
	private boolean checked;
	private boolean enabled;
	private boolean disabled;
	private String tip;
	/**
	 * -1 is the default for both indexes before any setter runs.
	 */
	private int startIndex = -1;
	private int endIndex = -1;

	public int getStartIndex() {
		return this.startIndex;
	}

	public void setStartIndex(int paramInt) {
		this.startIndex = paramInt;
	}

	public void setTip(String paramString) {
		this.tip = paramString;
	}

	public void setChecked(boolean paramBoolean) {
		this.checked = paramBoolean;
	}

	public int getEndIndex() {
		return this.endIndex;
	}

	public void setEndIndex(int paramInt) {
		this.endIndex = paramInt;
	}

	public void setCode(String paramString) {
		this.code = paramString;
	}

	public void setEnabled(boolean paramBoolean) {
		this.enabled = paramBoolean;
	}

	public String getTip() {
		return this.tip;
	}

	public void setSortOrder(int paramInt) {
		this.sortOrder = paramInt;
	}

	public void setValue(String paramString) {
		this.value = paramString;
	}

	@Override
	public Object clone() {
		// Returns a new object built by copy rather than calling super.clone.
		return copy();
	}

	public void setLabel(String paramString) {
		this.label = paramString;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public String getCode() {
		return this.code;
	}

	public String getValue() {
		if (StringUtils.isBlank(this.value))
			return "";
		return this.value;
	}

	public String getLabel() {
		if (StringUtils.isBlank(this.label))
			return "";
		return this.label;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isDisabled() {
		return this.disabled;
	}

	/**
	 * Builds a field-by-field copy, so the flags and indexes match. Because value and label pass
	 * through their getters, a blank or null value or label becomes "" in the copy, while an unset
	 * tip stays null.
	 */
	public SpecValue copy() {
		SpecValue localSpecValue = new SpecValue();
		localSpecValue.value = getValue();
		localSpecValue.label = getLabel();
		localSpecValue.sortOrder = getSortOrder();
		localSpecValue.code = getCode();
		localSpecValue.checked = isChecked();
		localSpecValue.enabled = isEnabled();
		localSpecValue.disabled = isDisabled();
		localSpecValue.tip = getTip();
		localSpecValue.startIndex = getStartIndex();
		localSpecValue.endIndex = getEndIndex();
		return localSpecValue;
	}

	/**
	 * Returns false for a blank label; otherwise it returns true only when the label equals the
	 * fixed text compared below.
	 */
	public boolean isAll() {
		if (StringUtils.isBlank(this.label))
			return false;
		return this.label.equals("全部");
	}
}
