/*
 * Decides whether an interstitial may show and brings it on screen. It refuses inside the config's
 * interval after the last shown ad (unless forced) and while the screen is off (unless the config
 * allows it). It loads first unless only a loaded ad may show, then shows the ad by its
 * ShowBehavior, over a CoverActivity for the config's cover duration. Closes go to the observer.
 */
package com.selrorex.model.ads.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.ClearTopActivity;
import com.selrorex.CoverActivity;
import com.selrorex.arch.Subscription;
import com.selrorex.model.ads.Ad;
import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.ads.IAdInfo;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.config.ConfigUseCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself for activity lifecycle callbacks so it knows the resumed activity, which NONE
 * and FOREGROUND depend on and which the cover is started from.
 */
public final class InterstitialMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Interstitial views are only built for AD_MOB providers (InterstitialViewFactory).
     */
    private static final IAdInfo INTERSTITIAL = new IAdInfo() {
        @NonNull
        @Override
        public AdNetwork.Type getNetworkType() {
            return AdNetwork.Type.AD_MOB;
        }

        @NonNull
        @Override
        public Ad.Type getType() {
            return Ad.Type.INTERSTITIAL;
        }
    };

    private final Application application;
    private final ConfigUseCase configUseCase;
    private final IAdsUseCase.Observer observer;
    private final PowerManager powerManager;
    /**
     * Loaded ads waiting for an activity to resume: FOREGROUND for any, CLEAR_TOP for
     * ClearTopActivity.
     */
    private final List<ShowListener> waiting = new ArrayList<>();
    /**
     * The activity between its resume and its pause; null while no activity of the app is resumed.
     */
    @Nullable
    private Activity resumedActivity;
    /**
     * SystemClock.elapsedRealtime() of the last show; 0 means nothing has shown yet, which skips
     * the interval check.
     */
    private long lastShowMillis;

    /**
     * Lifecycle callbacks are registered here, so an activity already resumed at construction is
     * only seen after its next resume.
     */
    public InterstitialMonitor(@NonNull Application application, @NonNull ConfigUseCase configUseCase, @NonNull IAdsUseCase.Observer observer) {
        this.application = application;
        this.configUseCase = configUseCase;
        this.observer = observer;
        powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns null when refused, else the subscription of the listener that displays the ad once
     * it is loaded and reports its close.
     */
    @Nullable
    public Subscription show(@NonNull InterstitialView view, boolean showForce, @NonNull ShowBehavior showBehavior, boolean showOnlyLoaded, long delayLoadingMillis, long timeoutLoadingMillis) {
        AdsConfig config = configUseCase.getConfig().getAdsConfig();
        // The checks short-circuit in order, so load is only called once the other checks pass.
        // With an interval of 30000 ms and the last show 20000 ms ago, an unforced show is
        // refused.
        if (!showForce && lastShowMillis > 0 && SystemClock.elapsedRealtime() - lastShowMillis < config.getIntervalMillis()
                || !config.isShowOnScreenOff() && !powerManager.isInteractive()
                || ShowBehavior.NONE == showBehavior && resumedActivity == null
                || InterstitialState.LOADED != view.getState() && (showOnlyLoaded || !view.load(delayLoadingMillis, timeoutLoadingMillis))) {
            return null;
        }
        ShowListener listener = new ShowListener(view, showBehavior);
        // Subscribes first, because a view not yet loaded is displayed later by the listener's
        // load callback.
        Subscription subscription = view.subscribe(listener);
        if (InterstitialState.LOADED == view.getState()) {
            display(listener);
        }
        return subscription;
    }

    /**
     * CLEAR_TOP always waits for ClearTopActivity to resume; FOREGROUND waits only while no
     * activity is resumed; NONE, POPUP and FOREGROUND with a resumed activity show at once.
     */
    private void display(@NonNull ShowListener listener) {
        if (ShowBehavior.CLEAR_TOP == listener.showBehavior) {
            waiting.add(listener);
            ClearTopActivity.start(application);
        } else if (ShowBehavior.FOREGROUND == listener.showBehavior && resumedActivity == null) {
            waiting.add(listener);
        } else {
            show(listener.view);
        }
    }

    private void show(@NonNull InterstitialView view) {
        // Checked again because a waiting ad may have changed state before an activity resumed.
        if (InterstitialState.LOADED == view.getState()) {
            // The cover starts first so that the ad opens above it.
            if (resumedActivity != null) {
                CoverActivity.start(resumedActivity, configUseCase.getConfig().getAdsConfig().getCoverDurationMillis());
            }
            view.show();
            // The interval is counted from here, for forced shows too.
            lastShowMillis = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        // Iterates a copy because matched listeners are removed inside the loop. FOREGROUND ads
        // show on any resumed activity; every waiting ad, CLEAR_TOP included, shows when
        // ClearTopActivity resumes.
        for (ShowListener listener : new ArrayList<>(waiting)) {
            if (ShowBehavior.FOREGROUND == listener.showBehavior || activity instanceof ClearTopActivity) {
                waiting.remove(listener);
                show(listener.view);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the paused activity is the stored one, so a pause of another activity
        // leaves the current one in place.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    /**
     * The remaining lifecycle callbacks are not needed to track the resumed activity.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * One per accepted show call, carrying its view and behavior into display and the waiting
     * list.
     */
    private final class ShowListener extends InterstitialView.SimpleListener {
        private final InterstitialView view;
        private final ShowBehavior showBehavior;

        private ShowListener(@NonNull InterstitialView view, @NonNull ShowBehavior showBehavior) {
            this.view = view;
            this.showBehavior = showBehavior;
        }

        @Override
        public void onInterstitialViewLoaded(@NonNull InterstitialView interstitialView) {
            // Reached when the show began while the view was still loading.
            display(this);
        }

        @Override
        public void onInterstitialViewError(@NonNull InterstitialView interstitialView) {
            // A failed load leaves nothing to show, so both the waiting entry and the subscription
            // are dropped.
            waiting.remove(this);
            interstitialView.unsubscribe(this);
        }

        @Override
        public void onInterstitialViewClosed(@NonNull InterstitialView interstitialView) {
            // Ends this show's subscription so a later show of the same view does not report this
            // close again, then tells the observer about an AD_MOB interstitial.
            interstitialView.unsubscribe(this);
            observer.onAdClosed(INTERSTITIAL);
        }
    }
}
