/*
 * Volley request that turns a response body into a Payload through a BaseParser, or RawParser when
 * none is given, and reports to a Callback. The Callback gets onStart when the request is built,
 * onProgress with 200 on success, and onComplete with an ApiException on failure. Responses are
 * never cached, and the sent headers are exactly those added through addHeader.
 */
package com.ixravex.app.image;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.BaseParser;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.Payload;
import com.ixravex.app.parser.RawParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelRequest<T extends Payload> extends BodyRequest<T> {
    private BaseParser<T> parser;
    private HashMap<String, String> headers = new HashMap<String, String>();


    /**
     * onStart fires inside the constructor, on the constructing thread and before the request is
     * queued. A null listener is allowed, and the wrapped Volley listeners then do nothing.
     */
    @SuppressWarnings("unchecked")
    public ModelRequest(int httpMethod, String url, RequestParams entity,
            BaseParser<T> parser_,
            Callback<T> listener) {
        super(httpMethod, url, entity,
                successListener(listener), errorListener(listener));
        parser = parser_;
        if (parser == null) {
            parser = (BaseParser<T>) (BaseParser) new RawParser();
        }
        setShouldCache(false);
        if (listener != null) {
            listener.onStart();
        }
    }

    private static <T extends Payload> Response.Listener<T> successListener(
            final Callback<T> listener) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null) {
                    listener.onProgress(200, response);
                }
            }
        };
    }

    /**
     * Without a network response the status defaults to 400 and the body is null. The body is
     * decoded with the platform's default charset. The cause decides the message: an IOException
     * that is not an HttpResponseException gets a fixed network message, while the other cases
     * take the "msg" field of the body. Example: a 500 with body {"msg":"x"} and no special cause
     * gives ApiException(500, "x", body). listener must be non-null.
     */
    public static <T extends Payload> void handleError(
            final VolleyError error,
            final Callback<T> listener) {

        String json = null;
        int statusCode = 400;
        if (error.networkResponse != null) {
            final byte[] htmlBodyBytes = error.networkResponse.data;
            json = new String(htmlBodyBytes);
            statusCode = error.networkResponse.statusCode;
        }

        final Throwable rootCause = error.getCause();
        ApiException ex = null;
        if (rootCause instanceof NoHttpResponseException) {
            ex = new ApiException(parseErrorMessage(json));
        } else if (rootCause instanceof HttpResponseException) {
            HttpResponseException httpResponseException = (HttpResponseException) rootCause;
            httpResponseException.printStackTrace();
            ex = new ApiException(httpResponseException.getStatusCode(),
                            parseErrorMessage(json), json);
        } else if (rootCause instanceof IOException) {
            ex = new ApiException(
                    "(101) 联网出错了，请检查你的网络联接.");
        } else {
            ex = new ApiException(statusCode, parseErrorMessage(json), json);
        }
        listener.onComplete(ex);
    }

    private static <T extends Payload> Response.ErrorListener errorListener(final Callback<T> listener) {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    handleError(error, listener);
                }
            }
        };
    }

    /**
     * An empty body or one that is not a JSON object yields the fixed server-error message.
     * Otherwise the result is the "msg" field, read with optString.
     */
    private static String parseErrorMessage(String json) {

        if (TextUtils.isEmpty(json)) {
            return "(103)与服务器通讯出错啦，请稍后再试！";
        }

        String errMessage;
        try {
            JSONObject jsonObject = new JSONObject(json);
            errMessage = jsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            errMessage = "(103)与服务器通讯出错啦，请稍后再试！";
        }

        return errMessage;
    }

    /**
     * The charset comes from the Content-Type header, which Volley's HttpHeaderParser defaults to
     * ISO-8859-1. An unsupported charset or a JSONException from the parser becomes a ParseError,
     * which Volley routes to the error listener.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(parser.parse(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            ParseError ex = new ParseError(e);
            result = Response.error(ex);
        } catch (JSONException je) {
            je.printStackTrace();
            ParseError ex = new ParseError(je);
            result = Response.error(ex);
        }
        return result;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Returns the live map, so headers added after queuing can still be sent if the request has
     * not yet gone out.
     */
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
