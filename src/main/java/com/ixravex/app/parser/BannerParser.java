/*
 * Reads banner entries from the "items" array of a JSON object into AddressDetail objects, storing
 * each banner field in an address setter: title into city, image into district, label into
 * province, uri into street, the unbordered image into detail and id into zip. parseBannerList
 * builds the JSON, hands the array to parseBanners and wraps the result.
 */
package com.ixravex.app.parser;

import java.util.ArrayList;

import com.ixravex.app.model.AddressDetail;
import com.ixravex.app.model.AddressDetailList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser extends BaseParser {
	private ArrayList<AddressDetail> parseBanners(JSONArray jsonArray) {
		ArrayList<AddressDetail> ret = new ArrayList<AddressDetail>();
		// A null or empty array yields an empty list, so the returned list always has its
		// addresses set.
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				AddressDetail item = new AddressDetail();
				item.setCity(jsonObject.optString("title"));
				item.setDistrict(jsonObject.optString("image"));
				item.setProvince(jsonObject.optString("label"));
				item.setStreet(jsonObject.optString("uri"));
				item.setDetail(jsonObject.optString("bannerNotBorderImg"));
				// The id is read as a string, so a numeric id such as 12 is stored as "12".
				item.setZip(jsonObject.optString("id"));
				ret.add(item);
			}
		}
		return ret;
	}

	public AddressDetailList parseBannerList(String jsonString)
			throws JSONException {
		AddressDetailList ret = new AddressDetailList();
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray jsonArray = jsonObject.optJSONArray("items");
		ret.setAddresses(parseBanners(jsonArray));
		return ret;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseBannerList(text);
	}
}
