/*
 * The read side of a popup answer; either value may be null.
 */
package com.selrorex.model.browser_popup;

import android.support.annotation.Nullable;

public interface IBrowserPopup {
    @Nullable
    String[] getUrls();

    @Nullable
    String getUrlHash();
}
