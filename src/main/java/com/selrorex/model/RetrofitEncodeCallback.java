package com.selrorex.model;

import android.support.annotation.NonNull;

import com.selrorex.crypt.ICrypt;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Decrypts a successful body with the crypt and parses it with the gson into the given class;
 * an error status, a decrypt or parse failure, an empty result or a failed call go to onError.
 */
public class RetrofitEncodeCallback<T> implements Callback<ResponseBody> {

    private final ICrypt crypt;
    private final Gson gson;
    private final Class<? extends T> type;
    private final ResponseCallback<T> callback;

    public RetrofitEncodeCallback(@NonNull ICrypt crypt,
                                  @NonNull Gson gson,
                                  @NonNull Class<? extends T> type,
                                  @NonNull ResponseCallback<T> callback) {
        this.crypt = crypt;
        this.gson = gson;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        T result = null;
        Throwable error = null;
        if (response.isSuccessful() && response.body() != null) {
            try {
                result = gson.fromJson(crypt.decrypt(response.body().string()), type);
            } catch (Exception e) {
                error = e;
            }
        } else {
            error = new HttpException(response);
        }
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onError(error != null ? error : new NullPointerException("Empty response."));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.onError(t);
    }
}
