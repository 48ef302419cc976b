/*
 * Models a type-1 event that carries only a client clock string. It also offers a static helper
 * that copies a full device snapshot into a JSON object. toJson wraps clientTime under
 * data.client_time next to the numeric type. addDeviceInfo needs no instance: it takes a fresh
 * DeviceInfo from StatManager on each call and writes thirty keys into the object the caller
 * passes in.
 */
package com.ixravex.app.stat.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixravex.app.stat.StatManager;

public class ClientTimeEvent extends Event {
    /**
     * Defaults to empty rather than null so toJson always writes a client_time key, because
     * org.json's put removes a key when it is given null.
     */
    public String clientTime = "";

    public ClientTimeEvent() {
        super(1);
    }

    /**
     * Changes and returns the same object it is given, so it can be chained. If any put throws,
     * the exception is swallowed and the keys already written stay, leaving a partial set.
     * first_boot goes in as the string "1" or "0", while the other flags go in as ints.
     */
    public static JSONObject addDeviceInfo(JSONObject dataObj) {
        DeviceInfo deviceInfo = StatManager.getInstance().buildStatInfo(null);
        try {
            dataObj.put("udid", deviceInfo.getUdid());
            dataObj.put("product_key", deviceInfo.getProductKey());
            dataObj.put("channel_id", deviceInfo.getChannelId());
            dataObj.put("os_version", deviceInfo.getOsVersion());
            dataObj.put("version_code", deviceInfo.getVersionCode());
            dataObj.put("version_name", deviceInfo.getVersionName());
            dataObj.put("language", deviceInfo.getLanguage());
            dataObj.put("resolution", deviceInfo.getResolution());
            dataObj.put("device_name", deviceInfo.getDeviceName());
            dataObj.put("model_name", deviceInfo.getModelName());
            dataObj.put("imei", deviceInfo.getImei());
            dataObj.put("imsi", deviceInfo.getImsi());
            dataObj.put("have_gps", deviceInfo.getHaveGps());
            dataObj.put("have_wifi", deviceInfo.getHaveWifi());
            dataObj.put("wifi_mac", deviceInfo.getWifiMac());
            dataObj.put("latitude", deviceInfo.getLatitude());
            dataObj.put("longitude", deviceInfo.getLongitude());
            dataObj.put("mccmnc", deviceInfo.getMccmnc());
            dataObj.put("network", deviceInfo.getNetwork());
            dataObj.put("device_token", deviceInfo.getDeviceToken());
            dataObj.put("is_root", deviceInfo.getIsRoot());
            dataObj.put("first_boot", deviceInfo.isFirstBoot() ? "1" : "0");
            dataObj.put("birth_year", deviceInfo.getBirthYear());
            dataObj.put("birth_month", deviceInfo.getBirthMonth());
            dataObj.put("birth_day", deviceInfo.getBirthDay());
            dataObj.put("birth_islunar", deviceInfo.getBirthIslunar());
            dataObj.put("gender", deviceInfo.getGender());
            dataObj.put("userid", deviceInfo.getUserId());
            dataObj.put("birthcnt", deviceInfo.getBirthCount());
            dataObj.put("cityId", deviceInfo.getCityId());
        } catch (JSONException e) { }
        return dataObj;
    }

    @Override
    public JSONObject toJson() {
        // The envelope is {"type": 1, "data": {"client_time": ...}}. A JSONException here is only
        // printed, so a partly built object can still be returned.
        JSONObject json = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("client_time", clientTime);
            json.put("type", getType());
            json.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
