/*
 * Caches one Retrofit in a static field guarded by the class lock, so concurrent first calls build
 * it only once. The base URL property is read only while building, so a changed value takes effect
 * only after setRetrofit(null) and the next getNetworkService call.
 */
package com.talroza.newhometv.data.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app, built on first use. The base URL is the system property
 * newhometv.api.url, or the service's address. Common.restartApp drops it with setRetrofit(null).
 */
public class NetworkBuilder {
    private static Retrofit retrofit;

    public static synchronized NetworkService getNetworkService() {
        if (retrofit == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("newhometv.api.url", "http://203.0.113.1/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks update views, so they run on the main thread.
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        // create runs on every call, so each caller gets its own service proxy over the shared
        // Retrofit.
        return retrofit.create(NetworkService.class);
    }

    public static synchronized void setRetrofit(Retrofit newRetrofit) {
        retrofit = newRetrofit;
    }
}
