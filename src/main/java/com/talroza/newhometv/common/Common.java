/*
 * Holds request headers and a box id in static fields shared across the process, and restarts the
 * app by relaunching MainActivity in a new task after clearing the stored Retrofit instance.
 */
package com.talroza.newhometv.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talroza.newhometv.data.network.NetworkBuilder;
import com.talroza.newhometv.ui.MainActivity;

import java.util.Map;

public class Common {

    /**
     * Static, so every caller reads the same map; it stays null until setHeaders is called.
     */
    private static Map<String, String> headers;
    private static String boxId;

    public static Map<String, String> getHeaders() {
        return headers;
    }

    public static void setHeaders(Map<String, String> header) {
        headers = header;
    }

    public static String getBoxId() {
        return boxId;
    }

    public static void setBoxId(String id) {
        boxId = id;
    }

    public static void restartApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passing null drops the stored Retrofit instance before the new activity starts.
        NetworkBuilder.setRetrofit(null);
        context.startActivity(intent);
        // finishAffinity exists only on Activity; with any other Context the new task is started
        // but existing activities are left running.
        if (context instanceof Activity)
            ((Activity)context).finishAffinity();
    }

}
