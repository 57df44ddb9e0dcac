/*
 * Holds two static helpers: a root check by build tags and known su paths, and reapplying the
 * stored language to an activity.
 */
package com.talroza.newhometv.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.talroza.newhometv.Constant;

import java.io.File;
import java.util.Locale;

public class Utils {
    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    /**
     * Rooted when the build is signed with test keys or an su binary is present.
     */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // The first path that exists is enough; the order only decides which are checked first.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the stored LANGUAGE_CODE to the activity's resources, as LoginActivity does; no code
     * stored keeps the device locale.
     */
    public static void updateLanguageCurrent(Activity activity) {
        String lang = activity.getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE)
                .getString(Constant.LANGUAGE_CODE, null);
        if (lang == null) {
            return;
        }
        Locale locale = new Locale(lang);
        // setDefault changes the process-wide default locale, not only this activity's.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Only the locale is set on a fresh Configuration before it is applied to the base
        // context's resources; views already showing text keep it until their strings are loaded
        // again.
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    }
}
