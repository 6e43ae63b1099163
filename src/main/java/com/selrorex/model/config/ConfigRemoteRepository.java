/*
 * Fetches the config from one server by POSTing the shared base request data to a path built from
 * the application name and an API version. Each call builds a fresh Retrofit client for the given
 * domain, so the caller can choose a different domain per request. The response is handed to
 * RetrofitEncodeCallback together with the crypt, the shared Gson and Config.class, and that
 * callback reports to the caller's ResponseCallback.
 */
package com.selrorex.model.config;

import android.support.annotation.NonNull;

import com.selrorex.crypt.ICrypt;
import com.selrorex.model.ApiRepository;
import com.selrorex.model.ApiVersion;
import com.selrorex.model.QueryParam;
import com.selrorex.model.ResponseCallback;
import com.selrorex.model.RetrofitEncodeCallback;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

@ApiVersion
public class ConfigRemoteRepository extends ApiRepository implements IConfigRemoteRepository {

    public ConfigRemoteRepository(@NonNull ICrypt crypt,
                                  @NonNull String applicationName,
                                  @NonNull String deviceId,
                                  @NonNull String os,
                                  @NonNull String device,
                                  @NonNull String version,
                                  @NonNull QueryParam<String> tags,
                                  @NonNull QueryParam<Long> totalConnectedTimeSeconds) {
        super(crypt, applicationName, deviceId, os, device, version, tags, totalConnectedTimeSeconds);
    }

    private interface Api {
        @POST("config/{appName}/{version}")
        Call<ResponseBody> config(@Path("appName") String appName, @Path("version") int version, @Body RequestBody body);
    }

    @Override
    public final void getConfig(@NonNull String domain, @NonNull ResponseCallback<Config> callback) {
        // Read at call time from the @ApiVersion on this class, so the path version follows the
        // annotation value, not Config.VERSION.
        final int version = getClass().getAnnotation(ApiVersion.class).value();
        // Retrofit rejects a base URL without a trailing slash, so every entry in the config's
        // domains must end with one.
        new Retrofit.Builder()
                .baseUrl(domain)
                .build()
                .create(Api.class)
                .config(applicationName, version, createRequestBody(createBaseData()))
                .enqueue(new RetrofitEncodeCallback<>(crypt, ConfigRepository.GSON, Config.class, callback));
    }
}
