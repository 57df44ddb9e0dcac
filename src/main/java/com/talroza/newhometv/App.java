/*
 * Sets up process-wide services when the application starts: the Fresco image pipeline with
 * progressive JPEG decoding, network resize and rotate, and downsampling; the
 * SharePreferencesManager singleton; a static App reference; and the context that Tools uses. It
 * then fixes the UI language to "ja". setLocal saves the language code and pushes it into the
 * default Locale and the app resources. setDefaultToken stores a token in the "tvmax411"
 * preferences file and hands it to Common as a "token" header.
 */
package com.talroza.newhometv;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.util.SharePreferencesManager;
import com.talroza.newhometv.util.Tools;

import java.util.HashMap;
import java.util.Locale;

public class App extends Application {
    static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setProgressiveJpegConfig(new SimpleProgressiveJpegConfig()).setResizeAndRotateEnabledForNetwork(true).setDownsampleEnabled(true).build();
        Fresco.initialize(this, config);
        // Must run before the setLocal call below, which reads
        // SharePreferencesManager.getInstance().
        SharePreferencesManager.initializeInstance(getApplicationContext());

        app = this;
        Tools.setContext(getApplicationContext());
        setLocal("ja");
    }

    public static App getApp() {
        return app;
    }

    public void setLocal(String languageCode){
        SharePreferencesManager.getInstance().setValue(Constant.LANGUAGE_CODE, languageCode);
        Configuration config = new Configuration();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        config.locale = locale;
        // A fresh Configuration carries only the locale into the update.
        getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    void setDefaultToken(String token){
        SharedPreferences.Editor editor = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE).edit();
        editor.putString(Constant.TOKEN, token);
        editor.apply();
        HashMap<String,String> header = new HashMap<>();
        header.put("token", token);
        Common.setHeaders(header);
    }
}
