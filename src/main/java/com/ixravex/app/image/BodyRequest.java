/*
 * Base for Volley requests that carry a body: subclasses supply parseNetworkResponse, and this
 * class fixes the retry policy, picks the content type and turns the stored HttpEntity into bytes
 * whenever Volley asks for the body. The content type is JSON in UTF-8 unless the RequestParams
 * supplies one of its own.
 */
package com.ixravex.app.image;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Request that sends the entity of a {@link RequestParams} as its body and
 * hands the parsed result to a listener.
 * 
 * @param <T>
 *            resource type
 */
public abstract class BodyRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private String contentType;
    private final HttpEntity body;

    @SuppressWarnings("deprecation")
    public BodyRequest(int httpMethod, String url, RequestParams entity, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(httpMethod, url, errorListener);
        contentType = String.format("application/json; charset=%s", "utf-8");
        this.listener = listener;
        // The first attempt times out after 10 s and one retry is allowed. DefaultRetryPolicy
        // grows the timeout by the 1.0 multiplier, so the retry waits up to 20 s.
        setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, 1, 1.0F));
        HttpEntity oriBody = null;
        if (entity != null) {
            oriBody = entity.getEntity();
            if (entity.getContentType() != null) {
                contentType = entity.getContentType();
            }
        }
        body = oriBody;
    }


    @Override
    abstract protected Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * The older getPost methods delegate to the current ones, so both paths send the same body and
     * content type.
     */
    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    @SuppressWarnings("deprecation")
    public byte[] getBody() {

        // The entity is read again on each call. A null entity, or an IOException while reading
        // it, yields null, which Volley treats as having no body.
        byte[] bodyBytes = null;
        try {
            if (body != null) {
                bodyBytes = EntityUtils.toByteArray(body);
            }
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s",
                    body, "utf-8");
            return null;
        } catch (IOException e) {
        }

        return bodyBytes;
    }
}
