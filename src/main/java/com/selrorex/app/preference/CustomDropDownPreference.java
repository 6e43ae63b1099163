package com.selrorex.app.preference;

import android.content.Context;
import android.support.v7.preference.DropDownPreference;
import android.util.AttributeSet;

/**
 * Drop-down preference inflated from the settings XML; values are enum names.
 */
public class CustomDropDownPreference extends DropDownPreference {

    public CustomDropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
