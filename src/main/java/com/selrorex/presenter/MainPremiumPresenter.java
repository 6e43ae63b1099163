/*
 * Main-screen presenter for premium users. Beyond the shared main actions, it only reports its
 * screen name to analytics while active and clears it when inactive; it sets up no banner and no
 * config subscription, unlike the free and trial variants.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;

import com.selrorex.arch.ViewRouter;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.MainPremiumView;

public final class MainPremiumPresenter extends MainTypePresenter<MainPremiumView> {
    private static final String SCREEN_NAME = "VpnPremiumView";

    public MainPremiumPresenter(@NonNull ViewRouter viewRouter,
                                @NonNull IAnalyticsUseCase analyticsUseCase,
                                @NonNull EventUseCase eventUseCase,
                                @NonNull ConfigUseCase configUseCase,
                                @NonNull UserUseCase userUseCase,
                                @NonNull VpnClientUseCase clientUseCase) {
        super(viewRouter, analyticsUseCase, eventUseCase, configUseCase, userUseCase, clientUseCase);
    }

    @Override
    protected void onActive() {
        super.onActive();
        analyticsUseCase.screen(SCREEN_NAME);

    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Null clears the reported screen once the presenter is inactive.
        analyticsUseCase.screen(null);
    }
}
