/*
 * Gathers device facts from the platform: the secure ANDROID_ID, network interface hardware
 * addresses and ConnectivityManager state. isInternetAvailable uses the context stored by
 * setContext, so setContext has to have run before it is called.
 */
package com.talroza.newhometv.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts: its id, its MAC address and whether it is online. App keeps the application
 * context here for the checks that take none.
 */
public class Tools {
    private static Context context;

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Uses the context passed in, not the stored one.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The hardware address of wlan0 or eth0 as "aa:bb:cc:dd:ee:ff", or "" when neither has one.
     */
    public static String getMacAddress() {
        try {
            // Interfaces are visited in enumeration order and the first wlan0 or eth0 that has an
            // address wins, so a device with both may report either.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || !(name.equalsIgnoreCase("wlan0") || name.equalsIgnoreCase("eth0"))) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) builder.append(':');
                    // %02x on a byte prints it unsigned as two lowercase digits, e.g. -1 gives ff
                    // and 10 gives 0a.
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // Any exception, such as a failure listing interfaces, falls through to the empty
            // result.
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
