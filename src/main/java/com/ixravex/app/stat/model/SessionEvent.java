/*
 * A type-2 session event whose fields PrefStore keeps between runs. toJson derives duration_ms
 * from the millisecond pair. fromJson restores only the four string fields, so on a restored event
 * startMillis and endMillis stay 0 and the duration is 0.
 */
package com.ixravex.app.stat.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixravex.app.stat.util.StatLog;

public class SessionEvent extends Event {
    public String sessionId = "";
    public String startTime = "";
    public long startMillis = 0;
    public String endTime = "";
    public long endMillis = 0;
    public String activities = "";

    public SessionEvent() {
        super(2);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("session_id", sessionId);
            dataObj.put("start_time", startTime);
            dataObj.put("activities", activities);
            dataObj.put("end_time", endTime);
            // An endMillis of 0 counts as an unfinished session and gives 0. Otherwise a start of
            // 1000 and an end of 61000 give 60000. The long difference is narrowed to int.
            int duration = (int) (endMillis == 0 ? 0 : (endMillis - startMillis));
            dataObj.put("duration_ms", duration);
            json.put("type", getType());
            json.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void logSession() {
        StatLog.debug("id:" + sessionId + "start" + startTime + " end:" + endTime);
    }

    public static SessionEvent fromJson(JSONObject data) {
        SessionEvent event = new SessionEvent();
        event.sessionId = data.optString("session_id");
        event.startTime = data.optString("start_time");
        event.activities = data.optString("activities");
        event.endTime = data.optString("end_time");
        return event;
    }
}
