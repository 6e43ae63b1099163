/*
 * Wraps one POST to the translations endpoint in an Observable. Each subscription builds a
 * Retrofit client on the config's user-service domain. It sends ApiRepository's base data as the
 * body, with this class's ApiVersion value in the path. RetrofitEncodeCallback then decodes the
 * answer into a language-to-translations map. Success emits that map once and completes; failure
 * ends the stream with the error. Nothing is sent until something subscribes.
 */
package com.selrorex.model.localization;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.selrorex.crypt.ICrypt;
import com.selrorex.model.ApiRepository;
import com.selrorex.model.ApiVersion;
import com.selrorex.model.QueryParam;
import com.selrorex.model.ResponseCallback;
import com.selrorex.model.RetrofitEncodeCallback;
import com.selrorex.model.config.ConfigUseCase;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Loads the translations of every language from the user service of the current config.
 */
@ApiVersion
public final class LocalizationRemoteRepository extends ApiRepository implements LocalizationUseCase.Repository {

    /**
     * getConfig() is used with no null check, so a config must be available whenever a
     * subscription starts.
     */
    private final ConfigUseCase configUseCase;
    /**
     * A plain Gson, handed to RetrofitEncodeCallback to read the answer.
     */
    private final Gson gson = new Gson();

    public LocalizationRemoteRepository(@NonNull ICrypt crypt,
                                        @NonNull String applicationName,
                                        @NonNull String deviceId,
                                        @NonNull String os,
                                        @NonNull String device,
                                        @NonNull String version,
                                        @NonNull QueryParam<String> tags,
                                        @NonNull QueryParam<Long> totalConnectedTimeSeconds,
                                        @NonNull ConfigUseCase configUseCase) {
        // Every argument except configUseCase goes to ApiRepository.
        super(crypt, applicationName, deviceId, os, device, version, tags, totalConnectedTimeSeconds);
        this.configUseCase = configUseCase;
    }

    /**
     * Only the raw body is declared, because RetrofitEncodeCallback does the decoding.
     */
    private interface Api {
        @POST("translations/{version}")
        Call<ResponseBody> translations(@Path("version") int version, @Body RequestBody body);
    }

    /**
     * The unchecked warning comes from passing the raw Map.class where a class of the nested
     * generic map is expected. A class literal cannot carry those type arguments.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Observable<Map<String, Map<String, String>>> getLanguageTranslations() {
        // Each subscriber starts its own request on a new client; results are not shared between
        // subscriptions.
        return Observable.create(new ObservableOnSubscribe<Map<String, Map<String, String>>>() {
            @Override
            public void subscribe(final ObservableEmitter<Map<String, Map<String, String>>> emitter) {
                // The domain is read on each load, so it follows the latest config.
                new Retrofit.Builder()
                        .baseUrl(configUseCase.getConfig().getUserServiceDomain())
                        .build()
                        .create(Api.class)
                        .translations(LocalizationRemoteRepository.this.getClass().getAnnotation(ApiVersion.class).value(), createRequestBody(createBaseData()))
                        .enqueue(new RetrofitEncodeCallback<Map<String, Map<String, String>>>(crypt, gson, (Class) Map.class,
                                new ResponseCallback<Map<String, Map<String, String>>>() {
                                    @Override
                                    public void onSuccess(@NonNull Map<String, Map<String, String>> translations) {
                                        // Exactly one map is emitted, followed at once by
                                        // completion.
                                        emitter.onNext(translations);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable throwable) {
                                        // An error ends the stream; no retry is made here.
                                        emitter.onError(throwable);
                                    }
                                }));
            }
        });
    }
}
