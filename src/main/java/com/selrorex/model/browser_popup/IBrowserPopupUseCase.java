/*
 * Takes a domain, and configs whose setConfig may start a popup request.
 */
package com.selrorex.model.browser_popup;

import android.support.annotation.Nullable;

public interface IBrowserPopupUseCase {
    void setDomain(@Nullable String domain);

    void setConfig(@Nullable IBrowserPopupConfig config);
}
