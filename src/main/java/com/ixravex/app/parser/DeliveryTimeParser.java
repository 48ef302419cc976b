/*
 * Turns a JSON list of deliverable dates into a SpecIndex that offers the same SpecItem objects
 * three ways: a flat list in input order, a dictionary keyed by year, month and day, and groups
 * keyed by month with a month list in first-seen order. Each item's calendar fields are derived
 * from its timestamp through DateUtils. parse delegates to parseDeliveryTimes.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.SpecIndex;
import com.ixravex.app.model.SpecItem;
import com.ixravex.app.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryTimeParser extends BaseParser {
	public DeliveryTimeParser() {
		super();
	}

	public SpecIndex parseDeliveryTimes(String json) throws JSONException {
		SpecIndex index = new SpecIndex();
		List<SpecItem> specItems = new ArrayList<SpecItem>();
	    HashMap<String, SpecItem> itemDict = new HashMap<String, SpecItem>();
        HashMap<Integer, List<SpecItem>> itemGrp = new HashMap<Integer, List<SpecItem>>();
		List<Integer> months = new ArrayList<Integer>();
		JSONObject jobj = new JSONObject(json);
		index.setR(jobj.optString("r"));
        // When items is absent only r is set, and months, groups, list and dictionary are left
        // unset on the index.
        if (jobj.has("items")) {
        	JSONArray items = jobj.optJSONArray("items");
        	int size = items.length();
            for (int i = 0; i < size; i++) {
            	JSONObject dateObj = items.optJSONObject(i);
            	SpecItem date = new SpecItem();
            	date.setLabel(dateObj.optString("label"));
	    		date.setValue(dateObj.optString("value"));
	    		date.setPrice(dateObj.optString("price"));
            	long timestamp = dateObj.optLong("timestamp");
	            date.setTimestamp(timestamp);
	            int year = DateUtils.getYear(timestamp);
	            date.setYear(year);
	            int day = DateUtils.getDayOfMonth(timestamp);
	            date.setDay(day);
	            date.setWeekday(DateUtils.getDayOfWeek(timestamp));
	            int m = DateUtils.getMonth(timestamp);
	            date.setMonth(m);
	            // This key is per day, so two items on the same day share it: the later one
	            // replaces the earlier in itemDict, while both stay in specItems.
	            String key = year + ":" + m + ":" + day;
	            date.setKey(key);
	            date.setDayLabel(DateUtils.getDayLabel(timestamp));

	            specItems.add(date);
	            itemDict.put(key, date);

	            // Groups are keyed on the month number alone, so the same month number from
	            // different years falls into one group; the first item of a month adds it to
	            // months, and later ones append to its list.
	            if (!itemGrp.containsKey(m)) {
	            	months.add(m);
	            	List<SpecItem> lst = new ArrayList<SpecItem>();
	            	lst.add(date);
                    itemGrp.put(m, lst);
	            } else {
            		itemGrp.get(m).add(date);
	            }
            }

            index.setMonths(months);
            index.setItemGroups(itemGrp);
            index.setItems(specItems);
            index.setItemDict(itemDict);
        }
        return index;
	}

	@Override
	public Object parse(String json) throws JSONException {
	    return parseDeliveryTimes(json);
	}
}
