/*
 * Base class for the free, trial and premium main-screen presenters, holding the shared use cases
 * and the actions common to all three. Connect and disconnect delegate straight to the VPN client.
 * Share, what-is-my-ip and encourage-us each record an event before asking the router to show the
 * matching view. Subclasses add their own lifecycle work and may override disconnect.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;

import com.selrorex.arch.AtomicObservable;
import com.selrorex.arch.ViewRouter;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.Event;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.MainTypeView;
import com.selrorex.view.RateView;
import com.selrorex.view.ShareView;
import com.selrorex.view.WhatIsMyIpView;

public abstract class MainTypePresenter<V extends MainTypeView> extends AtomicObservable<V> {
    /**
     * Protected so that subclasses can route views and reach the use cases without keeping their
     * own copies.
     */
    protected final ViewRouter viewRouter;
    protected final IAnalyticsUseCase analyticsUseCase;
    protected final EventUseCase eventUseCase;
    protected final ConfigUseCase configUseCase;
    protected final UserUseCase userUseCase;
    protected final VpnClientUseCase clientUseCase;

    public MainTypePresenter(@NonNull ViewRouter viewRouter,
                             @NonNull IAnalyticsUseCase analyticsUseCase,
                             @NonNull EventUseCase eventUseCase,
                             @NonNull ConfigUseCase configUseCase,
                             @NonNull UserUseCase userUseCase,
                             @NonNull VpnClientUseCase clientUseCase) {
        this.viewRouter = viewRouter;
        this.analyticsUseCase = analyticsUseCase;
        this.eventUseCase = eventUseCase;
        this.configUseCase = configUseCase;
        this.userUseCase = userUseCase;
        this.clientUseCase = clientUseCase;
    }

    public void connect() {
        clientUseCase.connect(true);
    }

    /**
     * The free presenter overrides this and may show a confirmation view instead of calling it.
     */
    public void disconnect() {
        clientUseCase.disconnect(true);
    }

    public void share() {
        eventUseCase.event(Event.SHARE_CLICKED);
        viewRouter.onShowView(ShareView.class);
    }

    public void whatIsMyIp() {
        eventUseCase.event(Event.WHAT_IS_MY_IP_CLICKED);
        viewRouter.onShowView(WhatIsMyIpView.class);
    }

    public void encourageUs() {
        eventUseCase.event(Event.ENCOURAGE_US_CLICKED);
        viewRouter.onShowView(RateView.class);
    }
}
