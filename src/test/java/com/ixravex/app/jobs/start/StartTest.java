/*
 * Robolectric tests of app start-up, run against the stub store server from StoreServerRule. The
 * first test lets the splash screen's delay pass, then checks that it hands off to
 * MainFrameActivity, finishes itself and sends a launch report that reaches the server. The second
 * test drives the main frame's tab bar. It checks that exactly one fragment is visible at a time
 * and that a tap on the third tab while logged out opens LoginActivity. It then logs in and sends
 * the login broadcast, after which only CenterFragment fragments are visible. It ends by checking
 * that only a second back press finishes the activity.
 */
package com.ixravex.app.jobs.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ixravex.app.Activity.LoginActivity;
import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Activity.SplashActivity;
import com.ixravex.app.Fragment.CakeFragment;
import com.ixravex.app.Fragment.CenterFragment;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.stubserver.StoreServer;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Gives each test the stub store server: loginAs logs a user in, and StoreServerRule.await
     * polls until a condition holds.
     */
    @Rule public StoreServerRule store = new StoreServerRule();

    @Test
    public void splashOpensMainFrameAndRecordsTheLaunch() {
        // setup() takes the activity through create, start and resume, so a null next activity
        // here shows the hand-off is delayed rather than immediate.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Runs the main-looper tasks due within 1400 ms; the asserts after it require the splash
        // delay to be no longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The launch report is sent asynchronously, so this polls until the server has recorded at
        // least one report.
        StoreServerRule.await(() -> !StoreServer.reports().isEmpty());
    }

    @Test
    public void tabsShowOneFragmentMineAsksForLoginAndBackTwiceExits() throws Exception {
        ActivityController<MainFrameActivity> c = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity main = c.get();
        assertEquals(1, visibleFragments(main));
        // After the click, idle() runs the pending fragment transaction so the visibility check
        // below sees the new tab.
        main.findViewById(R.id.fourTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, visibleFragments(main));
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).noneMatch(f -> f instanceof CakeFragment));
        // No idle is needed here: the login screen must already be started by the click itself.
        main.findViewById(R.id.threeTab).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The login's broadcast reaches the main screen while it is stopped behind the login screen.
        c.pause().stop();
        store.loginAs("13800138000");
        // The action string must match the receiver the main screen registered, and setPackage
        // keeps the broadcast inside the app; idle() then delivers it.
        main.sendBroadcast(new Intent("com.octinn.giftlog").setPackage(main.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Brings the activity back to resumed so that its fragments report as visible again.
        c.start().resume();
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).allMatch(f -> f instanceof CenterFragment));
        // The first back press only shows the toast asserted below and leaves the activity
        // running; the second one finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Counts the fragments in the support fragment manager that are currently visible, so tabs
     * hidden by switching are left out.
     */
    private static long visibleFragments(MainFrameActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count();
    }
}
