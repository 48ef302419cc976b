package com.ixravex.app.image;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters, in the order put. A body is sent as a URL-encoded UTF-8 form; a null key
 * or value is not put.
 */
public class RequestParams {
    private static final String ENCODING = "UTF-8";
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    private List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /** "a=1&b=x+y", each name and value URL-encoded. */
    public String getParamString() {
        return URLEncodedUtils.format(getParamsList(), ENCODING);
    }

    public String toQueryString() {
        return getParamString();
    }

    /** The content type of getEntity(), or null when nothing was put. */
    public String getContentType() {
        return params.isEmpty() ? null : "application/x-www-form-urlencoded; charset=" + ENCODING;
    }

    public HttpEntity getEntity() {
        try {
            return new UrlEncodedFormEntity(getParamsList(), ENCODING);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
