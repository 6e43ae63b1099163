/*
 * Sends user-related POST requests to the API: fetching the user record, reporting referrers,
 * fetching timer settings and reporting purchases. setDomain must run first to build the Retrofit
 * service; until then every public method fails at once through its callback. Each request reads a
 * version number from this class's ApiVersion annotation into the URL path and builds its JSON
 * body on the shared base data from ApiRepository. Each response goes to one of two callbacks: one
 * is given crypt, Gson and a result class and delivers a typed object, the other reports the HTTP
 * status code.
 */
package com.selrorex.model.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.crypt.ICrypt;
import com.selrorex.model.ApiRepository;
import com.selrorex.model.ApiVersion;
import com.selrorex.model.QueryParam;
import com.selrorex.model.ResponseCallback;
import com.selrorex.model.RetrofitCallback;
import com.selrorex.model.RetrofitEncodeCallback;
import com.selrorex.model.RetrofitRetryCallback;
import com.selrorex.model.billing.Purchase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

@SuppressWarnings("WeakerAccess")
@ApiVersion
public final class UserRemoteRepository extends ApiRepository implements IUserRemoteRepository {
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_PURCHASE_ID = "purchase_id";
    private static final String KEY_IS_PURCHASED = "is_purchased";
    private static final String KEY_REFERRER = "refer";
    private static final String KEY_INSTALL_REFERRER = "install_referrer";
    private static final String KEY_PURCHASE_TOKEN = "purchaseToken";
    private static final String KEY_PURCHASES = "purchases";

    /**
     * Shared by every callback this class creates for User and UserTimer results.
     */
    private final Gson gson = new GsonBuilder().create();
    /**
     * Sent with each user request under the key "old_device_id".
     */
    private final String oldDeviceId;
    /**
     * Null until setDomain runs; each request checks it first.
     */
    private UserApi userApi;

    public UserRemoteRepository(@NonNull ICrypt crypt,
                                @NonNull String applicationName,
                                @NonNull String deviceId,
                                @NonNull String os,
                                @NonNull String device,
                                @NonNull String oldDeviceId,
                                @NonNull String version,
                                @NonNull QueryParam<String> trackingTags,
                                @NonNull QueryParam<Long> totalConnectedTimeSeconds) {
        super(crypt, applicationName, deviceId, os, device, version, trackingTags, totalConnectedTimeSeconds);
        this.oldDeviceId = oldDeviceId;
    }

    @Override
    public void setDomain(@NonNull String domain) {
        // Retrofit requires the base URL to end with "/" or baseUrl throws. Calling this again
        // replaces the service, so later requests use the new domain.
        userApi = new Retrofit.Builder()
                .baseUrl(domain)
                .build()
                .create(UserApi.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void user(@Nullable String username, @NonNull ResponseCallback<User> callback) {
        if (userApi == null) {
            // The failure goes to the callback instead of being thrown, so callers get it through
            // the same path as other errors.
            callback.onError(new NullPointerException("User api is null."));
            return;
        }
        // Example: with an annotation value of 2, the request goes to "user/2" under the domain.
        final int version = getClass().getAnnotation(ApiVersion.class).value();
        // The callback is given crypt, Gson and User.class, so the caller receives a User.
        userApi.user(version, createUserBody(username))
                .enqueue(new RetrofitEncodeCallback<User>(crypt, gson, User.class, callback));
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void referrer(@NonNull String referrer, @NonNull final ResponseCallback<Integer> callback) {
        if (userApi == null) {
            callback.onError(new NullPointerException("User api is null."));
            return;
        }
        final int version = getClass().getAnnotation(ApiVersion.class).value();
        userApi.referrer(version, createReferrerBody(referrer))
                .enqueue(new RetrofitRetryCallback<Integer>(TimeUnit.MINUTES.toMillis(3), callback) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any HTTP response, error codes included, is reported as a success
                        // carrying the status code; the caller decides what the code means.
                        callback.onSuccess(response.code());
                    }
                });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void installReferrer(@NonNull final String referrer, @NonNull final ResponseCallback<Integer> callback) {
        if (userApi == null) {
            callback.onError(new NullPointerException("User api is null."));
            return;
        }
        final int version = getClass().getAnnotation(ApiVersion.class).value();
        userApi.installReferrer(version, createInstallReferrerBody(referrer))
                .enqueue(new RetrofitCallback<Integer>(callback) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        callback.onSuccess(response.code());
                    }
                });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void timer(@NonNull final ResponseCallback<UserTimer> callback) {
        if (userApi == null) {
            callback.onError(new NullPointerException("User api is null."));
            return;
        }
        int version = getClass().getAnnotation(ApiVersion.class).value();
        // The body carries only the base data, and the response is delivered as a UserTimer.
        userApi.timer(version, createTimerBody()).enqueue(new RetrofitEncodeCallback<UserTimer>(crypt, gson, UserTimer.class, callback));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void purchases(@NonNull Purchase[] purchases, @NonNull final ResponseCallback<Integer> callback) {
        if (userApi == null) {
            callback.onError(new NullPointerException("User api is null."));
            return;
        }
        int version = getClass().getAnnotation(ApiVersion.class).value();
        userApi.subscribe(version, createPurchasesBody(purchases))
                .enqueue(new RetrofitCallback<Integer>(callback) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The status code is passed on as is; UserUseCase.subscription treats only
                        // 200 as a cue to fetch the user again.
                        callback.onSuccess(response.code());
                    }
                });
    }

