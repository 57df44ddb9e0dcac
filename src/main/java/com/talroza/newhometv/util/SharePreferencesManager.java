/*
 * Holds one instance per process once initializeInstance has run; getInstance throws
 * IllegalStateException before that. A second initializeInstance call replaces the instance with a
 * new one over the same file.
 */
package com.talroza.newhometv.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talroza.newhometv.Constant;

/**
 * Process-wide access to the app's preference file, Constant.SHARE_PREF_NAME, the same file the
 * screens read with getSharedPreferences. App initialises it in onCreate.
 */
public class SharePreferencesManager {
    private static SharePreferencesManager instance;
    private final SharedPreferences preferences;

    private SharePreferencesManager(Context context) {
        preferences = context.getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initializeInstance(Context context) {
        instance = new SharePreferencesManager(context);
    }

    public static synchronized SharePreferencesManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SharePreferencesManager.initializeInstance was not called");
        }
        return instance;
    }

    public void setValue(String key, String value) {
        // apply writes to disk in the background, but reads through the same SharedPreferences in
        // this process see the value at once.
        preferences.edit().putString(key, value).apply();
    }
}
