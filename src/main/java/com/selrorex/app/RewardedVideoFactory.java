/*
 * Builds rewarded-video views for ad providers, creating an AdMob-backed view only when the
 * provider has a non-empty unit id and the AD_MOB type, and null otherwise. Every view wraps the
 * single RewardedVideoAd instance returned by MobileAds and registers with one static listener.
 * That listener fans SDK callbacks out to the registered views whose unit id matches the unit id
 * most recently passed to load or show. A new view copies the state of an existing registered view
 * with the same unit id, and a view stays registered until destroy is called.
 */
package com.selrorex.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.rewarded_video.RewardedVideoModel;
import com.selrorex.model.ads.rewarded_video.RewardedVideoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashSet;
import java.util.Set;

public final class RewardedVideoFactory implements RewardedVideoModel.Factory {
    private final Context context;

    public RewardedVideoFactory(@NonNull Context context) {
        this.context = context;
    }

    @Override
    @Nullable
    public RewardedVideoView createRewardedVideoView(@NonNull AdProvider adProvider) {
        RewardedVideoView result = null;
        // TextUtils.isEmpty treats null as empty, so a null or empty unit id, or any network type
        // other than AD_MOB, yields null.
        if (!TextUtils.isEmpty(adProvider.getUnitId()) && AdNetwork.Type.AD_MOB.equals(adProvider.getType())) {
            result = new AdMobRewardedVideoView(context, adProvider.getUnitId());
        }
        return result;
    }


    private static final class AdMobRewardedVideoView extends RewardedVideoView {
        // Shared by all views, since the rewarded video ad instance is a singleton
        private final static Listener listener = new Listener();
        private final RewardedVideoAd rewardedVideoAd;
        private final String unitId;

        AdMobRewardedVideoView(@NonNull Context context, @NonNull String unitId) {
            this.unitId = unitId;
            this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            // The static listener is installed only when the shared instance has none, so a
            // listener set elsewhere stays in place; the view is still added to the static set
            // either way.
            if (this.rewardedVideoAd.getRewardedVideoAdListener() == null) {
                this.rewardedVideoAd.setRewardedVideoAdListener(listener);
            }
            // Registration comes after unitId is assigned, because add compares unit ids and may
            // immediately copy state into this view.
            listener.add(this);
        }

        public boolean load() {
            // The base class decides whether a load may start; only when it returns true is the
            // SDK asked to load and the listener told, which also makes this unit id the target of
            // later SDK callbacks.
            boolean isLoading = super.load();
            if (isLoading) {
                rewardedVideoAd.loadAd(unitId, new AdRequest.Builder().build());
                listener.onLoading(this.unitId);
            }
            return isLoading;
        }

        public boolean show() {
            // As with load, the SDK show call and the listener update happen only when the base
            // class accepts the show.
            boolean shown = super.show();
            if (shown) {
                rewardedVideoAd.show();
                listener.onShow(this.unitId);
            }
            return shown;
        }

        public void destroy() {
            super.destroy();
            // Without removal the static set keeps a reference to this view, so it would keep
            // receiving callbacks and stay reachable.
            listener.remove(this);
        }

        private static final class Listener implements RewardedVideoAdListener {
            private final Set<AdMobRewardedVideoView> views = new HashSet<>();
            /**
             * Unit id of the latest load or show request; SDK callbacks carry no unit id, so they
             * are routed by this field. Before any load or show it is null, equals returns false,
             * and callbacks reach no view.
             */
            private String unitId;

            public void onRewardedVideoAdLoaded() {
                for (AdMobRewardedVideoView view : this.views) {
                    if (view.unitId.equals(this.unitId)) {
                        view.onLoaded();
                    }
                }
            }

            /**
             * Opened, started and left-application callbacks do nothing; views are moved to the
             * opened state by onShow instead.
             */
            public void onRewardedVideoAdOpened() {
            }

            public void onRewardedVideoStarted() {
            }

            public void onRewardedVideoAdClosed() {
                for (AdMobRewardedVideoView view : this.views) {
                    if (view.unitId.equals(this.unitId)) {
                        view.onClosed();
                    }
                }
            }

            /**
             * The reward type and amount in rewardItem are not passed on; matching views are only
             * told they were rewarded.
             */
            public void onRewarded(RewardItem rewardItem) {
                for (AdMobRewardedVideoView view : this.views) {
                    if (view.unitId.equals(this.unitId)) {
                        view.onRewarded();
                    }
                }
            }

            public void onRewardedVideoAdLeftApplication() {
            }

            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                for (AdMobRewardedVideoView view : this.views) {
                    if (view.unitId.equals(this.unitId)) {
                        view.onError();
                    }
                }
            }

            // Copies the state of an existing view with the same unit id to the new view
            public void add(@NonNull AdMobRewardedVideoView view) {
                for (AdMobRewardedVideoView v : views) {
                    if (v.unitId.equals(view.unitId)) {
                        // Only these four states are copied; any other state leaves the new view
                        // as constructed.
                        switch (v.getState()) {
                            case LOADED: {
                                view.onLoaded();
                                break;
                            }
                            case LOADING: {
                                view.onLoading();
                                break;
                            }
                            case ERROR: {
                                view.onError();
                                break;
                            }
                            case SHOW: {
                                view.onOpened();
                                break;
                            }
                        }
                        // The rewarded flag is copied separately because it can be set regardless
                        // of which state the source view is in.
                        if (v.isRewarded()) {
                            view.onRewarded();
                        }
                        // Only the first view with a matching unit id serves as the source of
                        // state.
                        break;
                    }
                }
                // Views are kept in a HashSet, so adding the same view twice keeps a single entry.
                this.views.add(view);
            }

            public void remove(@NonNull AdMobRewardedVideoView view) {
                this.views.remove(view);
            }

            public void onLoading(@NonNull String unitId) {
                // For example, after a load for unit A, a later onRewardedVideoAdLoaded reaches
                // only views whose unitId equals A.
                this.unitId = unitId;
                for (AdMobRewardedVideoView view : this.views) {
                    if (view.unitId.equals(this.unitId)) {
                        view.onLoading();
                    }
                }
            }

            public void onShow(@NonNull String unitId) {
                // Show overwrites the routed unit id, so closed and rewarded callbacks go to views
                // of the unit last shown.
                this.unitId = unitId;
                for (AdMobRewardedVideoView view : this.views) {
                    if (view.unitId.equals(this.unitId)) {
                        view.onOpened();
                    }
                }
            }
        }
    }
}
