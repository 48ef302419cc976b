/*
 * A type-3 page-view event that records an activity, an identifier, two labels, a time and an
 * integer accuracy. It is serialized in the same {type, data} envelope as the other events.
 * Accuracy travels under the shorter key acc in both directions.
 */
package com.ixravex.app.stat.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PageEvent extends Event {
    public String activity;
    public String identifier;
    public String label;
    public String label2;
    public String time;
    public int accuracy;

    protected PageEvent() {
        super(3);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("activity", activity);
            dataObj.put("identifier", identifier);
            dataObj.put("label", label);
            dataObj.put("label2", label2);
            dataObj.put("time", time);
            dataObj.put("acc", accuracy);
            json.put("type", getType());
            json.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static PageEvent fromJson(JSONObject data) {
        PageEvent event = new PageEvent();
        event.activity = data.optString("activity", null);
        event.identifier = data.optString("identifier", null);
        event.label = data.optString("label", null);
        event.label2 = data.optString("label2", null);
        event.time = data.optString("time", null);
        // optInt returns 0 when acc is absent or cannot be parsed, while the string fields above
        // fall back to null.
        event.accuracy = data.optInt("acc");
        return event;
    }
}
