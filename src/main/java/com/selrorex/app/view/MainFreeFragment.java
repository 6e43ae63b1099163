/*
 * The free-tier main screen: it builds a MainFreePresenter in onCreate from Provider-supplied use
 * cases plus the injectionModel and billingUseCase fields, and hands that presenter to the shared
 * base through getPresenter. Between onResume and onPause it is subscribed to the session timer.
 * Each tick either shows the remaining time as HH:MM:SS next to a three-letter location label, or
 * hides the timer and shows the full location name. VPN state callbacks hide the premium-account
 * prompt and show the IP button, except after a SessionEndedError. The renew button resets the
 * timer only after a successful "renew_session" injection, or opens the remove-timer view when a
 * reset is not allowed.
 */
package com.selrorex.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.lib_vpn.VpnState;
import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.IBannerAdView;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.client.SessionEndedError;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.timer.SessionTimerUseCase;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.presenter.MainFreePresenter;
import com.selrorex.presenter.MainTypePresenter;
import com.selrorex.utils.ResourceUtils;
import com.selrorex.view.MainFreeView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class MainFreeFragment extends MainTypeFragment implements MainFreeView, SessionTimerUseCase.Subscriber {

    /**
     * Zero-padded hours, minutes and seconds; hours are not wrapped, so 100 hours or more gives a
     * wider first field.
     */
    private static final String FORMAT_TIME = "%02d:%02d:%02d";
    private MainFreePresenter presenter;
    @BindView(R.id.layout_session_timer)
    protected FrameLayout layoutSessionTimer;
    @BindView(R.id.iv_anim_line_circle)
    protected ImageView ivAnimLineCircle;
    @BindView(R.id.btn_remove_timer)
    protected Button btnRemoveTimer;
    @BindView(R.id.tv_session_timer)
    protected TextView tvSessionTimer;
    @BindView(R.id.btn_what_is_my_ip)
    protected Button btnWhatIsMyip;
    @BindView(R.id.btn_premium_account)
    protected Button btnPremiumAccount;
    @BindView(R.id.tv_premium_account)
    protected TextView tvPremiumAccount;
    @Provide
    private SessionTimerUseCase sessionTimerUseCase;
    @BindView(R.id.banner_content)
    protected FrameLayout bannerContent;
    /**
     * Code of the location last passed to onLocation, or null when none is selected; timer ticks
     * use it to relabel btnLocation.
     */
    private String locationCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before any view callback can reach getPresenter; until
        // then getPresenter returns null.
        this.presenter = new MainFreePresenter(this,
                Provider.get(IAdsUseCase.class),
                Provider.get(IAnalyticsUseCase.class),
                Provider.get(EventUseCase.class),
                Provider.get(ConfigUseCase.class),
                Provider.get(UserUseCase.class),
                Provider.get(VpnClientUseCase.class),
                injectionModel,
                billingUseCase);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.view_main_free, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This button has no bound field, so it is looked up here just to style its label;
        // Html.fromHtml turns the <u> wrapper into an underline.
        Button renewBtn = view.findViewById(R.id.btn_renew_timer);
        renewBtn.setText(Html.fromHtml("<u>" + getString(R.string.reset_eng_only) + "</u>"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The premium menu item goes to the presenter with the "menu" source tag and consumes the
        // event by returning true; other items fall through to the base.
        if (R.id.menu_premium_account == item.getItemId()) {
            presenter.premiumAccount("menu");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @OnClick(R.id.btn_renew_timer)
    protected void onRenewTimerClick() {
        // When a reset is allowed, the reset waits for the "renew_session" pre-action and runs
        // only on SUCCESS. onPostAction runs for every result so the action is always closed out.
        // When no reset is allowed, the user is offered the remove-timer view.
        if (sessionTimerUseCase.isCanBeReset()) {
            injectionModel.onPreAction("renew_session", new BlockInjection.Callback() {
                @Override
                public void onFinish(@NonNull String name, @NonNull Injection.Result result) {
                    super.onFinish(name, result);
                    if (Injection.Result.SUCCESS.equals(result)) {
                        sessionTimerUseCase.resetSessionTimer();
                    }
                    injectionModel.onPostAction(name);
                }
            });
        } else {
            presenter.openRemoveTimerView();
        }
    }

    @OnClick(R.id.btn_remove_timer)
    protected void onRemoveTimerClick() {
        presenter.removeTimer(null);
    }

    @OnClick(R.id.btn_premium_account)
    protected void onPremiumAccountClick() {
        // The "session_ended_button" tag tells this path apart from the "menu" path in
        // onOptionsItemSelected.
        presenter.premiumAccount("session_ended_button");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscription lasts only while the fragment is resumed, so ticks never touch views of
        // a paused fragment; onPause undoes it.
        sessionTimerUseCase.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        sessionTimerUseCase.unsubscribe(this);
    }

    @Override
    public void onLocation(@Nullable Location[] locations, @Nullable Location selected) {
        super.onLocation(locations, selected);
        locationCode = selected == null ? null : selected.getCode();
    }

    @Override
    public void onVpnConnected(@NonNull VpnState.Connected connected) {
        super.onVpnConnected(connected);
        // Connected, disconnected and connecting all put the screen into the same state: premium
        // prompt hidden and IP button shown.
        btnPremiumAccount.setVisibility(View.GONE);
        tvPremiumAccount.setVisibility(View.GONE);
        btnWhatIsMyip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVpnDisconnected(@NonNull VpnState.Disconnected disconnected) {
        super.onVpnDisconnected(disconnected);
        btnPremiumAccount.setVisibility(View.GONE);
        tvPremiumAccount.setVisibility(View.GONE);
        btnWhatIsMyip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVpnConnecting(@NonNull VpnState.Connecting connecting) {
        super.onVpnConnecting(connecting);
        btnPremiumAccount.setVisibility(View.GONE);
        tvPremiumAccount.setVisibility(View.GONE);
        btnWhatIsMyip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVpnError(@NonNull VpnState.Error error) {
        super.onVpnError(error);
        btnPremiumAccount.setVisibility(View.GONE);
        tvPremiumAccount.setVisibility(View.GONE);
        btnWhatIsMyip.setVisibility(View.VISIBLE);
        // A session-ended error first applies the same reset, then lets isPremiumAccountVisible
        // decide. The IP button always takes the opposite state, so exactly one of the two is
        // shown; for example, true gives the prompt VISIBLE and the IP button GONE.
        if (error instanceof SessionEndedError) {
            int visibility = isPremiumAccountVisible() ? View.VISIBLE : View.GONE;
            btnPremiumAccount.setVisibility(visibility);
            tvPremiumAccount.setVisibility(visibility);
            btnWhatIsMyip.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showRemoveTimer(boolean show) {
        // When the remove button is hidden, a 16dp left padding on the timer text stands in for
        // the space the button took; when it is shown, the padding drops to zero.
        btnRemoveTimer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            tvSessionTimer.setPadding(0, 0, 0, 0);
        } else {
            int px = ResourceUtils.convertDpToPx(getResources(), 16);
            tvSessionTimer.setPadding(px, 0, 0, 0);
        }
    }

    @Override
    public void showBanner(@Nullable IBannerAdView adView) {
        // Ads go into this screen's bannerContent container.
        super.showBanner(bannerContent, adView);
    }


    @Override
    public void onSessionTimerTick(long duration, long leftTime, long warningMillis) {
        // Example of a positive leftTime of 3,723,000 ms: 1 hour, 62 % 60 = 2 minutes and 3723 %
        // 60 = 3 seconds, shown as "01:02:03". Zero or negative hides the timer and restores the
        // full location name.
        if (leftTime > 0) {
            btnLocation.setText(Texts.getLocationThreeLetterCode(getResources(), locationCode));
            layoutSessionTimer.setVisibility(View.VISIBLE);

            tvSessionTimer.setText(String.format(Locale.ENGLISH, FORMAT_TIME,
                    TimeUnit.MILLISECONDS.toHours(leftTime),
                    TimeUnit.MILLISECONDS.toMinutes(leftTime) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(leftTime) % TimeUnit.MINUTES.toSeconds(1)));
        } else {
            btnLocation.setText(Texts.getLocationName(getResources(), locationCode));
            layoutSessionTimer.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    protected MainTypePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected CharSequence getErrorMessage(@NonNull VpnState.Error error) {
        CharSequence message;
        // Session-ended errors show a formatted resource message whose argument is the session
        // duration in whole hours, truncated; for example, 5,400,000 ms gives 1. Other errors use
        // the base message.
        if (error instanceof SessionEndedError) {
            message = Html.fromHtml(getString(R.string.error_free_session_ended, TimeUnit.MILLISECONDS.toHours(((SessionEndedError) error).getDuration())));
        } else {
            message = super.getErrorMessage(error);
        }
        return message;
    }
}
