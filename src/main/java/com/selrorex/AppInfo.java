package com.selrorex;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * What the app tells the servers and the support summary about itself.
 */
public interface AppInfo {

    @NonNull
    String getAppName();

    @NonNull
    String getDevice();

    @NonNull
    String getOS();

    @NonNull
    String getVersion();

    /**
     * The app's own device id; Context.getDeviceId() already returns an int.
     */
    @NonNull
    String getAppDeviceId();

    @NonNull
    Class<? extends Activity> getMainActivity();
}
