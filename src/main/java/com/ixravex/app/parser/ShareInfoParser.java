/*
 * Copies the share tips, URL, title, thumbnail URL and expiry from a flat JSON object into a
 * Notice; missing strings become empty.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Notice;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfoParser extends BaseParser {
	public Notice parseShareInfo(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		Notice ret = new Notice();
		ret.setShareTips(jsonObject.optString("shareTips"));
		ret.setShareUrl(jsonObject.optString("shareUrl"));
		ret.setShareTitle(jsonObject.optString("shareTitle"));
		ret.setShareThumbUrl(jsonObject.optString("shareThumbUrl"));
		// expireAt is read as a long, so values beyond the int range are kept whole; a missing
		// value gives 0.
		ret.setExpireAt(jsonObject.optLong("expireAt"));
		return ret;
	}

	@Override
	public Object parse(String text) throws JSONException {
		return parseShareInfo(text);
	}
}
