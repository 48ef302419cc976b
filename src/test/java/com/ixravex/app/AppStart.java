/*
 * main starts the stub store server and puts its addresses in system properties. It then runs the
 * nested Screen test through JUnitCore, so the Robolectric sandbox starts only after those
 * properties are set. Screen builds SplashActivity, advances the main looper until the splash has
 * started its next screen, and builds MainFrameActivity from that recorded intent. After a further
 * idle, it lists the visible texts depth-first and draws the decor view into a 720x1280 bitmap.
 * The process exit status reports whether the test passed.
 */
package com.ixravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Activity.SplashActivity;
import com.ixravex.stubserver.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the store server and the app under Robolectric (MyApplication, SplashActivity, then
 * MainFrameActivity with its first tab after 1.4 s) and writes what the first screen shows to
 * target/start/screen.txt (its view texts) and target/start/screen.png.
 * Run: mvn -q -B test-compile exec:java -Dexec.mainClass=com.ixravex.app.AppStart -Dexec.classpathScope=test
 */
public class AppStart {
    public static void main(String[] args) throws Exception {
        // An optional first argument picks the port; 0 lets the server take a free one.
        StoreServer server = StoreServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.setProperty("store.api", server.baseUrl());
        System.setProperty("stat.url", server.baseUrl() + "service/report");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("store server: " + server.baseUrl());
        // Failures are collected rather than thrown, so the server is stopped below even when the
        // test fails.
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void start() throws Exception {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // idleFor advances the main looper's clock by 1.4 s and runs everything due by then,
            // including the splash's start of the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
            // The recorded intent is reused, so MainFrameActivity is built with whatever extras
            // the splash put in it.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View root = main.getWindow().getDecorView();
            File dir = new File("target/start");
            dir.mkdirs();
            try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
                out.println(main.getClass().getSimpleName());
                texts(root, out);
            }
            // The decor view gets an exact 720x1280 size and is laid out before drawing, so it
            // fills a bitmap of the same size.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println(new String(java.nio.file.Files.readAllBytes(new File(dir, "screen.txt").toPath()), "UTF-8"));
            System.out.println("wrote " + new File(dir, "screen.png").getAbsolutePath());
        }

        private static void texts(View v, PrintWriter out) {
            // A hidden view's whole subtree is skipped, whether it is INVISIBLE or GONE.
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.println(((TextView) v).getText());
            }
            // Children are visited depth first in index order, so the texts come out in view-tree
            // order.
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
