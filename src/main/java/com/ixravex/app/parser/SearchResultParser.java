/*
 * Converts a place-search JSON response into an OptionList, adding one Option per element of
 * "results" in response order, each with a name, an address and, when present, a location string.
 * A response without "results" returns an OptionList to which nothing was added. An element that
 * is not an object makes getJSONObject throw JSONException.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Option;
import com.ixravex.app.model.OptionList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser extends BaseParser {
    public SearchResultParser() {
    }

    public OptionList parseSearchResults(String json) throws JSONException {
        OptionList options = new OptionList();
        JSONObject obj = new JSONObject(json);
        String key = "results";
        if(obj.has(key)) {
            JSONArray results = obj.optJSONArray(key);
            int count = results.length();

            for(int i = 0; i < count; ++i) {
                JSONObject resultObj = results.getJSONObject(i);
                Option option = new Option();
                option.setName(resultObj.optString("name"));
                option.setAddress(resultObj.optString("address"));
                if(resultObj.has("location")) {
                    JSONObject location = resultObj.optJSONObject("location");
                    // Both coordinates are read as text with optString, so a missing one becomes
                    // an empty string: lat 31.2 with no lng is stored as ",31.2".
                    String lat = location.optString("lat");
                    String lng = location.optString("lng");
                    // stored as "lng,lat"
                    option.setLocation(lng + "," + lat);
                }

                options.addOption(option);
            }
        }

        return options;
    }

    /**
     * Generic BaseParser entry; returns the OptionList typed as Object.
     */
    @Override
    public Object parse(String string) throws JSONException {
        return parseSearchResults(string);
    }
}
