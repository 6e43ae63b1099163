/*
 * Lifecycle states of an interstitial view, checked by InterstitialMonitor before showing.
 */
package com.selrorex.model.ads.interstitial;

public enum InterstitialState {
    NONE, LOADING, LOADED, ERROR, SHOW
}
