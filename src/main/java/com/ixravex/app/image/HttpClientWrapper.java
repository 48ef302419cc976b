/*
 * Extends Apache's DefaultHttpClient with a table of default headers that a request interceptor
 * copies onto each outgoing request. addHeader and the interceptor lock the same map, so headers
 * can change while another thread sends a request. setUserAgent writes into the client's own
 * parameters instead.
 */
package com.ixravex.app.image;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shared HTTP client. Headers given to addHeader are sent on every request that does not set
 * its own header of that name; adding a name again replaces its value.
 */
public class HttpClientWrapper extends DefaultHttpClient {
    /**
     * Insertion-ordered, so defaults are added in the order they were first put. Putting a name
     * again keeps its position and replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public HttpClientWrapper(ThreadSafeClientConnManager cm, HttpParams params) {
        super(cm, params);
        addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context)
                    throws HttpException, IOException {
                synchronized (headers) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // A header the request already set wins. For example, with a default
                        // Accept: x and a request carrying Accept: y, only y is sent.
                        if (!request.containsHeader(header.getKey())) {
                            request.addHeader(header.getKey(), header.getValue());
                        }
                    }
                }
            }
        });
    }

    public void setUserAgent(String userAgent) {
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }

    public void addHeader(String name, String value) {
        synchronized (headers) {
            headers.put(name, value);
        }
    }
}