    @NonNull
    private RequestBody createUserBody(@Nullable String username) {
        final JsonObject data = createBaseData();
        data.addProperty("old_device_id", oldDeviceId);
        data.addProperty(KEY_USERNAME, username);
        return createRequestBody(data);
    }

    @NonNull
    private RequestBody createReferrerBody(@NonNull String referrer) {
        final JsonObject data = createBaseData();
        data.addProperty(KEY_REFERRER, referrer);
        return createRequestBody(data);
    }

    @NonNull
    private RequestBody createInstallReferrerBody(@NonNull String referrer) {
        final JsonObject data = createBaseData();
        data.addProperty(KEY_INSTALL_REFERRER, referrer);
        return createRequestBody(data);
    }

    @NonNull
    private RequestBody createTimerBody() {
        return createRequestBody(createBaseData());
    }

    @NonNull
    private RequestBody createPurchasesBody(@NonNull Purchase[] purchases) {
        final JsonObject data = createBaseData();
        final JsonArray jsonPurchases = new JsonArray();
        // Each purchase becomes an object with its id, payload, token and purchased flag; an empty
        // array sends an empty "purchases" list.
        for (Purchase purchase : purchases) {
            final JsonObject jsonPurchase = new JsonObject();
            jsonPurchase.addProperty(KEY_PURCHASE_ID, purchase.getId());
            jsonPurchase.addProperty(KEY_PAYLOAD, purchase.getDeveloperPayload());
            jsonPurchase.addProperty(KEY_PURCHASE_TOKEN, purchase.getToken());
            jsonPurchase.addProperty(KEY_IS_PURCHASED, purchase.isPurchased());
            jsonPurchases.add(jsonPurchase);
        }
        data.add(KEY_PURCHASES, jsonPurchases);
        return createRequestBody(data);
    }

    /**
     * Each endpoint takes the API version as a path segment plus a prebuilt body, and returns the
     * raw response for the callbacks to interpret.
     */
    private interface UserApi {
        @POST("user/{version}")
        Call<ResponseBody> user(@Path("version") int version, @Body RequestBody body);

        @POST("refer/{version}")
        Call<ResponseBody> referrer(@Path("version") int version, @Body RequestBody body);

        @POST("install-referrer/{version}")
        Call<ResponseBody> installReferrer(@Path("version") int version, @Body RequestBody body);

        @POST("timer/{version}")
        Call<ResponseBody> timer(@Path("version") int version, @Body RequestBody body);

        @POST("subscribe/{version}")
        Call<ResponseBody> subscribe(@Path("version") int version, @Body RequestBody body);
    }
}
