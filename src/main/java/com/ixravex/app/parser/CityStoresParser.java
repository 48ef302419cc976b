/*
 * Builds a CityShops from JSON by copying the city name, map center and zoom level. Every item
 * inside every entry of "storeGroups" then becomes a Shop that is tagged with its group's name and
 * added in array order. A missing "storeGroups" or "items" key simply leaves the shop list as
 * CityShops starts it.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.CityShops;
import com.ixravex.app.model.Shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityStoresParser extends BaseParser {

	public CityShops parseCityStores(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);

		CityShops cityStores = new CityShops();
		cityStores.setCityName(jsonObject.optString("cityName"));
		cityStores.setCityCenter(jsonObject.optString("cityCenter"));
		cityStores.setZoomLevel(jsonObject.optInt("zoomLevel"));

		// Shops
		if (jsonObject.has("storeGroups")) {
			// has() checks presence only; the value must be an array, since getJSONArray throws
			// JSONException for any other type.
			JSONArray jsonShops = jsonObject.getJSONArray("storeGroups");
			int count = jsonShops.length();
			for (int i = 0; i < count; i++) {
				// getJSONObject throws JSONException when an element is not an object, which
				// aborts the whole parse instead of skipping that group.
				JSONObject jsonShop = jsonShops.getJSONObject(i);
				String groupName = jsonShop.optString("groupName");

				if (jsonShop.has("items")) {
					JSONArray jsonItems = jsonShop.getJSONArray("items");
					int itemCount = jsonItems.length();
					for (int j = 0; j < itemCount; j++) {
						JSONObject jsonItem = jsonItems.getJSONObject(j);
						Shop shop = new Shop();
						shop.setId(jsonItem.optInt("id"));
						shop.setName(jsonItem.optString("name"));
						// The group name is copied onto each shop, which flattens the groups into
						// one list; for example, two groups of three items each give six shops.
						shop.setGroupName(groupName);
						shop.setAddress(jsonItem.optString("address"));
						shop.setPhone(jsonItem.optString("phone"));
						shop.setTip(jsonItem.optString("tip"));
						cityStores.addShop(shop);
					}
				}
			}
		}

		return cityStores;
	}

	@Override
	public Object parse(String json) throws JSONException {
		return parseCityStores(json);
	}

}
