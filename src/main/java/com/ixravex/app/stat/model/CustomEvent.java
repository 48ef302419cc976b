/*
 * Represents a type-6 user-defined event with a name, time, category and an optional flat map of
 * string parameters. toJson nests the map under data.params only when it has entries. fromJson
 * rebuilds the map from that nested object. An empty or null map therefore comes back as null
 * after a round trip.
 */
package com.ixravex.app.stat.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent extends Event {
    public String name;
    public String time;
    public HashMap<String, String> params;
    public String category;

    protected CustomEvent() {
        super(6);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("name", name);
            dataObj.put("time", time);
            dataObj.put("category", category);
            // Skipping an empty or null map means there is no params key at all, rather than an
            // empty object.
            if (params != null && params.size() != 0) {
                Iterator<String> keys = params.keySet().iterator();
                JSONObject paramObj = new JSONObject();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = params.get(key);
                    // A failure is caught per entry, so one bad pair does not stop the remaining
                    // parameters from being written.
                    try {
                        paramObj.put(key, value);
                    } catch (Exception e) { }
                }
                dataObj.put("params", paramObj);
            }
            json.put("type", getType());
            json.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static CustomEvent fromJson(JSONObject data) {
        CustomEvent event = new CustomEvent();
        event.name = data.optString("name", null);
        event.time = data.optString("time", null);
        event.category = data.optString("category", null);
        // optJSONObject returns null when params is absent or is not an object, and in that case
        // event.params stays null.
        JSONObject paramObj = data.optJSONObject("params");
        if (paramObj != null) {
            event.params = new HashMap<String, String>();
            Iterator<String> keys = paramObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString with no fallback gives an empty string for a missing value and turns
                // non-string values, such as numbers, into their text.
                event.params.put(key, paramObj.optString(key));
            }
        }
        return event;
    }
}
