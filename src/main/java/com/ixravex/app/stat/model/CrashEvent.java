/*
 * Holds a type-4 crash record and converts it to and from the shared {type, data} JSON envelope.
 * fromJson reads the inner data object, not the envelope. Both directions use the same five
 * snake_case keys, so a record survives a round trip.
 */
package com.ixravex.app.stat.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashEvent extends Event {
    public String osVersion;
    public String modelName;
    public String activity;
    public String throwTime;
    public String stacktrace;

    /**
     * Protected, so code outside this package gets instances through fromJson or a subclass.
     */
    protected CrashEvent() {
        super(4);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject();
            // Null fields are left out of the output, since org.json drops a key that is put with
            // null.
            dataObj.put("os_version", osVersion);
            dataObj.put("model_name", modelName);
            dataObj.put("activity", activity);
            dataObj.put("throw_time", throwTime);
            dataObj.put("stacktrace", stacktrace);

            json.put("type", getType());
            json.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static CrashEvent fromJson(JSONObject data) {
        CrashEvent event = new CrashEvent();
        // Passing null as the fallback keeps absent keys null instead of turning them into empty
        // strings, which matches how toJson omits them.
        event.osVersion = data.optString("os_version", null);
        event.modelName = data.optString("model_name", null);
        event.activity = data.optString("activity", null);
        event.throwTime = data.optString("throw_time", null);
        event.stacktrace = data.optString("stacktrace", null);
        return event;
    }
}
