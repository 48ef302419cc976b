package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.HashMap;
import java.util.List;

/**
 * The presale calendar (DeliveryTimeParser): its key ("r"), the months in first-seen order, the
 * days of each month and the days by "year:month:day".
 */
public class SpecIndex implements Payload {

	private String r;
	private List<Integer> months;
	private HashMap<Integer, List<SpecItem>> itemGroups;
	private List<SpecItem> items;
	private HashMap<String, SpecItem> itemDict;

	public void setR(String r) {
		this.r = r;
	}

	public String getKey() {
		return r;
	}

	public void setMonths(List<Integer> months) {
		this.months = months;
	}

	public List<Integer> getIds() {
		return months;
	}

	public void setItemGroups(HashMap<Integer, List<SpecItem>> itemGroups) {
		this.itemGroups = itemGroups;
	}

	public HashMap<Integer, List<SpecItem>> getGroupedSpecs() {
		return itemGroups;
	}

	public void setItems(List<SpecItem> items) {
		this.items = items;
	}

	public void setItemDict(HashMap<String, SpecItem> itemDict) {
		this.itemDict = itemDict;
	}

	public HashMap<String, SpecItem> getSpecMap() {
		return itemDict;
	}
}
