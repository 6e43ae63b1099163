/*
 * Names the states a rewarded video ad can be in.
 */
package com.selrorex.model.ads.rewarded_video;

public enum RewardedVideoState {
    NONE, LOADING, LOADED, ERROR, SHOW
}
