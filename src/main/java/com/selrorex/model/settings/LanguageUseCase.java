/*
 * Holds the offered language codes, the current language, and whether the user chose it. A
 * language saved in the Repository takes precedence at construction and counts as the user's;
 * otherwise the passed language is used. setLanguage saves the value only for a user choice and
 * clears it otherwise. Each setter then calls notify(this), and accept delivers the list, the
 * language and byUser to a subscriber.
 */
package com.selrorex.model.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.SubscribableUseCase;

public final class LanguageUseCase extends SubscribableUseCase<LanguageUseCase.Subscriber> {

    public interface Repository {
        @Nullable
        String getLanguage();

        void setLanguage(@Nullable String language);
    }

    public interface Subscriber {
        void onLanguage(@Nullable String[] languages, @Nullable String language, boolean byUser);
    }

    @NonNull
    private final Repository repository;
    private String[] languages;
    private String language;
    private boolean byUser;

    public LanguageUseCase(@NonNull Repository repository, @Nullable String[] languages, @Nullable String language) {
        this.repository = repository;
        this.languages = languages;

        final String saved = repository.getLanguage();
        if (saved != null) {
            // The saved language is used as it is; it is not checked against languages.
            this.language = saved;
            byUser = true;
        } else {
            this.language = language;
            byUser = false;
        }
    }

    public void setLanguages(@Nullable String[] languages) {
        // Only the in-memory list changes; nothing is written to the Repository.
        this.languages = languages;
        notify(this);
    }

    public void setLanguage(@Nullable String language, boolean byUser) {
        this.language = language;
        this.byUser = byUser;
        // Example: setLanguage("en", false) clears the saved language. After a restart, the
        // constructor's language argument applies again with byUser false.
        repository.setLanguage(byUser ? language : null);
        notify(this);
    }

    @Nullable
    public String[] getLanguages() {
        return languages;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public boolean isByUser() {
        return byUser;
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onLanguage(languages, language, byUser);
    }

}
