/*
 * Builds a ShippingAddressList from a JSON object whose "consignees" array holds shipping
 * addresses, adding one ShippingAddress per entry in array order. Unlike ConsigneeParser, it reads
 * no shipping fare or tip.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.ShippingAddress;
import com.ixravex.app.model.ShippingAddressList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsigneeListParser extends BaseParser {
	public ShippingAddressList parseConsignees(String jsonString) throws JSONException {
		ShippingAddressList list = new ShippingAddressList();
		JSONObject jsonObject = new JSONObject(jsonString);
		// Without a "consignees" key the empty list is returned. If the key is present,
		// getJSONArray and getJSONObject throw JSONException when the value or an entry is not the
		// expected type.
		if (jsonObject.has("consignees")) {
			JSONArray jsonArray = jsonObject.getJSONArray("consignees");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				ShippingAddress address = new ShippingAddress();
				address.setId(item.optInt("id"));
				address.setProvince(item.optString("province"));
				address.setCity(item.optString("city"));
				address.setCityId(item.optInt("cityId"));
				address.setCountyId(item.optInt("countyId"));
				// The JSON "county" name goes into district, while "countyId" is kept separately.
				// Missing numeric ids become 0 and missing strings become empty.
				address.setDistrict(item.optString("county"));
				address.setPhone(item.optString("phone"));
				address.setReceiverName(item.optString("name"));
				address.setDetail(item.optString("address"));
				address.setCoord(item.optString("coord"));
				// "secondPhone" is stored as the backup phone.
				address.setBackupPhone(item.optString("secondPhone"));
				list.addItem(address);
			}
		}
		return list;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseConsignees(text);
	}
}
