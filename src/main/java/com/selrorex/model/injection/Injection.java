/*
 * Contract for a named injection point: onActive and onInactive bracket the time it is registered,
 * onPreAction runs when the point is reached and reports progress through Callback, onPostAction
 * follows once the host step is done, and cancel aborts a run. The NAME_ constants are the point
 * names and Result is what onFinish reports.
 */
package com.selrorex.model.injection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface Injection {
    String NAME_LAUNCH = "launch";
    String NAME_RETURN_FOCUS = "return_focus";
    String NAME_CONNECT = "connect";
    String NAME_CONNECTED = "connected";
    String NAME_DISCONNECT = "disconnect";
    String NAME_RENEW_SESSION = "renew_session";
    String NAME_LOCATIONS = "locations";
    String NAME_LOCATIONS_CANCEL = "locations_cancel";
    String NAME_SELECT_DEFAULT_LOCATION = "select_default_location";
    String NAME_SELECT_LOCATION = "select_location";
    String NAME_RATE_CANCELED = "rate_canceled";
    String NAME_SETTINGS = "settings";

    void onActive();

    void onPreAction(@Nullable Callback callback);

    void onPostAction();

    void onInactive();

    void cancel();

    enum Result {
        SUCCESS,
        FAILURE,
        CANCEL,
    }

    abstract class Callback {

        public void onPrepare(@NonNull String name) {

        }

        public void onStart(@NonNull String name) {

        }

        /**
         * Only onFinish must be implemented; onPrepare and onStart do nothing by default.
         */
        public abstract void onFinish(@NonNull String name, @NonNull Result result);
    }
}
