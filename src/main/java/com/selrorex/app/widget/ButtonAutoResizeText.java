/*
 * AppCompat button that turns on uniform text autosizing as soon as it is constructed.
 */
package com.selrorex.app.widget;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button whose text shrinks uniformly to fit its bounds.
 */
public class ButtonAutoResizeText extends AppCompatButton {

    public ButtonAutoResizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the library's default size limits and step; only the two-argument inflation
        // constructor exists.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
