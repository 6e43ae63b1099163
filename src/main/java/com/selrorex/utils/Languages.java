package com.selrorex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import java.util.Locale;

public final class Languages {

    private Languages() {
    }

    /**
     * A context whose configuration has the locale of the given language code.
     */
    @NonNull
    public static Context updateContext(@NonNull Context base, @NonNull String language) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return base.createConfigurationContext(configuration);
    }

    /**
     * The system language when it is among the given ones, else the default.
     */
    @NonNull
    public static String getSystem(@NonNull String[] languages, @NonNull String defaultLanguage) {
        String system = Locale.getDefault().getLanguage();
        for (String language : languages) {
            if (system.equals(language)) {
                return language;
            }
        }
        return defaultLanguage;
    }
}
