/*
 * Central HTTP access through a lazily created singleton. It builds a pooled Apache HttpClient,
 * wraps it in a Volley HttpClientStack and starts a RequestQueue whose disk cache sits in
 * ImageManager's cache directory. getInstance also fills the shared client headers (user agent,
 * app key, auth token, device id, API version, channel) from StatApi whenever the app key or
 * device id is still empty. get, post, put and delete build ModelRequest objects and queue them
 * through addRequest, while getSync and postSync block the caller on a RequestFuture.
 */
package com.ixravex.app.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.BaseParser;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.Payload;
import com.ixravex.app.stat.StatApi;
import com.ixravex.app.stat.model.DeviceInfo;

import java.util.concurrent.ExecutionException;

import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpManager {

    private static volatile HttpManager instance;
    private RequestQueue requestQueue;
    /**
     * Used for waiting on a pooled connection, for connecting and for reading.
     */
    private static int timeoutMs = 10 * 1000;
    private static int MAX_CONNECTIONS_PER_ROUTE = 10;
    private String appKey = null;
    private String udid = null;
    private HttpClientWrapper httpClient;

    private HttpManager() {
        Context context = MyApplication.getInstance().getApplicationContext();
        init(context);
    }

    /**
     * Double-checked locking on the volatile field creates the single instance. Then, under the
     * instance's own lock, headers are filled in whenever the app key or device id is still empty,
     * so empty device info is read again on a later call.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        HttpManager manager = instance;
        synchronized (manager) {
            if (TextUtils.isEmpty(manager.appKey) || TextUtils.isEmpty(manager.udid)) {
                manager.initHeaders();
            }
        }
        return manager;
    }

    /**
     * Blocks the calling thread until the queue delivers a result. Volley delivers on the main
     * thread, so calling this from the main thread would wait forever. Interruption and request
     * failure each become an ApiException with its own fixed message.
     */
    private String sendSync(int method, String url, RequestParams params)
            throws ApiException {

        com.android.volley.toolbox.RequestFuture<String> future = com.android.volley.toolbox.RequestFuture.newFuture();
        FutureStringRequest request =
                new FutureStringRequest(method, url, params, future, future);
        RequestQueue queue = getRequestQueue();
        queue.add(request);

        String response = null;
        try {
            response = future.get();
        } catch (InterruptedException e) {
            throw new ApiException("请求网络异常");
        } catch (ExecutionException e) {
            throw new ApiException("解析数据异常");
        }
        return response;
    }

    public static String appendQuery(String url, RequestParams params) {
        String result = url;
        if (params != null) {
            String paramString = params.getParamString();
            if (url.indexOf("?") == -1) {
                result = url + "?" + paramString;
            } else {
                result = url + "&" + paramString;
            }
        }
        return result;
    }

    /**
     * Builds and starts a Volley queue. The user agent is packageName/versionCode, or volley/0 if
     * the package cannot be found, and it is used only when no stack is passed and the
     * HttpClientStack branch is taken. The disk cache goes into ImageManager's cache directory.
     */
    public RequestQueue createRequestQueue(Context context, com.android.volley.toolbox.HttpStack stack) {
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new com.android.volley.toolbox.HurlStack();
            } else {
                stack =
                        new com.android.volley.toolbox.HttpClientStack(
                                AndroidHttpClient.newInstance(userAgent));
            }
        }

        com.android.volley.toolbox.BasicNetwork network = new com.android.volley.toolbox.BasicNetwork(stack);
        RequestQueue queue =
                new RequestQueue(new com.android.volley.toolbox.DiskBasedCache(ImageManager.getInstance()
                        .getCacheDir2()), network);
        // start() launches the cache and network dispatcher threads that process added requests.
        queue.start();
        return queue;
    }

    /**
     * Sets up a thread-safe pooled client with 10 connections per route and 10 in total, 10 s
     * timeouts, plain HTTP on port 80 and TLS on port 443. The queue is built last because
     * createRequestQueue wraps the client just created.
     */
    public synchronized void init(Context context) {
        BasicHttpParams params = new BasicHttpParams();
        ConnManagerParams.setTimeout(params, timeoutMs);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(
                MAX_CONNECTIONS_PER_ROUTE));
        ConnManagerParams.setMaxTotalConnections(params, 10);

        HttpConnectionParams.setSoTimeout(params, timeoutMs);
        HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(
                params,
                String.format(
                        "android-async-http/%s (http://loopj.com/android-async-http)",
                        "1.4.3"));
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        ThreadSafeClientConnManager cm =
                new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient =
                new HttpClientWrapper(cm, params);
        requestQueue =
                createRequestQueue(context, new com.android.volley.toolbox.HttpClientStack(httpClient));
    }

    @SuppressWarnings("unchecked")
    public void addRequest(ModelRequest request) {
        // Requests whose URL contains "brdbs" are sent with a different Content-Type header.
        if (request.getUrl().contains("brdbs")) {
            request.addHeader("Content-Type", "application/x-oi-msf1");
        }
        getRequestQueue().add(request);
    }


    /**
     * DELETE sends no body.
     */
    public <T extends Payload> void delete(String url,
            BaseParser<T> parser_,
            Callback<T> listener) {
        ModelRequest<T> request =
                new ModelRequest<T>(Request.Method.DELETE, url, null, parser_,
                        listener);
        addRequest(request);
    }

    public <T extends Payload> void post(String url,
            RequestParams requestParams,
            BaseParser<T> parser_,
            Callback<T> listener) {
        ModelRequest<T> request =
                new ModelRequest<T>(Request.Method.POST, url, requestParams,
                        parser_, listener);
        addRequest(request);
    }

    public String postSync(String url, RequestParams requestParams)
            throws ApiException {
        return sendSync(Request.Method.POST, url, requestParams);
    }

    /**
     * Builds a user agent of the form "BRA <version> (<device>, <model>;  Android <platform>;
     * <language>)" from StatApi's device info. It sets that user agent and the app key, auth
     * token, device id, API version 20 and channel as headers on the shared client. httpClient
     * must already exist, which the constructor ensures by calling init.
     */
    public void initHeaders() {
        DeviceInfo info = StatApi.getStatInfo(null);
        StringBuffer userAgent = new StringBuffer();
        userAgent.append("BRA ").append(info.getVersionName());
        userAgent.append(" (" + info.getEscapedDeviceName()+ ", "
                + info.getEscapedModelName() + "; ").append(" Android " +info.getPlatformCode() + "; " + info.getLanguage()
                + ")");
        appKey = info.getProductKey();
        udid = info.getUdid();
        httpClient.setUserAgent(userAgent.toString());
        httpClient.addHeader("OI-APPKEY", appKey);
        httpClient.addHeader("OI-AUTH", MyApplication.getInstance().getUserProfile()
                .getAuthToken());
        httpClient.addHeader("OI-UDID", udid);
        httpClient.addHeader("OI-APIVER", "20");
        httpClient.addHeader("OI-CHN", info.getChannelId());
    }

    public <T extends Payload> void get(String url, BaseParser<T> parser_, Callback<T> listener) {
        getWithParams(url, null, parser_, listener);
    }

    /**
     * GET carries params in the query string through appendQuery and sends no body, whereas post
     * and put send them as the request body.
     */
    public <T extends Payload> void getWithParams(String url, RequestParams params,
            BaseParser<T> parser_,
            Callback<T> listener) {
        ModelRequest<T> request =
                new ModelRequest<T>(Request.Method.GET, appendQuery(url, params), null,
                        parser_, listener);
        addRequest(request);
    }

    public HttpClientWrapper getHttpClient() {
        return httpClient;
    }

    public String getSync(String url, RequestParams params) throws ApiException {
        return sendSync(Request.Method.GET, appendQuery(url, params), null);
    }

    public <T extends Payload> void put(String url, RequestParams requestParams,
            BaseParser<T> parser_,
            Callback<T> listener) {
        ModelRequest<T> request = new ModelRequest<T>(Request.Method.PUT, url, requestParams,
                parser_, listener);
        addRequest(request);
    }

    /**
     * If the queue is missing, init rebuilds both the client and the queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            Context context = MyApplication.getInstance().getApplicationContext();
            init(context);
        }
        return requestQueue;
    }

    /**
     * Re-reads the current auth token from the user profile and adds it again as OI-AUTH on the
     * shared client.
     */
    public void refreshAuth() {
        httpClient.addHeader("OI-AUTH", MyApplication.getInstance().getUserProfile()
                .getAuthToken());
    }
}
