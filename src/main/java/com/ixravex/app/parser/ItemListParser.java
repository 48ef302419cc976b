/*
 * Parses a product listing JSON object into a ProductGroup whose title comes from "title" and
 * whose code comes from "uri", then converts each element of "items" into a Product2. Many JSON
 * keys feed setters with different names; for example, "label1" goes to setImageUrl and "img" to
 * setDescription. The pairing therefore has to be read line by line rather than inferred from
 * names.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Product2;
import com.ixravex.app.model.ProductGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListParser extends BaseParser {
	public ProductGroup parseItemList(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		JSONArray jsonItem = jsonObject.optJSONArray("items");
		ProductGroup itemList = new ProductGroup();
		ArrayList<Product2> items = null;
		itemList.setTitle(jsonObject.optString("title"));
		itemList.setCode(jsonObject.optString("uri"));
		
	      // When "items" is missing or not an array, setProducts is never called. An empty array
	      // instead yields an empty list.
	      if(null != jsonItem) {
	      items = new ArrayList<Product2>();
	      for(int i = 0; i < jsonItem.length(); i++) {
	        // jsonObject is reused for each element here, so after this point it no longer refers
	        // to the root; title and code must be read before the loop.
	        jsonObject = jsonItem.optJSONObject(i);	    
			Product2 itemInfo = new Product2();
			itemInfo.setProductId(jsonObject.optInt("id"));
			itemInfo.setName(jsonObject.optString("name"));
			itemInfo.setImageUrl(jsonObject.optString("label1"));
			itemInfo.setThumbnail(jsonObject.optString("label2"));
			itemInfo.setDescription(jsonObject.optString("img"));
			itemInfo.setPhoto(jsonObject.optString("imgCover"));
			itemInfo.setUnit(jsonObject.optString("unitId"));
			// optDouble returns NaN, not 0, when "oriPrice" or "price" is absent.
			itemInfo.setPrice(jsonObject.optDouble("oriPrice"));
			itemInfo.setSalePrice(jsonObject.optDouble("price"));
			itemInfo.setStock(jsonObject.optInt("size"));
			itemInfo.setBarcode(jsonObject.optString("label"));
			itemInfo.setSales(jsonObject.optInt("unit"));
			itemInfo.setCategory(jsonObject.optString("info"));
			itemInfo.setSortWeight(jsonObject.optInt("brandId"));
			itemInfo.setSpec(jsonObject.optString("brandName"));
			itemInfo.setFlavor(jsonObject.optString("imgCoverLabel"));
			itemInfo.setQuantityLimit(jsonObject.optInt("imgCoverLabelColor"));
			itemInfo.setLabel(jsonObject.optString("info1"));
			itemInfo.setNote(jsonObject.optString("info2"));
			itemInfo.setShareText(jsonObject.optString("uri"));
			itemInfo.setTags(jsonObject.optString("r"));
			items.add(itemInfo);
		}
	      itemList.setProducts(items);
	  }
	return itemList;
	}
	
	@Override
	public Object parse(String json) throws JSONException {
		return parseItemList(json);
	}
}
