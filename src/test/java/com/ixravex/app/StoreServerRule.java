package com.ixravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixravex.app.image.HttpManager;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.stubserver.StoreServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the store server on a free port for a test and points the app at it (system properties
 * store.api and stat.url), undoing both afterwards. Use: {@code @Rule public StoreServerRule store = new StoreServerRule();}
 */
public class StoreServerRule extends ExternalResource {
    public StoreServer server;

    @Override
    protected void before() throws Throwable {
        server = StoreServer.start(0);
        System.setProperty("store.api", server.baseUrl());
        System.setProperty("stat.url", server.baseUrl() + "service/report");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("store.api");
        System.clearProperty("stat.url");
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

    /** Logs a user (by phone/email) in on the server, saves it as the app's user and sends its token as OI-AUTH. */
    public String loginAs(String phoneOrEmail) throws Exception {
        String token = StoreServer.tokenFor(phoneOrEmail);
        UserInfo user = new UserInfo();
        user.setToken(token);
        user.setUid(StoreServer.user(phoneOrEmail).getInt("uid"));
        AppPreferences.saveUser(null, user);
        HttpManager.getInstance().getHttpClient().addHeader("OI-AUTH", token);
        return token;
    }
}
