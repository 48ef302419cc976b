/*
 * Reads a JSON object into a Counter by copying its token string, uid and expires-in value; parse
 * delegates here, and a missing or mistyped field makes getString or getInt throw JSONException
 * instead of falling back to a default.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Counter;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTokenParser extends BaseParser {
	public AuthTokenParser() {
		super();
	}

	public Counter parseAuthToken(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		Counter authToken = new Counter();
		authToken.setToken(jobj.getString("tok"));
		authToken.setUid(jobj.getInt("uid"));
		authToken.setExpiresIn(jobj.getInt("expired_in"));
		return authToken;
	}

	@Override
	public Object parse(String json) throws JSONException {
		return parseAuthToken(json);
	}
}
