/*
 * Base type for statistics events. It stores the numeric type code that each subclass fixes in its
 * constructor (1 client time, 2 session, 3 page, 4 crash, 6 custom) and requires every subclass to
 * serialize itself through toJson. addBaseInfo is a smaller counterpart to
 * ClientTimeEvent.addDeviceInfo and writes only four identity fields.
 */
package com.ixravex.app.stat.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixravex.app.stat.StatManager;

public abstract class Event {

    private int type;

    public Event(int type) {
        this.type = type;
    }

    /**
     * If type is missing or is not an int, the exception is swallowed and type keeps its default
     * of 0, a code none of the subclasses here use.
     */
    public Event(JSONObject json) {
        try {
            type = json.getInt("type");
        } catch (JSONException e) { }
    }

    public int getType() {
        return type;
    }

    abstract public JSONObject toJson();

    public static JSONObject addBaseInfo(JSONObject dataObj) {
        DeviceInfo deviceInfo = StatManager.getInstance().buildStatInfo(null);
        try {
            dataObj.put("udid", deviceInfo.getUdid());
            dataObj.put("product_key", deviceInfo.getProductKey());
            dataObj.put("channel_id", deviceInfo.getChannelId());
            dataObj.put("version_code", deviceInfo.getVersionCode());
        } catch (JSONException e) { }
        return dataObj;
    }
}
