/*
 * Parses a single shipping address JSON object into a ShippingAddress, including the shipping fare
 * and tip that the list parser does not read.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.ShippingAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsigneeParser extends BaseParser {
	public ShippingAddress parseConsignee(String jsonString) throws JSONException {
		ShippingAddress address = new ShippingAddress();
		JSONObject item = new JSONObject(jsonString);
		address.setId(item.optInt("id"));
		address.setProvince(item.optString("province"));
		address.setCity(item.optString("city"));
		address.setCityId(item.optInt("cityId"));
		address.setCountyId(item.optInt("countyId"));
		address.setDistrict(item.optString("county"));
		address.setDetail(item.optString("address"));
		address.setReceiverName(item.optString("name"));
		address.setPhone(item.optString("phone"));
		// A missing "shippingFare" gives NaN, optDouble's default, not 0, so a missing fare does
		// not read as zero.
		address.setShippingFare(item.optDouble("shippingFare"));
		address.setTip(item.optString("tip"));
		address.setBackupPhone(item.optString("secondPhone"));
		return address;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseConsignee(text);
	}
}
