package com.ixravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.ixravex.app.image.BodyRequest;
import com.ixravex.app.image.HttpManager;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.stat.StatManager;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.CityDatabase;
import com.ixravex.stubserver.StoreServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import sun.misc.Unsafe;

/**
 * Starts the store server on a free port for a test and points the app at it (system properties
 * store.api and stat.url), undoing both afterwards. Use: {@code @Rule public StoreServerRule store = new StoreServerRule();}
 * Tests of one Robolectric sandbox share static state, so each starts from what the app and the
 * stand-ins hold on a fresh start (see {@link #freshStatics()}).
 */
public class StoreServerRule extends ExternalResource {
    public StoreServer server;

    @Override
    protected void before() throws Throwable {
        freshStatics();
        server = StoreServer.start(0);
        System.setProperty("store.api", server.baseUrl());
        System.setProperty("stat.url", server.baseUrl() + "service/report");
    }

    @Override
    protected void after() {
        StoreApi.cancelAllRequests(); // an answer still on its way must not reach the next test's screens
        server.stop();
        System.clearProperty("store.api");
        System.clearProperty("stat.url");
    }

    /**
     * The stand-ins answer unpaid and have sent nothing; OI-AUTH follows this test's (no) user; and
     * CityDatabase, which keeps its first context and handle, is closed and dropped, its directory
     * (fixed when the class loads: the files dir of a test since deleted) set to this test's files dir;
     * StatManager, which keeps the device info (udid) it first built, is dropped; FileProvider's
     * folders, read from the files dir of the test that first shared a file, are read again.
     */
    static void freshStatics() throws Exception {
        PayTask.setResultStatus("4000");
        PayActivity.setPayResult("fail");
        WXAPIFactory.clearSentRequests();
        HttpManager.getInstance().refreshAuth();
        Field stat = StatManager.class.getDeclaredField("instance");
        stat.setAccessible(true);
        stat.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Field instance = CityDatabase.class.getDeclaredField("instance");
        Field database = CityDatabase.class.getDeclaredField("database");
        instance.setAccessible(true);
        database.setAccessible(true);
        CityDatabase old = (CityDatabase) instance.get(null);
        if (old != null && database.get(old) != null) ((SQLiteDatabase) database.get(old)).close();
        instance.set(null, null);
        Field dir = CityDatabase.class.getDeclaredField("databaseDir"); // static final: only Unsafe writes it
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(dir), unsafe.staticFieldOffset(dir),
                RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/gift/0/database/");
    }

    /** Idles the main looper (Volley delivers there) until done is true; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer from the store server");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper until every call the app has made on the store server is answered and handed back. */
    public static void awaitAnswers() {
        await(() -> {
            int[] pending = {0};
            HttpManager.getInstance().getRequestQueue().cancelAll(r -> r instanceof BodyRequest && !r.isCanceled() && ++pending[0] < 0); // counts, cancels none
            return pending[0] == 0;
        });
    }

    /**
     * A call on the server as the user holding token auth (null: no one), as another screen, device or
     * the shop would make it; kv go in the query of a GET, else in a form body. A list answer comes as {"items": [...]}.
     */
    public static JSONObject call(String method, String path, String auth, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        boolean get = method.equals("GET");
        HttpURLConnection c = (HttpURLConnection) new URL(StoreServer.current().baseUrl() + path + (get && kv.length > 0 ? "?" + b : "")).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("OI-AUTH", auth);
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes("UTF-8")); }
        }
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return new JSONObject(body.startsWith("[") ? "{\"items\":" + body + "}" : body);
    }

    /** Logs a user (by phone/email) in on the server, saves it as the app's user and sends its token as OI-AUTH. */
    public String loginAs(String phoneOrEmail) throws Exception {
        String token = StoreServer.tokenFor(phoneOrEmail);
        UserInfo user = new UserInfo();
        user.setToken(token);
        user.setUid(StoreServer.user(phoneOrEmail).getInt("uid"));
        AppPreferences.saveUser(null, user);
        HttpManager.getInstance().refreshAuth();
        return token;
    }
}
