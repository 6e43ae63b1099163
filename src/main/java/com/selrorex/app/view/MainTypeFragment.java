/*
 * Base screen for the main VPN view, with a subclass supplying the presenter. It binds the connect
 * switch, location button, error text and link button, then mirrors VPN, location, billing and
 * launch events onto them. Listeners are registered in onResume and removed in onPause, so these
 * updates reach the views only while the fragment is resumed. Settings, locations and connecting
 * first pass through injectionModel.onPreAction with an action id and go ahead only when the
 * callback reports SUCCESS. The switch listener is detached around every programmatic change, so a
 * state update never starts a new connect or disconnect.
 */
package com.selrorex.app.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.AuthenticationError;
import com.android.lib_vpn.error.EmptyAddressError;
import com.android.lib_vpn.error.NoConnectionError;
import com.android.lib_vpn.error.NoNetworkError;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.app.Flags;
import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.LaunchUseCase;
import com.selrorex.model.ads.IBannerAdView;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Purchase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.presenter.MainTypePresenter;
import com.selrorex.utils.LoggerUtils;
import com.selrorex.utils.NavigationUtils;
import com.selrorex.view.BaseFragment;
import com.selrorex.view.LocationView;
import com.selrorex.view.MainTypeView;
import com.selrorex.view.SettingsView;

