/*
 * The trial main screen: it builds a MainTrialPresenter in onCreate using the configUseCase field.
 * The session-timer subscription lasts from onResume to onPause. While time is left, ticks show
 * elapsed time, which is the configured session length minus the remaining time, and otherwise
 * restore the full location name. The premium menu item opens RemoveTimerPremiumView with the
 * active premium trial id read from the billing config.
 */
package com.selrorex.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.IBannerAdView;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.timer.SessionTimerUseCase;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.presenter.MainTrialPresenter;
import com.selrorex.presenter.MainTypePresenter;
import com.selrorex.view.MainTrialView;
import com.selrorex.view.RemoveTimerPremiumView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class MainTrialFragment extends MainTypeFragment implements MainTrialView, SessionTimerUseCase.Subscriber {

    private static final String FORMAT_TIME = "%02d:%02d:%02d";
    private MainTrialPresenter presenter;
    @BindView(R.id.layout_session_timer)
    protected ViewGroup layoutSessionTimer;
    @BindView(R.id.tv_session_timer)
    protected TextView tvSessionTimer;
    /**
     * Must already be filled when onCreate runs, because the presenter takes it directly. It is
     * also read on each tick and on each menu selection.
     */
    @Provide
    private ConfigUseCase configUseCase;
    @Provide
    private SessionTimerUseCase sessionTimerUseCase;
    @BindView(R.id.banner_content)
    protected FrameLayout bannerContent;
    private String locationCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new MainTrialPresenter(this,
                Provider.get(IAdsUseCase.class),
                Provider.get(IAnalyticsUseCase.class),
                Provider.get(EventUseCase.class),
                configUseCase,
                Provider.get(UserUseCase.class),
                Provider.get(VpnClientUseCase.class)
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_main_trial, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks arrive only between resume and pause; onPause unsubscribes so a paused fragment
        // gets no updates.
        sessionTimerUseCase.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        sessionTimerUseCase.unsubscribe(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The premium item's handled flag comes from onShowView; the trial id is read from config
        // at tap time, not cached.
        return (R.id.menu_premium_account == item.getItemId())
                ?
                onShowView(RemoveTimerPremiumView.class, configUseCase.getConfig().getBillingConfig().getActivePremiumTrialId())
                :
                super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocation(@Nullable Location[] locations, @Nullable Location selected) {
        super.onLocation(locations, selected);
        // A null selection clears locationCode, so later ticks pass null to the Texts helpers.
        locationCode = selected == null ? null : selected.getCode();
    }

    @Override
    public void showBanner(@Nullable IBannerAdView adView) {
        super.showBanner(bannerContent, adView);
    }

    @Override
    public void onSessionTimerTick(long duration, long leftTime, long warningMillis) {
        // Positive remaining time shows the timer and the short location code; zero or below hides
        // the timer.
        if (leftTime > 0) {
            btnLocation.setText(Texts.getLocationThreeLetterCode(getResources(), locationCode));
            layoutSessionTimer.setVisibility(View.VISIBLE);
            // elapsed time, measured against the configured session length
            long elapsed = configUseCase.getConfig().getSessionTimerConfig().getDurationMillis() - leftTime;
            // Example: a configured length of 3,600,000 ms with 3,000,000 ms left gives elapsed
            // 600,000 ms, shown as "00:10:00".
            tvSessionTimer.setText(String.format(Locale.ENGLISH, FORMAT_TIME,
                    TimeUnit.MILLISECONDS.toHours(elapsed),
                    TimeUnit.MILLISECONDS.toMinutes(elapsed) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(elapsed) % TimeUnit.MINUTES.toSeconds(1)));
        } else {
            btnLocation.setText(Texts.getLocationName(getResources(), locationCode));
            layoutSessionTimer.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    protected MainTypePresenter getPresenter() {
        // Returns the presenter from onCreate, or null if called earlier.
        return presenter;
    }


}
