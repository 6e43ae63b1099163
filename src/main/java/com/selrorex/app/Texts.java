/*
 * Static helpers that turn language codes and location codes into display strings from the app's
 * resources. Each getXxxId method maps a code through a case-sensitive switch to a string resource
 * id, or to 0 when the code is unknown. Each matching getXxx method looks up a positive id with
 * resources.getString and otherwise returns the code unchanged. The two location helpers also turn
 * a null or empty code into the optimal-location string and accept both GB and UK for the United
 * Kingdom.
 */
package com.selrorex.app;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

public final class Texts {

    /**
     * Private constructor so the class is only used through its static methods.
     */
    private Texts() {
    }

    @NonNull
    public static String getLanguageName(@NonNull Resources resources, @NonNull String code) {
        // Starting from the raw code means an unmapped code comes back as is, e.g. "ja" returns
        // "ja".
        String result = code;
        int resId = getLanguageNameId(code);
        // getLanguageNameId returns 0 for unmapped codes, so any positive id is treated as a
        // match.
        if (resId > 0) {
            result = resources.getString(resId);
        }
        return result;
    }

    @StringRes
    public static int getLanguageNameId(@NonNull String code) {
        // This switch has no default branch, so result keeps this 0 for every code not listed.
        int result = 0;
        // A switch on a String throws NullPointerException for a null code, and matching is exact,
        // so "EN" or "en-US" return 0.
        switch (code) {
            case "ar": {
                result = R.string.arabic;
                break;
            }
            case "zh": {
                result = R.string.chinese;
                break;
            }
            case "da": {
                result = R.string.danish;
                break;
            }
            case "nl": {
                result = R.string.dutch;
                break;
            }
            case "en": {
                result = R.string.english;
                break;
            }
            case "fr": {
                result = R.string.french;
                break;
            }
            case "de": {
                result = R.string.german;
                break;
            }
            // "iw" and "in" are the older codes that java.util.Locale reports for Hebrew and
            // Indonesian; "he" and "id" are not listed and return 0.
            case "iw": {
                result = R.string.hebrew;
                break;
            }
            case "hi": {
                result = R.string.hindi;
                break;
            }
            case "hu": {
                result = R.string.hungarian;
                break;
            }
            case "in": {
                result = R.string.indonesian;
                break;
            }
            case "nb": {
                result = R.string.norwegian;
                break;
            }
            case "pt": {
                result = R.string.portuguese;
                break;
            }
            case "ru": {
                result = R.string.russian;
                break;
            }
            case "es": {
                result = R.string.spanish;
                break;
            }
            case "tr": {
                result = R.string.turkish;
                break;
            }
            case "uk": {
                result = R.string.ukrainian;
                break;
            }
        }
        return result;
    }


    @NonNull
    public static String getLocationName(@NonNull Resources resources, @Nullable String code) {
        String result;
        // Unlike getLanguageName, this method accepts null: a null or empty code is shown as the
        // optimal-location string instead of being looked up.
        if (TextUtils.isEmpty(code)) {
            result = resources.getString(R.string.optimal_location);
        } else {
            // An unmapped code such as "JP" is returned unchanged.
            result = code;
            int resId = getLocationNameId(code);
            // A positive id means the code was found by getLocationNameId; 0 keeps the raw code.
            if (resId > 0) {
                result = resources.getString(resId);
            }
        }
        return result;
    }

