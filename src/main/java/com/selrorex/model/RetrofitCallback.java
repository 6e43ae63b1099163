package com.selrorex.model;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Subclasses handle the response; a failed call goes to the callback's onError.
 */
public abstract class RetrofitCallback<T> implements Callback<ResponseBody> {

    private final ResponseCallback<T> callback;

    public RetrofitCallback(@NonNull ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.onError(t);
    }
}
