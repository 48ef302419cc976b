/*
 * Maps a user profile JSON object onto WeixinProfile, reading every field leniently except
 * "unionid", which getString requires, so a response without it fails with JSONException.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.WeixinProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends BaseParser {

    public WeixinProfile parseUserInfo(String json) throws JSONException {
        WeixinProfile profile = new WeixinProfile();
        JSONObject o = new JSONObject(json);
        profile.setNickname(o.optString("nickname"));
        profile.setOpenid(o.optString("openid"));
        // sex is read as an int and becomes 0 when absent.
        profile.setSex(o.optInt("sex"));
        profile.setProvince(o.optString("province"));
        profile.setCity(o.optString("city"));
        profile.setCountry(o.optString("country"));
        profile.setHeadImgUrl(o.optString("headimgurl"));
        profile.setUnionId(o.getString("unionid"));
        return profile;
    }

    @Override
    public Object parse(String string) throws JSONException {
        return parseUserInfo(string);
    }
}
