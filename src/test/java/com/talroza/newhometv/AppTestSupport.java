/*
 * Sets process-wide state once in a static initialiser, and resets per-run state in reset, which
 * callers run before launching the app. launch records every controller so destroyLaunched can end
 * them. waitUntil and idleFor pump the main looper in ten-millisecond steps with short real
 * sleeps, so work posted by background threads gets delivered; shownTexts walks the view tree for
 * assertions and printing.
 */
package com.talroza.newhometv;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.network.NetworkBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tvservice.TvServiceStandIn;

/**
 * Points the app at this machine: one stand-in server for the run, its URL in newhometv.api.url, and
 * newhometv.socket.url at a loopback port kept free for a test's socket server. Also what the tests
 * share to wait for the main looper and to read the screen.
 */
public final class AppTestSupport {
    /**
     * Written into ANDROID_ID by reset, so Tools.getDeviceId returns it in every run.
     */
    public static final String DEVICE_ID = "device-test-1";
    /** The news channels' programmes in the stand-in's data, every three hours from 00:00. */
    public static final String[] NEWS = {"Night Bulletin", "World Report", "Morning News", "Market Watch",
            "Noon Headlines", "Afternoon Desk", "Evening News", "Late Edition"};
    public static final String TOKEN = "token-granted-by-a-test";
    public static final TvServiceStandIn SERVER;
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();
    public static final int SOCKET_PORT;

    static {
        // Port 0 lets the system pick a free port; the socket closes at the end of the try,
        // leaving that port free for a test's socket server.
        try (ServerSocket socket = new ServerSocket(0)) {
            SERVER = TvServiceStandIn.start();
            SOCKET_PORT = socket.getLocalPort();
        } catch (IOException e) {
            // An IOException here becomes an UncheckedIOException, which fails class
            // initialisation.
            throw new UncheckedIOException(e);
        }
        // Set before any Retrofit exists, because NetworkBuilder reads the property only when it
        // builds one.
        System.setProperty("newhometv.api.url", SERVER.baseUrl());
        System.setProperty("newhometv.socket.url", "http://127.0.0.1:" + SOCKET_PORT);
    }

    private AppTestSupport() {
    }

    /** Before each run of the app: no state left from an earlier one, and this device's id. */
    public static void reset() {
        // Set again in case a test changed it, and the Retrofit is dropped so the next request
        // reads it afresh.
        System.setProperty("newhometv.api.url", SERVER.baseUrl());
        NetworkBuilder.setRetrofit(null);
        Common.setHeaders(null);
        Common.setBoxId(null);
        // Robolectric's settings hold the id that Tools.getDeviceId reads.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /**
     * Builds and shows an activity, kept so that destroyLaunched can end it: a player or a socket
     * left running would go on into the next test.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        LAUNCHED.add(controller);
        return controller;
    }

    public static void destroyLaunched() {
        for (ActivityController<?> controller : LAUNCHED) {
            // Activities that are already destroyed are skipped, so one that finished itself is
            // not destroyed twice.
            if (!controller.get().isDestroyed()) {
                // Driven back through the lifecycle in order, so onPause and onDestroy release
                // what they hold.
                controller.pause().stop().destroy();
            }
        }
        LAUNCHED.clear();
    }

    /** Puts a token in place as a granted activation leaves it, through the app's own call. */
    public static void grantToken() {
        ((App) RuntimeEnvironment.getApplication()).setDefaultToken(TOKEN);
    }

    /** Runs the main looper, moving its clock, until the condition holds; fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is on the wall clock, not the looper's clock, which step advances
        // separately.
        long deadline = System.currentTimeMillis() + 20000;
        // The condition is checked before each step, so one that already holds costs no looper
        // time.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            step();
            try {
                // The short sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for at least that long of real time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Each pass moves the looper clock 10 ms and sleeps 5 ms of real time, so the looper clock
        // can run ahead of real time.
        while (System.currentTimeMillis() < end) {
            step();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Ten milliseconds of the main looper's clock, a frame's worth, so posted work runs in order. */
    private static void step() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The texts (or hints) of the shown text views under root, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree, so its children are skipped too.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is used only when the text is empty, as on an unfilled input field.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, giving layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
