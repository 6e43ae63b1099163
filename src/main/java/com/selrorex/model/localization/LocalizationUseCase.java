/*
 * Serves localized strings from translations keyed first by language and then by text key, and
 * falls back to LocalizationResources when no translation exists. setLanguage first picks the
 * current language's map from the locally cached set. If the cache is old enough, it then fetches
 * a fresh set from the remote Repository, caches it with its request time, and applies it again.
 * getString reads only the selected map, so a successful fetch takes effect for the next lookup.
 */
package com.selrorex.model.localization;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.Map;

/**
 * Looks up strings in the translations of the current language and falls back
 * to the bundled string resources.
 */
public final class LocalizationUseCase {

    public interface LocalRepository {
        @Nullable
        Map<String, Map<String, String>> getLanguageTranslations();

        void setLanguageTranslations(@Nullable Map<String, Map<String, String>> languageTranslations);

        long getLastLoadedTimeMillis();

        void setLastLoadedTimeMillis(long time);
    }

    public interface Repository {
        @NonNull
        Observable<Map<String, Map<String, String>>> getLanguageTranslations();
    }

    private final LocalizationResources resources;
    private final Repository repository;
    private final LocalRepository localRepository;
    /**
     * Holds the map for the selected language only. It is null when there is no cache, no
     * language, or no entry for that language in the cache.
     */
    private Map<String, String> translations;
    private String language;

    public LocalizationUseCase(@NonNull LocalizationResources resources, @NonNull Repository repository, @NonNull LocalRepository localRepository) {
        this.resources = resources;
        this.repository = repository;
        this.localRepository = localRepository;
    }

    public void updateResourcesContext(@NonNull Context context) {
        resources.updateContext(context);
    }

    public void setLanguage(@Nullable String language) {
        // Must be assigned before setLanguageTranslation, which reads this field to pick the map.
        this.language = language;

        setLanguageTranslation(localRepository.getLanguageTranslations());

        // Taken before the request, so the hour is counted from when the fetch started. A
        // last-loaded time of 0 passes the check for any real clock value.
        final long timeMillis = System.currentTimeMillis();

        // Reload remote translations at most once an hour
        if ((timeMillis - localRepository.getLastLoadedTimeMillis()) >= 3_600_000L) {
            repository.getLanguageTranslations().subscribe(new Consumer<Map<String, Map<String, String>>>() {
                @Override
                public void accept(Map<String, Map<String, String>> map) throws Exception {
                    // The time and data are stored only on success. After an error the old time
                    // stays, so the next setLanguage call tries again.
                    localRepository.setLastLoadedTimeMillis(timeMillis);
                    localRepository.setLanguageTranslations(map);
                    // Uses the language field as it is when the response arrives. If setLanguage
                    // is called again before then, the newer language decides which map is
                    // applied.
                    setLanguageTranslation(map);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }

    }

    @Nullable
    public String getString(@NonNull String key) {
        String value;
        // Example: with language "de" and no "title" entry in its map, value is null here. The
        // method then returns the bundled resource for "title", which may itself be null.
        if (translations == null || (value = translations.get(key)) == null) {
            value = resources.getString(key);
        }
        return value;
    }

    private void setLanguageTranslation(@Nullable Map<String, Map<String, String>> languageTranslations) {
        // A null language gives null translations even when a cache exists, so every lookup goes
        // to the resources.
        translations = (languageTranslations == null || language == null) ? null : languageTranslations.get(language);
    }

}
