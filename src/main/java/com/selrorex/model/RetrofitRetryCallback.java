package com.selrorex.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Subclasses handle the response; a failed call is sent again after a pause until the given
 * window since construction has passed, then the callback's onError gets the last failure.
 */
public abstract class RetrofitRetryCallback<T> implements Callback<ResponseBody> {

    private static final long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final long endMillis;
    private final ResponseCallback<T> callback;

    public RetrofitRetryCallback(long millis, @NonNull ResponseCallback<T> callback) {
        this.endMillis = System.currentTimeMillis() + millis;
        this.callback = callback;
    }

    @Override
    public void onFailure(final Call<ResponseBody> call, Throwable t) {
        if (System.currentTimeMillis() + RETRY_DELAY_MILLIS > endMillis) {
            callback.onError(t);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                call.clone().enqueue(RetrofitRetryCallback.this);
            }
        }, RETRY_DELAY_MILLIS);
    }
}
