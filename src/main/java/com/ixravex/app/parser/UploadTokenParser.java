/*
 * Reads an upload token response into an AccessToken; every field is required, so a missing one
 * makes its get call throw JSONException.
 */
package com.ixravex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTokenParser extends BaseParser {
	public AccessToken parseUploadToken(String json) throws JSONException {
		AccessToken t = new AccessToken();
		JSONObject jobj = new JSONObject(json);
		t.setUploadToken(jobj.getString("upload_token"));
		// The value is in seconds and is turned into milliseconds: 3600 gives the current time
		// plus 3,600,000 ms.
		t.setExpireTime(System.currentTimeMillis() + jobj.getLong("expires") * 1000);	//服务端返回的是相对时间
		t.setAction(jobj.getString("action"));
		return t;
	}

	@Override
	public Object parse(String json) throws JSONException {
	    return parseUploadToken(json);
	}
}
