/*
 * Builds a MessageGroup from a JSON object: the serviceNumber string plus one MessageItem per
 * entry of items, appended in input order; parse delegates to parseMessages.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.MessageGroup;
import com.ixravex.app.model.MessageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListParser extends BaseParser {
	public MessageListParser() {
		super();
	}

	public MessageGroup parseMessages(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);

		JSONArray items = jobj.optJSONArray("items");
		MessageGroup msgList = new MessageGroup();
		msgList.setServiceNumber(jobj.optString("serviceNumber"));

		// The null check in the loop condition lets a missing items array yield a group with no
		// messages; each entry is cast to JSONObject, so a non-object entry throws
		// ClassCastException.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject o = (JSONObject) items.get(i);
			MessageItem msg = new MessageItem();
			msg.setId(o.optInt("id"));
			msg.setAddOn(o.optLong("add_on"));
			msg.setType(o.optString("type"));
			msg.setContent(o.optString("content"));
			msg.setResponse(o.optInt("is_response") == 1);
			msgList.addMessage(msg);
		}

		return msgList;
	}

	@Override
	public Object parse(String json) throws JSONException {
	    return parseMessages(json);
	}
}
