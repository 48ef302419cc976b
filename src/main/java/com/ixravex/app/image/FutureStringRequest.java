package com.ixravex.app.image;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Request whose response body is handed on as a String, used with a RequestFuture by
 * HttpManager's blocking calls. The body and its type come from the RequestParams.
 */
public class FutureStringRequest extends BodyRequest<String> {

    public FutureStringRequest(int httpMethod, String url, RequestParams params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(httpMethod, url, params, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
