/*
 * The use case forwards the domain to setDomain and passes its stored hash, null when none is
 * kept, to browserPopup.
 */
package com.selrorex.model.browser_popup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.ResponseCallback;

public interface IBrowserPopupRemoteRepository {
    void setDomain(@Nullable String domain);

    void browserPopup(@Nullable String urlHash, @NonNull ResponseCallback<IBrowserPopup> cb);
}
