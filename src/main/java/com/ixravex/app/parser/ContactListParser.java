/*
 * Reads a top-level JSON array of contacts, each with id, name and phone, into a SpecOptionList in
 * array order.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.SpecOption;
import com.ixravex.app.model.SpecOptionList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListParser extends BaseParser {
	public SpecOptionList parseContacts(String jsonString) throws JSONException {
		SpecOptionList list = new SpecOptionList();
		// The input must be an array, not an object. An object string or a non-object entry makes
		// the constructor or getJSONObject throw JSONException.
		JSONArray jsonArray = new JSONArray(jsonString);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			SpecOption contact = new SpecOption();
			contact.setId(item.optInt("id"));
			contact.setName(item.optString("name"));
			contact.setPhone(item.optString("phone"));
			list.addOption(contact);
		}
		return list;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseContacts(text);
	}
}
