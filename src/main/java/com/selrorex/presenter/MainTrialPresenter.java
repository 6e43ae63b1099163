/*
 * Main-screen presenter for trial users: it reports its screen name while active, shows the ad
 * banner on each attached view and clears it on detach. While active, it also subscribes to config
 * so that each config update pushes the banner to the views again. Connect, share and the other
 * shared actions come from MainTypePresenter.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;

import com.selrorex.arch.ViewRouter;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.MainTrialView;

public final class MainTrialPresenter extends MainTypePresenter<MainTrialView>
        implements ConfigUseCase.Subscriber {
    private static final String SCREEN_NAME = "VpnTrialView";

    private final IAdsUseCase adsUseCase;

    public MainTrialPresenter(@NonNull ViewRouter viewRouter,
                              @NonNull IAdsUseCase adsUseCase,
                              @NonNull IAnalyticsUseCase analyticsUseCase,
                              @NonNull EventUseCase eventUseCase,
                              @NonNull ConfigUseCase configUseCase,
                              @NonNull UserUseCase userUseCase,
                              @NonNull VpnClientUseCase clientUseCase) {
        super(viewRouter, analyticsUseCase, eventUseCase, configUseCase, userUseCase, clientUseCase);
        this.adsUseCase = adsUseCase;
    }

    @Override
    protected void onActive() {
        super.onActive();
        analyticsUseCase.screen(SCREEN_NAME);
        // Subscribed only between onActive and onInactive, so config changes made while inactive
        // are not delivered; views that attach later still get the banner from onSubscribe.
        configUseCase.subscribe(this);
    }

    @Override
    protected void onSubscribe(MainTrialView subscriber) {
        super.onSubscribe(subscriber);
        subscriber.showBanner(adsUseCase.getBannerAdView());
    }

    @Override
    protected void onUnsubscribe(MainTrialView subscriber) {
        super.onUnsubscribe(subscriber);
        // Null removes the banner from the view being unsubscribed.
        subscriber.showBanner(null);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        analyticsUseCase.screen(null);
        configUseCase.unsubscribe(this);
    }

    @Override
    public void onConfig(@NonNull Config config) {
        // The config itself is not read; it only triggers fetching the banner from the ads use
        // case again.
        notify(new Notifier<MainTrialView>() {
            @Override
            public void accept(MainTrialView subscriber) {
                subscriber.showBanner(adsUseCase.getBannerAdView());
            }
        });
    }
}