    @StringRes
    public static int getLocationNameId(@NonNull String code) {
        int result;
        // Codes are matched case-sensitively in upper case, so "us" returns 0 and a null code
        // throws NullPointerException.
        switch (code) {
            case "AU": {
                result = R.string.australia;
                break;
            }
            case "BG": {
                result = R.string.bulgaria;
                break;
            }
            case "CA": {
                result = R.string.canada;
                break;
            }
            case "CZ": {
                result = R.string.czech_republic;
                break;
            }
            case "FR": {
                result = R.string.france;
                break;
            }
            case "DE": {
                result = R.string.germany;
                break;
            }
            case "HK": {
                result = R.string.hong_kong;
                break;
            }
            case "IE": {
                result = R.string.ireland;
                break;
            }
            case "IT": {
                result = R.string.italy;
                break;
            }
            case "LT": {
                result = R.string.lithuania;
                break;
            }
            case "LU": {
                result = R.string.luxembourg;
                break;
            }
            case "LV": {
                result = R.string.latvia;
                break;
            }
            case "NL": {
                result = R.string.netherlands;
                break;
            }
            case "NZ": {
                result = R.string.new_zealand;
                break;
            }
            case "RO": {
                result = R.string.romania;
                break;
            }
            case "RU": {
                result = R.string.russian_federation;
                break;
            }
            case "SG": {
                result = R.string.singapore;
                break;
            }
            case "ZA": {
                result = R.string.south_africa;
                break;
            }
            case "ES": {
                result = R.string.spain;
                break;
            }
            case "SE": {
                result = R.string.sweden;
                break;
            }
            case "CH": {
                result = R.string.switzerland;
                break;
            }
            case "UA": {
                result = R.string.ukraine;
                break;
            }
            // "GB" and "UK" fall through to the same resource, so either spelling yields the
            // United Kingdom name.
            case "GB":
            case "UK": {
                result = R.string.united_kingdom;
                break;
            }
            case "US": {
                result = R.string.united_states;
                break;
            }
            case "VN": {
                result = R.string.vietnam;
                break;
            }
            // The explicit default gives 0, which callers read as no mapping.
            default: {
                result = 0;
            }
        }
        return result;
    }


    @NonNull
    public static String getLocationThreeLetterCode(@NonNull Resources resources, @Nullable String code) {
        String result;
        // A null or empty code gives the optimal-location string here as well, not a three-letter
        // code, so both location helpers show the same text for the unset case.
        if (TextUtils.isEmpty(code)) {
            result = resources.getString(R.string.optimal_location);
        } else {
            // An unmapped code comes back as the two-letter input, e.g. "JP" stays "JP", not a
            // three-letter code.
            result = code;
            int resId = getLocationThreeLetterCodeId(code);
            if (resId > 0) {
                result = resources.getString(resId);
            }
        }
        return result;
    }

    @StringRes
    static public int getLocationThreeLetterCodeId(@NonNull String code) {
        int result;
        // This switch lists the same codes as getLocationNameId, so a code that has a full name
        // also has a short code; a code added to one switch needs adding to the other to keep the
        // two helpers consistent.
        switch (code) {
            case "AU": {
                result = R.string.aus;
                break;
            }
            case "BG": {
                result = R.string.bgr;
                break;
            }
            case "CA": {
                result = R.string.can;
                break;
            }
            case "CZ": {
                result = R.string.cze;
                break;
            }
            case "FR": {
                result = R.string.fra;
                break;
            }
            case "DE": {
                result = R.string.deu;
                break;
            }
            case "HK": {
                result = R.string.hkg;
                break;
            }
            case "IE": {
                result = R.string.irl;
                break;
            }
            case "IT": {
                result = R.string.ita;
                break;
            }
            case "LT": {
                result = R.string.ltu;
                break;
            }
            case "LU": {
                result = R.string.lux;
                break;
            }
            case "LV": {
                result = R.string.lva;
                break;
            }
            case "NL": {
                result = R.string.nld;
                break;
            }
            case "NZ": {
                result = R.string.nzl;
                break;
            }
            case "RO": {
                result = R.string.rou;
                break;
            }
            case "RU": {
                result = R.string.rus;
                break;
            }
            case "SG": {
                result = R.string.sgp;
                break;
            }
            case "ZA": {
                result = R.string.zaf;
                break;
            }
            case "ES": {
                result = R.string.esp;
                break;
            }
            case "SE": {
                result = R.string.swe;
                break;
            }
            case "CH": {
                result = R.string.che;
                break;
            }
            case "UA": {
                result = R.string.ukr;
                break;
            }
            // As in getLocationNameId, "GB" and "UK" share one resource.
            case "GB":
            case "UK": {
                result = R.string.gbr;
                break;
            }
            case "US": {
                result = R.string.usa;
                break;
            }
            case "VN": {
                result = R.string.vnm;
                break;
            }
            // Unknown codes give 0, so getLocationThreeLetterCode falls back to the raw code.
            default: {
                result = 0;
            }
        }
        return result;
    }
}
