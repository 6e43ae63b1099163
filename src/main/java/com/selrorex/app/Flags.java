/*
 * Maps two-letter region codes to flag drawables for display, falling back to a planet icon for
 * anything unknown.
 */
package com.selrorex.app;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class Flags {

    /**
     * Filled by an instance initializer of an anonymous HashMap subclass; nothing writes to the
     * map after class load, so static reads need no locking.
     */
    private static final Map<String, Integer> flags = new HashMap<String, Integer>() {{
        // Keys are uppercase codes and values are drawable resource ids from R.
        put("AU", R.drawable.ic_location_australia);
        put("BG", R.drawable.ic_location_bulgaria);
        put("CA", R.drawable.ic_location_canada);
        put("CZ", R.drawable.ic_location_czech_republic);
        put("FR", R.drawable.ic_location_france);
        put("DE", R.drawable.ic_location_germany);
        put("HK", R.drawable.ic_location_hong_kong);
        put("IE", R.drawable.ic_location_ireland);
        put("IT", R.drawable.ic_location_italy);
        put("LT", R.drawable.ic_location_lithuania);
        put("LU", R.drawable.ic_location_luxembourg);
        put("LV", R.drawable.ic_location_latvia);
        put("NL", R.drawable.ic_location_netherlands);
        put("NZ", R.drawable.ic_location_new_zealand);
        put("RO", R.drawable.ic_location_romania);
        put("RU", R.drawable.ic_location_russia);
        put("SG", R.drawable.ic_location_singapore);
        put("ZA", R.drawable.ic_location_south_africa);
        put("SE", R.drawable.ic_location_sweden);
        put("CH", R.drawable.ic_location_switzerland);
        put("UA", R.drawable.ic_location_ukraine);
        // GB and UK both map to the same icon, so either code resolves.
        put("GB", R.drawable.ic_location_united_kingdom);
        put("UK", R.drawable.ic_location_united_kingdom);
        put("US", R.drawable.ic_location_united_states_of_america);
        put("VN", R.drawable.ic_location_vietnam);
        put("AR", R.drawable.ic_location_argentina);
        put("AT", R.drawable.ic_location_austria);
        put("BY", R.drawable.ic_location_belarus);
        put("BE", R.drawable.ic_location_belgium);
        put("BR", R.drawable.ic_location_brazil);
        put("CM", R.drawable.ic_location_cameroon);
        put("CL", R.drawable.ic_location_chile);
        put("HR", R.drawable.ic_location_croatia);
        put("DK", R.drawable.ic_location_denmark);
        put("FI", R.drawable.ic_location_finland);
        put("GR", R.drawable.ic_location_greece);
        put("HU", R.drawable.ic_location_hungary);
        put("IS", R.drawable.ic_location_iceland);
        put("IL", R.drawable.ic_location_israel);
        put("JP", R.drawable.ic_location_japan);
        put("MX", R.drawable.ic_location_mexico);
        put("NO", R.drawable.ic_location_norway);
        put("PY", R.drawable.ic_location_paraguay);
        put("PL", R.drawable.ic_location_poland);
        put("PT", R.drawable.ic_location_portugal);
        put("ES", R.drawable.ic_location_spain);
        put("TH", R.drawable.ic_location_thailand);
        put("TR", R.drawable.ic_location_turkey);
        put("UY", R.drawable.ic_location_uruguay);
        put("XW", R.drawable.ic_location_wales);
    }};

    /**
     * The private constructor keeps the class a static holder only.
     */
    private Flags() {
    }

    @DrawableRes
    public static int getIcon(@Nullable String iso2) {
        // Lookup is exact and case sensitive: "US" gives the United States icon, while "us", null,
        // an empty string or an unlisted code such as "ZZ" give ic_planet. The containsKey test
        // runs before get, so the Integer is never unboxed from a missing entry.
        return !TextUtils.isEmpty(iso2) && flags.containsKey(iso2) ? flags.get(iso2) : R.drawable.ic_planet;
    }
}
