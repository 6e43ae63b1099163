/*
 * Drives the main screen for free users: on top of the shared main actions, it manages the ad
 * banner, a disconnect confirmation and the "remove timer" entry. While active it listens for
 * config updates, which set removeTimerFlow and refresh the remove-timer control and the banner.
 * It also listens for events, where a billing-not-supported event reopens the remove-timer flow.
 * openRemoveTimerView picks the target screen from removeTimerFlow and billing support, and falls
 * back to the referrer screen when billing is unavailable.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.VpnState;
import com.selrorex.arch.ViewRouter;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.client.RemoveTimerFlow;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.Event;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.DisconnectView;
import com.selrorex.view.MainFreeView;
import com.selrorex.view.PremiumView;
import com.selrorex.view.RemoveTimerPremiumView;
import com.selrorex.view.RemoveTimerPurchaseView;
import com.selrorex.view.RemoveTimerReferrerView;

public final class MainFreePresenter extends MainTypePresenter<MainFreeView>
        implements ConfigUseCase.Subscriber,
        EventUseCase.Observer {
    private static final String SCREEN_NAME = "VpnFreeView";

    private final IAdsUseCase adsUseCase;
    private final InjectionModel injectionModel;
    private final BillingUseCase billingUseCase;
    /**
     * Set only in onConfig and null until the first config arrives. While null, the remove-timer
     * control is shown (null is not DISABLED), but openRemoveTimerView opens nothing.
     */
    private RemoveTimerFlow removeTimerFlow;

    public MainFreePresenter(@NonNull ViewRouter viewRouter,
                             @NonNull IAdsUseCase adsUseCase,
                             @NonNull IAnalyticsUseCase analyticsUseCase,
                             @NonNull EventUseCase eventUseCase,
                             @NonNull ConfigUseCase configUseCase,
                             @NonNull UserUseCase userUseCase,
                             @NonNull VpnClientUseCase clientUseCase,
                             @NonNull InjectionModel injectionModel,
                             @NonNull BillingUseCase billingUseCase) {
        super(viewRouter, analyticsUseCase, eventUseCase, configUseCase, userUseCase, clientUseCase);
        this.adsUseCase = adsUseCase;
        this.injectionModel = injectionModel;
        this.billingUseCase = billingUseCase;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // The screen name is reported while active and cleared with null in onInactive.
        analyticsUseCase.screen(SCREEN_NAME);
        configUseCase.subscribe(this);
        eventUseCase.subscribe(this);
    }

    @Override
    protected void onSubscribe(MainFreeView subscriber) {
        super.onSubscribe(subscriber);
        onShowRemoveTimer(subscriber);
        // The banner is fetched from the ads use case each time a view attaches, and the view is
        // given null when it detaches.
        subscriber.showBanner(adsUseCase.getBannerAdView());
    }

    @Override
    protected void onUnsubscribe(MainFreeView subscriber) {
        super.onUnsubscribe(subscriber);
        subscriber.showBanner(null);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        analyticsUseCase.screen(null);
        configUseCase.unsubscribe(this);
        eventUseCase.unsubscribe(this);
    }

    @Override
    public void disconnect() {
        // A connected tunnel with the disconnect alert enabled in config routes to a confirmation
        // view and does not disconnect here. In every other case, the "disconnect" pre-action runs
        // with no callback before the base disconnect.
        if (VpnState.isConnected(clientUseCase.getState())
                && configUseCase.getConfig().getPreferencesConfig().getDisconnectAlertConfig().isEnable()) {
            viewRouter.onShowView(DisconnectView.class);
        } else {
            injectionModel.onPreAction("disconnect", null);
            super.disconnect();
        }
    }

    @Override
    public void onConfig(@NonNull Config config) {
        // The flow is stored before notifying because onShowRemoveTimer reads the field; the
        // banner is pushed again alongside it.
        removeTimerFlow = config.getSessionTimerConfig().getRemoveTimerFlow();
        notify(new Notifier<MainFreeView>() {
            @Override
            public void accept(MainFreeView subscriber) {
                onShowRemoveTimer(subscriber);
                subscriber.showBanner(adsUseCase.getBannerAdView());
            }
        });
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Routed back into openRemoveTimerView, so with a PURCHASE or PREMIUM flow and billing
        // unsupported this ends at the referrer view.
        if (Event.remove_timer_billing_not_supported.equals(event)) {
            openRemoveTimerView();
        }
    }

    public void premiumAccount(@Nullable String controlName) {
        // The control name is folded into the event label through Event.format, so each button
        // reports its own click name.
        analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_PREMIUM, com.selrorex.model.analytics.Event.format("premium%s_click", controlName));
        viewRouter.onShowView(PremiumView.class);
    }

    public void removeTimer(@Nullable String controlName) {
        analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER, com.selrorex.model.analytics.Event.format("remove_timer%s_click", controlName));
        openRemoveTimerView();
    }

    private void onShowRemoveTimer(MainFreeView view) {
        // Any flow other than DISABLED, including null, shows the control.
        view.showRemoveTimer(RemoveTimerFlow.DISABLED != removeTimerFlow);
    }

    /**
     * Example: a PURCHASE flow with billing supported opens the purchase view with the active
     * remove-timer id from billing config. The same flow without billing opens the referrer view.
     * DISABLED or null opens nothing.
     */
    public void openRemoveTimerView() {
        if (RemoveTimerFlow.REFERRER == removeTimerFlow) {
            viewRouter.onShowView(RemoveTimerReferrerView.class);
        } else if (RemoveTimerFlow.PURCHASE == removeTimerFlow) {
            if (billingUseCase.isSupported()) {
                viewRouter.onShowView(RemoveTimerPurchaseView.class, configUseCase.getConfig().getBillingConfig().getActiveRemoveTimerId());
            } else {
                viewRouter.onShowView(RemoveTimerReferrerView.class);
            }
        } else if (RemoveTimerFlow.PREMIUM == removeTimerFlow) {
            if (billingUseCase.isSupported()) {
                viewRouter.onShowView(RemoveTimerPremiumView.class, configUseCase.getConfig().getBillingConfig().getActivePremiumRemoveTimerId());
            } else {
                viewRouter.onShowView(RemoveTimerReferrerView.class);
            }
        }
    }
}
