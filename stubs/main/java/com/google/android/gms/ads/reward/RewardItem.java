// Stand-in for Google Mobile Ads' RewardItem (play-services-ads): the reward of a watched video.
package com.google.android.gms.ads.reward;

public final class RewardItem {

    RewardItem() {
    }
}
