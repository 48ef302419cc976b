// Stand-in for android.net.http.AndroidHttpClient (org.apache.http.legacy), which android-all
// does not hold. Only newInstance(userAgent) is called (HttpManager, pre-API-9 branch).
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
