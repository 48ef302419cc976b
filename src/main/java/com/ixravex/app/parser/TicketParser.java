/*
 * Pulls the required "ticket" string out of a JSON response and wraps it as a RawJson keyed
 * "ticket"; a missing key makes getString throw JSONException.
 */
package com.ixravex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketParser extends BaseParser {

    public RawJson parseTicket(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        return new RawJson("ticket", obj.getString("ticket"));
    }

    @Override
    public Object parse(String json) throws JSONException {
        return parseTicket(json);
    }

}
