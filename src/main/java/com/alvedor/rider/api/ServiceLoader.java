/*
 * All services share one Retrofit built on the first createService call, so the base URL is read
 * once per process and later calls reuse it.
 */
package com.alvedor.rider.api;

import android.os.Handler;
import android.os.Looper;

import com.alvedor.RunnerApplication;
import com.alvedor.rider.util.Util;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the services on one Retrofit, made on first use, whose base URL is R.string.base_url.
 * Callbacks are run on the main thread.
 */
public class ServiceLoader {
    private static Retrofit retrofit;

    /**
     * It is synchronized so that two first calls from different threads cannot build two
     * Retrofits.
     */
    public static synchronized <S> S createService(Class<S> serviceClass) {
        if (retrofit == null) {
            // Enqueue callbacks run on the UI thread through this Handler, while execute() still
            // returns on the caller's thread.
            final Handler mainThread = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(Util.getBaseUrl(RunnerApplication.getAppContext()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread::post)
                    .build();
        }
        return retrofit.create(serviceClass);
    }
}
