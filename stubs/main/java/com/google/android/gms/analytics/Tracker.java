// Stand-in for Google Analytics' Tracker (play-services-analytics): logs what it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.d(TAG, trackingId + " exception reporting " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.d(TAG, trackingId + " auto activity tracking " + enable);
    }

    public void setScreenName(String screenName) {
        Log.d(TAG, trackingId + " screen " + screenName);
    }

    public void set(String key, String value) {
        Log.d(TAG, trackingId + " set " + key + "=" + value);
    }

    /**
     * Only logs the hit map at debug level; unlike the real Tracker, nothing is dispatched to
     * Analytics.
     */
    public void send(Map<String, String> params) {
        Log.d(TAG, trackingId + " send " + params);
    }
}