public abstract class MainTypeFragment extends BaseFragment
        implements
        VpnClientUseCase.Observer,
        LocationUseCase.Subscriber,
        BillingUseCase.Subscriber,
        LaunchUseCase.Subscriber,
        MainTypeView {

    /**
     * ButterKnife.bind fills these in onViewCreated, and they stay null before that. The state
     * callbacks touch them, and subscriptions start only in onResume, after the view exists.
     */
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.btn_connect)
    protected SwitchCompat btnConnect;
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.btn_location)
    protected Button btnLocation;
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.tv_error)
    protected TextView tvError;
    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.btn_go_to_telegram)
    protected Button btnGoToTelegram;

    @SuppressWarnings("WeakerAccess")
    @Provide
    protected BillingUseCase billingUseCase;
    @SuppressWarnings("WeakerAccess")
    @Provide
    protected InjectionModel injectionModel;

    @Provide
    private LaunchUseCase launchUseCase;

    /**
     * Kept from onCreateOptionsMenu so that onBillingSupported can update its visibility later. It
     * is null until the menu is created.
     */
    private MenuItem premiumAccountMenuItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onResume, which reads billingUseCase and launchUseCase.
        Provider.provide(this);

        // Without this flag, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // The string resource is wrapped in <u> tags and parsed as HTML, so the link button's text
        // shows underlined.
        Button btn = (Button) view.findViewById(R.id.btn_go_to_telegram);
        String original = getString(R.string.go_to_telegram);
        String span = "<u>" + original + "</u>";

        btn.setText(Html.fromHtml(span));
    }

    @Override
    public void onResume() {
        super.onResume();

        Provider.get(VpnClientUseCase.class).subscribe(this);
        Provider.get(LocationUseCase.class).subscribe(this);
        billingUseCase.subscribe(this);
        launchUseCase.subscribe(this);

        launchUseCase.setLaunch(false);

        // The presenter subscribes after the use-case observers, and onPause releases everything
        // in the same order.
        getPresenter().subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        Provider.get(VpnClientUseCase.class).unsubscribe(this);
        Provider.get(LocationUseCase.class).unsubscribe(this);
        billingUseCase.unsubscribe(this);
        launchUseCase.unsubscribe(this);

        getPresenter().unsubscribe(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.main, menu);

        premiumAccountMenuItem = menu.findItem(R.id.menu_premium_account);
        // Visibility is taken from billing support at the time the menu is created. Later answers
        // arrive through onBillingSupported.
        premiumAccountMenuItem.setVisible(isPremiumAccountVisible());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;

        // Two menu ids both lead to share.
        if (R.id.menu_share == item.getItemId() || R.id.menu_share_2 == item.getItemId()) {
            getPresenter().share();
            result = true;
        } else if (R.id.menu_what_is_my_ip == item.getItemId()) {
            getPresenter().whatIsMyIp();
            result = true;
        } else if (R.id.menu_encourage_us == item.getItemId()) {
            getPresenter().encourageUs();
            result = true;
        } else if (R.id.menu_settings == item.getItemId()) {
            // Settings open only on SUCCESS. onPostAction is called with the same id whatever the
            // result.
            injectionModel.onPreAction("settings", new BlockInjection.Callback() {
                @Override
                public void onFinish(@NonNull String id, @NonNull Injection.Result result) {
                    super.onFinish(id, result);

                    if (Injection.Result.SUCCESS == result) {
                        onShowView(SettingsView.class);
                    }

                    injectionModel.onPostAction(id);
                }
            });
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onVpnClientStateChanged(@NonNull VpnState state) {
        // Dispatches by concrete state type. NotInitializedError is an Error but is dropped here,
        // so it neither unchecks the switch nor shows a message. Any other state type is ignored.
        if (state instanceof VpnState.Connected) {
            onVpnConnected((VpnState.Connected) state);
        } else if (state instanceof VpnState.Disconnected) {
            onVpnDisconnected((VpnState.Disconnected) state);
        } else if (state instanceof VpnState.Connecting) {
            onVpnConnecting((VpnState.Connecting) state);
        } else if (state instanceof VpnState.Error && !(state instanceof NotInitializedError)) {
            onVpnError((VpnState.Error) state);
        }
    }

    @Override
    public void onLocation(@Nullable Location[] locations, @Nullable Location location) {
        // With no location selected, the button shows the planet icon and the select-location
        // prompt. Otherwise it shows the icon and name looked up by location.getCode(). The arrow
        // drawable at the end is set in both cases.
        int icon = location != null ? Flags.getIcon(location.getCode()) : R.drawable.ic_planet;

        Drawable startIcon = ContextCompat.getDrawable(getContext(), icon);
        Drawable endIcon = ContextCompat.getDrawable(getContext(), R.drawable.location_arrow_selector);

        btnLocation.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, endIcon, null);
        btnLocation.setText(location != null ? Texts.getLocationName(getResources(), location.getCode()) : getString(R.string.select_location));
    }

    @CallSuper
    @Override
    public void onBillingSupported(boolean supported) {
        // Billing can answer before the menu exists. In that case onCreateOptionsMenu applies the
        // same check itself.
        if (premiumAccountMenuItem != null) {
            premiumAccountMenuItem.setVisible(isPremiumAccountVisible());
        }
    }

    @Override
    public void onBillingPurchase(@NonNull Purchase[] purchases) {

    }

    @Override
    public void onLaunched() {
        // On launch, a connection starts only when one-click connect is on. It goes through the
        // same pre-action gate as turning the switch on.
        if (Provider.get(OneClickConnectUseCase.class).isOneClickConnect()) {
            connect();
        }
    }

    @NonNull
    protected abstract MainTypePresenter getPresenter();

    @OnClick(R.id.btn_location)
    protected final void onLocationClick() {
        // Same gate as settings: the location list opens only on SUCCESS, and onPostAction always
        // follows with the callback's id.
        injectionModel.onPreAction("locations", new BlockInjection.Callback() {
            @Override
            public void onFinish(@NonNull String id, @NonNull Injection.Result result) {
                super.onFinish(id, result);

                if (Injection.Result.SUCCESS == result) {
                    onShowView(LocationView.class);
                }

                injectionModel.onPostAction(id);
            }
        });
    }

    @OnClick(R.id.btn_what_is_my_ip)
    protected final void onWhatIsMyIpClick() {
        getPresenter().whatIsMyIp();
    }

    @OnClick(R.id.btn_go_to_telegram)
    protected void onGoToTelegram() {
        openAppOrLink("org.telegram.messenger", "org.thunderdog.challegram", "https://telegram.org/");
    }

    /**
     * Subclasses may override this. By default the premium item is visible only when billing is
     * supported.
     */
    protected boolean isPremiumAccountVisible() {
        return billingUseCase.isSupported();
    }

    /**
     * The location button stays disabled while connected. The disconnected and error handlers
     * enable it again.
     */
    public void onVpnConnected(@NonNull VpnState.Connected state) {
        btnLocation.setEnabled(false);
        setConnectChecked(true);
        btnGoToTelegram.setVisibility(View.VISIBLE);

        tvError.setVisibility(View.GONE);
    }

    public void onVpnDisconnected(@NonNull VpnState.Disconnected state) {
        btnLocation.setEnabled(true);
        setConnectChecked(false);
        btnGoToTelegram.setVisibility(View.GONE);

        tvError.setVisibility(View.GONE);
    }

    /**
     * Does nothing by default, so the switch keeps the user's setting until a connected,
     * disconnected or error state arrives.
     */
    public void onVpnConnecting(@NonNull VpnState.Connecting state) {

    }

    public void onVpnError(@NonNull VpnState.Error state) {
        btnLocation.setEnabled(true);
        setConnectChecked(false);
        btnGoToTelegram.setVisibility(View.GONE);

        tvError.setText(getErrorMessage(state));
        tvError.setVisibility(View.VISIBLE);
    }

    /**
     * Maps known error types to a message, with AuthenticationError and NoConnectionError sharing
     * one text. Any other error returns null, and onVpnError sets that null as the error text.
     */
    @SuppressWarnings("WeakerAccess")
    protected CharSequence getErrorMessage(@NonNull VpnState.Error error) {
        @StringRes
        final int errorMessageResId;

        if (error instanceof EmptyAddressError) {
            errorMessageResId = R.string.error_location_not_selected;
        } else if (error instanceof NoNetworkError) {
            errorMessageResId = R.string.error_no_network;
        } else if (error instanceof AuthenticationError) {
            errorMessageResId = R.string.error_server_not_available;
        } else if (error instanceof NoConnectionError) {
            errorMessageResId = R.string.error_server_not_available;
        } else {
            errorMessageResId = 0;
        }

        return errorMessageResId != 0 ? getString(errorMessageResId) : null;
    }

    /**
     * If the banner view already has a parent, the layout is left as it is and only a debug line
     * is logged, since Android rejects adding a view that is already attached. Otherwise old
     * children are removed and the banner, if any, is added. A null adView or a null banner()
     * therefore just empties the layout.
     */
    protected final void showBanner(@NonNull ViewGroup layoutAds, @Nullable IBannerAdView bannerAdView) {
        View bannerView = bannerAdView != null ? bannerAdView.banner() : null;

        if (bannerView != null && bannerView.getParent() != null) {
            LoggerUtils.debug("MainTypeFragment<showBanner>: Banner is already used");
        } else {
            if (layoutAds.getChildCount() > 0) {
                layoutAds.removeAllViews();
            }

            if (bannerView != null) {
                layoutAds.addView(bannerView);
            }
        }
    }

    private void connect() {
        // Unlike the menu actions, a non-SUCCESS result here unchecks the switch. It does not
        // trigger disconnect, because setConnectChecked detaches the listener first.
        injectionModel.onPreAction("connect", new BlockInjection.Callback() {
            @Override
            public void onFinish(@NonNull String id, @NonNull Injection.Result result) {
                super.onFinish(id, result);

                if (Injection.Result.SUCCESS == result) {
                    getPresenter().connect();
                } else {
                    setConnectChecked(false);
                }
            }
        });
    }

    /**
     * Attached only through setConnectChecked, so the switch has no listener until the first
     * connected, disconnected or error state arrives.
     */
    private final CompoundButton.OnCheckedChangeListener connectChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                connect();
            } else {
                getPresenter().disconnect();
            }
        }
    };

    private void setConnectChecked(boolean checked) {
        // The listener is removed while checking, so programmatic updates never call connect or
        // disconnect, and is then restored.
        btnConnect.setOnCheckedChangeListener(null);
        btnConnect.setChecked(checked);
        btnConnect.setOnCheckedChangeListener(connectChangeListener);
    }

    private void openAppOrLink(@NonNull String packageName, @NonNull String alternatePackageName, @NonNull String link) {
        // Tries the first package's launch intent, then the alternate package's. When neither is
        // installed, it opens the link in a browser.
        Intent componentMain = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        Intent componentAlternate = getContext().getPackageManager().getLaunchIntentForPackage(alternatePackageName);

        if (componentMain != null) {
            componentMain.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(componentMain);
        } else if (componentAlternate != null) {
            componentAlternate.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(componentAlternate);
        } else {
            NavigationUtils.openBrowser(getContext(), link);
        }
    }
}
