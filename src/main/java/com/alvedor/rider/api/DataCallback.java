/*
 * Adapts Retrofit's two callbacks to three abstract hooks that subclasses implement. For calls
 * made through ServiceLoader's Retrofit, onResponse and onFailure, and so the hooks, run on the
 * main thread.
 */
package com.alvedor.rider.api;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a reply three ways: a 2xx reply goes to success, any other reply to
 * failure(Response), and a call that got no reply to failure(Throwable).
 */
public abstract class DataCallback<T> implements Callback<T> {
    /**
     * The callers show their own progress and messages, so neither argument is kept.
     */
    public DataCallback(Context context, boolean showProgress) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 401, for example, lands in failure(Response), where Retrofit leaves body() null and
        // the text sits in errorBody().
        if (response.isSuccessful()) {
            success(response);
        } else {
            failure(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        failure(t);
    }

    protected abstract void success(Response<T> response);

    protected abstract void failure(Response<T> response);

    protected abstract void failure(Throwable t);
}
