/*
 * Runs the Launcher test through JUnitCore from a plain main, prints any failure traces and exits
 * with 0 on success and 1 otherwise. The test resets app state, resolves the launch intent's
 * component to a class, drives that activity through setup, lets the main looper run for a second,
 * then prints the server URL, the activity class and the texts on screen.
 */
package com.talroza.newhometv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, against the stand-in server on this machine: the
 * launcher activity that the manifest names, as a user opens it, then prints what its screen shows.
 * Run it with `mvn -B -q test-compile exec:exec`.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void start() {
            AppTestSupport.reset();
            Context context = RuntimeEnvironment.getApplication();
            // Resolved from the manifest's launcher entry, so no activity class is named here.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            // A second of real time lets network replies from background threads reach the main
            // looper before the screen is read.
            AppTestSupport.idleFor(1000);
            View root = activity.getWindow().getDecorView();
            System.out.println("Service stand-in: " + AppTestSupport.SERVER.baseUrl());
            System.out.println("Screen: " + activity.getClass().getName());
            for (String text : AppTestSupport.shownTexts(root)) {
                System.out.println("  " + text);
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent launch) {
            try {
                return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                // An unknown class name becomes an unchecked failure that JUnit reports.
                throw new IllegalStateException(e);
            }
        }
    }
}
