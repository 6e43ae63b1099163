package com.selrorex.model.ads.interstitial;

/**
 * How InterstitialMonitor brings an interstitial on screen.
 */
public enum ShowBehavior {
    /**
     * Only while an activity of the app is in the foreground; refused otherwise.
     */
    NONE,
    /**
     * Waits until an activity of the app is in the foreground.
     */
    FOREGROUND,
    /**
     * At once, over whatever is on screen.
     */
    POPUP,
    /**
     * Empties the app's task through ClearTopActivity first, so the user is back where they were
     * once the ad closes.
     */
    CLEAR_TOP
}
