/*
 * Creates interstitial ad views backed by the Google Mobile Ads SDK for AD_MOB providers with a
 * unit id, and null otherwise. Each view forwards SDK callbacks to the InterstitialView state
 * hooks, gating load and show through the base class first. While an ad is open it also listens to
 * all activity lifecycles, so that destruction of the SDK's AdActivity is reported as a close.
 */
package com.selrorex.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.ads.interstitial.InterstitialView;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialViewFactory implements InterstitialModel.Factory {

    private final Application application;

    public InterstitialViewFactory(Application application) {
        this.application = application;
    }

    @Nullable
    @Override
    public InterstitialView createInterstitialView(@NonNull AdProvider provider) {
        return !TextUtils.isEmpty(provider.getUnitId()) && AdNetwork.Type.AD_MOB == provider.getType()
                ? new AdMobInterstitialView(application, provider.getUnitId()) : null;
    }

    /**
     * Implements the lifecycle callbacks itself, so it can register and unregister as a whole for
     * the span of one open ad.
     */
    private final class AdMobInterstitialView extends InterstitialView implements Application.ActivityLifecycleCallbacks {

        private final Application application;
        private final InterstitialAd ad;

        private AdMobInterstitialView(@NonNull Application application, @NonNull String unitId) {
            this.application = application;
            ad = new InterstitialAd(application);
            ad.setAdUnitId(unitId);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    onLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    onError();
                }

                @Override
                public void onAdOpened() {
                    // Registering only on open keeps the other callbacks from firing for every
                    // activity while no ad is shown.
                    AdMobInterstitialView.this.application.registerActivityLifecycleCallbacks(AdMobInterstitialView.this);
                    onOpened();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    // Both this callback and the AdActivity destruction path unregister and call
                    // onClosed, so either one ends the open state.
                    AdMobInterstitialView.this.application.unregisterActivityLifecycleCallbacks(AdMobInterstitialView.this);
                    onClosed();
                }
            });
        }

        @Override
        public boolean load() {
            // super.load() decides whether a load may start; only then is the request sent,
            // onLoading reported and true returned. Any exception from loadAd is printed and
            // yields false.
            if (super.load()) {
                try {
                    ad.loadAd(new AdRequest.Builder().build());
                    onLoading();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public boolean show() {
            // ad.show() runs only when the base class allows showing.
            if (super.show()) {
                ad.show();
                return true;
            }
            return false;
        }

        @Override
        public void destroy() {
            super.destroy();
            // Clearing the listener stops later SDK callbacks from reaching this view's state
            // hooks.
            ad.setAdListener(null);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the SDK's ad activity counts; other activities being destroyed are ignored.
            if (activity instanceof AdActivity) {
                application.unregisterActivityLifecycleCallbacks(AdMobInterstitialView.this);
                onClosed();
            }
        }
    }
}
