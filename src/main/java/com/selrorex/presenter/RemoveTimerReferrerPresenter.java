/*
 * Shows the referral offer for removing the session timer. On activation it requests the user's
 * timer with itself as the callback. A result is cached in timer and pushed to views, while an
 * error closes them. onInactive drops the cache, so the next activation shows loading until a
 * fresh answer arrives. onTimer decides for each view between showing the referrer and closing,
 * and logs an analytics event in either case.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;

import com.selrorex.arch.AtomicObservable;
import com.selrorex.arch.ViewRouter;
import com.selrorex.model.ResponseCallback;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.user.UserTimer;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.RemoveTimerReferrerView;
import com.selrorex.view.ShareView;

public final class RemoveTimerReferrerPresenter extends AtomicObservable<RemoveTimerReferrerView>
        implements ResponseCallback<UserTimer> {
    private final ViewRouter viewRouter;
    private final IAnalyticsUseCase analyticsUseCase;
    private final UserUseCase userUseCase;

    /**
     * Null until onSuccess, and onSubscribe shows loading while it is null.
     */
    private UserTimer timer;

    public RemoveTimerReferrerPresenter(@NonNull ViewRouter viewRouter,
                                        @NonNull IAnalyticsUseCase analyticsUseCase,
                                        @NonNull UserUseCase userUseCase) {
        this.viewRouter = viewRouter;
        this.analyticsUseCase = analyticsUseCase;
        this.userUseCase = userUseCase;
    }

    @Override
    protected void onActive() {
        super.onActive();
        userUseCase.timer(this);
    }

    @Override
    protected void onSubscribe(RemoveTimerReferrerView subscriber) {
        super.onSubscribe(subscriber);
        if (timer != null) {
            onTimer(subscriber, timer);
        } else {
            subscriber.onShowLoading();
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Cleared so that a later activation does not show an old timer before the new request
        // returns.
        timer = null;
    }

    @Override
    public void onSuccess(@NonNull UserTimer timer) {
        this.timer = timer;
        notify(new Notifier<RemoveTimerReferrerView>() {
            @Override
            public void accept(RemoveTimerReferrerView subscriber) {
                onTimer(subscriber, RemoveTimerReferrerPresenter.this.timer);
            }
        });
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        // The error is only printed, and views are closed rather than shown an error state.
        throwable.printStackTrace();
        notify(new Notifier<RemoveTimerReferrerView>() {
            @Override
            public void accept(RemoveTimerReferrerView subscriber) {
                subscriber.close();
            }
        });
    }

    public void share() {
        analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER, "remove_timer_referrer_share");
        viewRouter.onShowView(ShareView.class);
    }

    private void onTimer(@NonNull RemoveTimerReferrerView view, @NonNull UserTimer timer) {
        // An enabled timer shows the referrer; a disabled one closes the view. The analytics event
        // fires once per view passed in, so notifying two views logs it twice.
        if (timer.isEnabled()) {
            analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER, "remove_timer_referrer_show");
            view.onShowReferrer(timer.getReferrer());
        } else {
            analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER, "remove_timer_referrer_timer_removed");
            view.close();
        }
    }
}
