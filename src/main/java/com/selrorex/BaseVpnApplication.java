/*
 * Application subclass that wires the VPN client, its settings, ads, injections, billing and
 * notifications to a set of use cases, and reacts to their callbacks. onCreate must run first: it
 * builds the URL placeholder browser, lets Provider.provide(this) handle the @Provide fields, then
 * subscribes this object and three anonymous subscribers, so every later callback reads fields
 * that are already set. Config arrivals (onConfig) push server values into the settings use cases
 * and rebuild injections, while user, client-type and protocol changes re-run setVpnClient and its
 * helpers to configure the VPN client. VPN state changes are compared with lastState so vibration,
 * main-view popups, injection actions and connected-time totals fire only on transitions. Shared
 * flags (activeViewRouter, the two showTrial flags, sessionWarning, userType) let one callback
 * defer work that a later callback finishes.
 */
package com.selrorex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnClient;
import com.android.lib_vpn.VpnClientDelegate;
import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.CertificateError;
import com.android.lib_vpn.error.EmptyCredentialsError;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.arch.ViewRouter;
import com.selrorex.crypt.ICrypt;
import com.selrorex.model.LaunchUseCase;
import com.selrorex.model.ResponseCallback;
import com.selrorex.model.ads.Ad;
import com.selrorex.model.ads.AdsConfig;
import com.selrorex.model.ads.IAdInfo;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.ads.rewarded_video.RewardedVideoModel;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.application.Rate;
import com.selrorex.model.billing.BillingConfig;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Purchase;
import com.selrorex.model.browser.Browser;
import com.selrorex.model.browser.PlaceholderUrlConsumer;
import com.selrorex.model.browser.SimplePlaceholderUrlConsumer;
import com.selrorex.model.browser_popup.IBrowserPopupUseCase;
import com.selrorex.model.client.IPsecClientConfig;
import com.selrorex.model.client.OpenVpnClientConfig;
import com.selrorex.model.client.SessionEndedError;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.client.VpnClientsConfig;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.config.IpAddressCheck;
import com.selrorex.model.config.LocationsConfig;
import com.selrorex.model.config.PreferencesConfig;
import com.selrorex.model.config.VibrationConfig;
import com.selrorex.model.config.WifiAlertConfig;
import com.selrorex.model.config.injection.BlockInjectionActionData;
import com.selrorex.model.config.injection.BlockInjectionData;
import com.selrorex.model.config.injection.InjectionData;
import com.selrorex.model.config.injection.TimerInjectionData;
import com.selrorex.model.config.injection.TimerInjectionTaskData;
import com.selrorex.model.config.injection.action.ActionData;
import com.selrorex.model.config.injection.action.BrowserActionData;
import com.selrorex.model.config.injection.action.InterstitialActionData;
import com.selrorex.model.config.injection.action.RewardedVideoActionData;
import com.selrorex.model.events.Event;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.BlockAction;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.injection.TimerInjection;
import com.selrorex.model.injection.TimerTask;
import com.selrorex.model.injection.action.Action;
import com.selrorex.model.injection.action.BrowserAction;
import com.selrorex.model.injection.action.InterstitialAction;
import com.selrorex.model.injection.action.RewardedVideoAction;
import com.selrorex.model.localization.LocalizationUseCase;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;
import com.selrorex.model.timer.SessionTimerUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.utils.DataConvertUtils;
import com.selrorex.utils.Languages;
import com.selrorex.utils.LoggerUtils;
import com.selrorex.utils.Objects;
import com.selrorex.utils.ReferrerUtils;
import com.selrorex.view.RemoveTimerPremiumView;
import com.selrorex.view.WhatIsMyIpView;

import de.blinkt.openvpn.OpenVpnClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.strongswan.android.StrongswanVpnClient;

public abstract class BaseVpnApplication extends Application
        implements AppInfo, ViewRouter, ApplicationDelegate, LaunchUseCase.Subscriber, VpnClientDelegate, IAdsUseCase.Observer, EventUseCase.Observer,
        LocationUseCase.Subscriber, ConfigUseCase.Subscriber, UserUseCase.Subscriber, VpnClientUseCase.Observer, SessionTimerUseCase.Subscriber,
        BillingUseCase.Subscriber, LanguageUseCase.Subscriber {

    /**
     * Minimum gap between subscription checks started from onConfig, 30,000 ms; onBillingSupported
     * checks without this limit.
     */
    private static final long CHECK_SUBSCRIPTION_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Separate notification ids let the session warning and the Wi-Fi alert be posted, replaced
     * and cancelled independently of each other.
     */
    private static final int WARNING_NOTIFICATION_ID = 121;
    /**
     * Also used as the Wi-Fi alert PendingIntent request code, which keeps that PendingIntent
     * distinct from the ones built with request code 0.
     */
    private static final int WIFI_ALERT_NOTIFICATION_ID = 122;
    /**
     * Intent extra key that carries an Event from a tapped notification into the main activity;
     * onActiveViewRouter reads it and removes it.
     */
    private static final String EXTRA_EVENT = "com.selrorex.EVENT";
    /**
     * Every notification built here uses this channel id; the channel itself is only created on
     * API 26 and later in onCreate.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "com.selrorex.notification_channel";

    @Provide
    protected ICrypt crypt;
    @Provide
    protected IAnalyticsUseCase analyticsUseCase;
    @Provide
    protected BillingUseCase billingUseCase;
    @Provide
    protected IAdsUseCase adsUseCase;
    @Provide
    protected EventUseCase eventUseCase;
    @Provide
    protected ConfigUseCase configUseCase;
    @Provide
    protected WifiAlertUseCase wifiAlertUseCase;
    @Provide
    protected VpnClientUseCase clientUseCase;
    @Provide
    protected LocationUseCase locationUseCase;
    @Provide
    protected VpnClientTypeUseCase vpnClientTypeUseCase;
    @Provide
    protected ProtocolUseCase protocolUseCase;
    @Provide
    protected DefaultLocationUseCase defaultLocationUseCase;
    @Provide
    protected OneClickConnectUseCase oneClickConnectUseCase;
    @Provide
    protected ConnectOnBootUseCase connectOnBootUseCase;
    @Provide
    protected SplitTunnelingUseCase splitTunnelingUseCase;
    @Provide
    protected IApplicationUseCase applicationUseCase;
    @Provide
    protected UserUseCase userUseCase;
    @Provide
    protected SessionTimerUseCase sessionTimerUseCase;
    @Provide
    protected LanguageUseCase languageUseCase;
    @Provide
    protected IBrowserPopupUseCase browserPopupUseCase;
    @Provide
    protected LocalizationUseCase localizationUseCase;
    @Provide
    protected InjectionModel injectionModel;
    @Provide
    protected InterstitialModel interstitialModel;
    @Provide
    protected RewardedVideoModel rewardedVideoModel;

    /**
     * Router of the screen that registered last, or null when none has; decides whether views are
     * shown at once or deferred and whether the main activity has to be started.
     */
    @Nullable
    private ViewRouter activeViewRouter;
    /**
     * Built in onCreate with placeholder consumers; injection BrowserActions and the what-is-my-IP
     * view open URLs through it.
     */
    @Provide
    private Browser browser;
    /**
     * Set when the trial remove-timer view could not be shown yet; onActiveViewRouter consumes it,
     * and onShowTrialRemoveTimerPremiumView clears it.
     */
    private boolean showTrialRemoveTimerPremiumView;
    /**
     * One-shot request to show the trial remove-timer view again after the next interstitial
     * closes; set when a trial session ends, cleared in onAdClosed or for free users.
     */
    private boolean showTrialRemoveTimerPremiumViewAfterInterstitialClosed;
    /**
     * User type from the previous onUser call, null until the first one; a change triggers a
     * forced config reload, and onPremiumPurchase adjusts it temporarily.
     */
    private UserType userType;
    /**
     * Time of the last subscription check from onConfig; starting at 0 lets the first check pass
     * the timeout.
     */
    private long checkSubscriptionLastMillis;
    /**
     * Previous VPN state, compared with each incoming state so that actions run on transitions
     * (for example connected to disconnected) rather than on every repeated state.
     */
    private VpnState lastState;
    /**
     * True while the session warning notification is posted; any state change or a timer rising
     * above the warning threshold cancels it.
     */
    private boolean sessionWarning;

    @Override
    public void onCreate() {
        super.onCreate();

        // Reads the manifest debuggable flag, so the logger is initialized only in debuggable
        // builds.
        boolean debug = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        if (debug) {
            LoggerUtils.init(getAppName() + "_logger");
        }

        // Notification channels exist from API 26; earlier versions ignore the channel id passed
        // to the builders. The app label is used as the channel name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, getString(getApplicationInfo().labelRes), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Each consumer pairs a placeholder token with a value, so URLs opened through the browser
        // can carry app, device, OS, version and device id.
        browser = new Browser(this);
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{app}", getAppName()));
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{device}", getDevice()));
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{os}", getOS()));
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{version}", getVersion()));
        browser.addConsumer(new SimplePlaceholderUrlConsumer("{device_id}", getAppDeviceId()));
        // Unlike the fixed consumers, {loc_data} is computed on each use from the current VPN
        // state and location.
        browser.addConsumer(new PlaceholderUrlConsumer("{loc_data}") {
            @NonNull
            @Override
            protected String getData() {
                // Only a connected state yields data; in any other state the placeholder becomes
                // an empty string.
                VpnState state = clientUseCase.getState();
                if (state instanceof VpnState.Connected) {
                    String ip = ((VpnState.Connected) state).getAddress();
                    // The country code stays empty when there is no location or the location has
                    // no code.
                    String code = "";
                    Location location = locationUseCase.getLocation();
                    if (location != null) {
                        if (location.getCode() != null) {
                            code = location.getCode();
                        }
                    }
                    String data = String.format(Locale.ENGLISH, "ip=%s&code=%s&timestamp=%d", ip, code, System.currentTimeMillis());
                    try {
                        // The plain data is encrypted with crypt and the result URL-encoded so it
                        // fits into a query string; UTF-8 is a charset every Java platform must
                        // support.
                        return URLEncoder.encode(crypt.encrypt(data), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return "";
            }
        });

        // Must precede the subscribe calls below, which dereference the @Provide fields.
        Provider.provide(this);
        // This object subscribes to every use case whose callbacks it implements; the launch use
        // case has no field and is fetched from Provider instead.
        configUseCase.subscribe(this);
        adsUseCase.register(this);
        eventUseCase.subscribe(this);
        locationUseCase.subscribe(this);
        userUseCase.subscribe(this);
        clientUseCase.subscribe(this);
        sessionTimerUseCase.subscribe(this);
        billingUseCase.subscribe(this);
        languageUseCase.subscribe(this);
        Provider.get(LaunchUseCase.class).subscribe(this);
        // A client type change rebuilds the VPN client for the current user type through
        // setVpnClient.
        vpnClientTypeUseCase.subscribe(new VpnClientTypeUseCase.Subscriber() {
            @Override
            public void onVpnClientType(@NonNull VpnClientType[] vpnClientTypes, @NonNull VpnClientType vpnClientType, boolean byUser) {
                setVpnClient(userUseCase.getUser().getType(), vpnClientType);
            }
        });
        // A protocol change re-applies protocol and port; the port comes from the subclass and can
        // depend on user and client type.
        protocolUseCase.subscribe(new ProtocolUseCase.Subscriber() {
            @Override
            public void onProtocol(@NonNull Protocol[] protocols, @NonNull Protocol protocol, boolean byUser) {
                setVpnClientProtocol(userUseCase.getUser().getType(), vpnClientTypeUseCase.getVpnClientType(), protocol);
            }
        });
        // Split tunneling is passed straight to the client use case.
        splitTunnelingUseCase.subscribe(new SplitTunnelingUseCase.Subscriber() {
            @Override
            public void onSplitTunneling(boolean splitTunneling, boolean byUser) {
                clientUseCase.setSplitTunneling(splitTunneling);
            }
        });

        // The user is fetched here only when loadConfig(false) returns true.
        if (configUseCase.loadConfig(false)) {
            userUseCase.user();
        }

        // The modules are constructed and not kept in a field; they receive all their dependencies
        // through their constructors.
        new FocusModule(this, applicationUseCase, configUseCase, userUseCase, clientUseCase, injectionModel);
        new WifiAlertModule(this, configUseCase, wifiAlertUseCase);
    }

    public String getLocalizationString(@NonNull String resourceName) {
        return localizationUseCase.getString(resourceName);
    }

    @Nullable
    protected abstract String getVpnClientPort(@NonNull UserType userType, @NonNull VpnClientType vpnClientType, @NonNull Protocol protocol);

    @DrawableRes
    protected abstract int getVpnStatusIcon();

    /**
     * For IPsec the cached certificate file is returned as a stream when it exists; when it is
     * missing (or cannot be opened) a download is started and null is returned, so
     * setVpnClientProfile skips setProfile and the download sets the profile later. Other client
     * types get null unless a subclass overrides this. The caller owns and closes the stream.
     */
    @Nullable
    protected InputStream getVpnClientProfile(@NonNull UserType userType, @NonNull VpnClientType vpnClientType) {
        if (VpnClientType.IPSEC.equals(vpnClientType)) {
            File file = getIPsecCertificateFile();
            if (file.exists()) {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            loadIPsecCertificate(configUseCase.getConfig().getVpnClientsConfig().getIPsecClientConfig().getCertificateUrl());
        }
        return null;
    }

    @Override
    public boolean onShowView(@NonNull Class<?> viewClass, Object... args) {
        // Only the what-is-my-IP view is handled, by opening the configured URL; false for every
        // other view class.
        if (WhatIsMyIpView.class == viewClass) {
            return browser.openUrl(configUseCase.getConfig().getWhatIsMyIpUrl());
        }
        return false;
    }

    @Override
    public void onBoot() {
        // Connects only when the user enabled connect-on-boot; false is passed because the boot
        // connection is not started by the user.
        if (connectOnBootUseCase.isConnectOnBoot()) {
            clientUseCase.connect(false);
        }
    }

    @Override
    public void onReferrer(@NonNull String referrer) {
        // A referrer that decrypts to a non-empty value goes to referrer(); otherwise the raw
        // referrer is sent to installReferrer, and a 200 status reloads the config with force and
        // fetches the user. The install event is logged in both cases.
        String referrerDecrypted = ReferrerUtils.decryptReferrer(crypt, referrer);
        if (!TextUtils.isEmpty(referrerDecrypted)) {
            userUseCase.referrer(referrerDecrypted);
        } else {
            userUseCase.installReferrer(referrer, new ResponseCallback<Integer>() {
                @Override
                public void onSuccess(@NonNull Integer statusCode) {
                    if (200 == statusCode) {
                        configUseCase.loadConfig(true);
                        userUseCase.user();
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
        eventUseCase.event(Event.INSTALLED_FROM_REFERRER);
    }

    @Override
    public void onActiveViewRouter(@Nullable ViewRouter viewRouter) {
        // A deferred trial remove-timer view takes priority over a notification event; only one of
        // them is handled per registration.
        activeViewRouter = viewRouter;
        if (activeViewRouter != null) {
            if (showTrialRemoveTimerPremiumView) {
                onShowTrialRemoveTimerPremiumView(viewRouter);
            } else if (viewRouter instanceof Activity) {
                Intent intent = ((Activity) viewRouter).getIntent();
                if (intent.hasExtra(EXTRA_EVENT)) {
                    Serializable serializable = intent.getSerializableExtra(EXTRA_EVENT);
                    // The extra is removed before posting so a later registration of the same
                    // activity does not replay the event.
                    intent.removeExtra(EXTRA_EVENT);
                    // Only an Event payload is accepted; any other serializable under the key is
                    // ignored.
                    Event event = serializable instanceof Event ? (Event) serializable : null;
                    if (event != null) {
                        // The event is posted 500 ms later, after the registering activity has
                        // been given time to settle.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                eventUseCase.event(event);
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    @Override
    public void onWifiConnected() {
        // The alert is only considered while the VPN is disconnected or in error, since a
        // connected VPN already protects the Wi-Fi traffic.
        if (VpnState.isDisconnected(clientUseCase.getState()) || VpnState.isError(clientUseCase.getState())) {
            WifiAlertConfig config = configUseCase.getConfig().getWifiAlertConfig();
            if (config != null) {
                long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                // Both intervals must have passed. Example: unused interval 3600 s and alert
                // interval 86400 s; app last shown 7200 s ago and alert last shown 90000 s ago
                // pass, but an alert shown 3600 s ago blocks it.
                if (currentSeconds - applicationUseCase.getApplicationLastShowSeconds() >= config.getUnusedIntervalSeconds()
                        && currentSeconds - applicationUseCase.getWifiAlertLastShowSeconds() >= config.getIntervalSeconds()) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                    builder.setSmallIcon(android.R.drawable.stat_sys_warning);
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon));
                    builder.setContentTitle(config.getTitle());
                    builder.setContentText(config.getMessage());
                    builder.setTicker(config.getMessage());
                    builder.setAutoCancel(true);

                    // Tapping the alert brings the main activity forward with wifi_alert_clicked,
                    // which onActiveViewRouter replays and onEvent turns into a user connect.
                    Intent intent = new Intent(this, getMainActivity())
                            .putExtra(EXTRA_EVENT, Event.wifi_alert_clicked)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Its own request code keeps this PendingIntent apart from the other
                    // notifications' one, so their FLAG_UPDATE_CURRENT does not drop EXTRA_EVENT.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, WIFI_ALERT_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);

                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(WIFI_ALERT_NOTIFICATION_ID, builder.build());

                    // The show time is stored only after posting, so the interval counts from the
                    // last alert actually shown.
                    applicationUseCase.setWifiAlertLastShowSeconds(currentSeconds);
                    eventUseCase.event(Event.wifi_alert_show);
                }
            }
        }
    }

    @Override
    public void onLaunched() {
        // Runs the "launch" post-action injection before any location is chosen.
        injectionModel.onPostAction("launch");

        User user = userUseCase.getUser();
        // Free users are moved to the default location, or to the first listed location when there
        // is no default; other user types keep their current location.
        if (UserType.isFree(user.getType())) {
            Location location = defaultLocationUseCase.getLocation();
            if (location != null) {
                locationUseCase.setLocation(location);
            } else {
                Location[] locations = locationUseCase.getLocations();
                if (locations != null && locations.length > 0) {
                    locationUseCase.setLocation(locations[0]);
                }
            }
        }
    }

    @NonNull
    @Override
    public Notification getVpnStatusNotification(@NonNull String message, @Nullable String tickerText, long when) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(getVpnStatusIcon());
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon));
        builder.setContentTitle(VpnClientType.getLabel(vpnClientTypeUseCase.getVpnClientType()));
        builder.setContentText(message);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        if (when != 0) {
            builder.setWhen(when);
        }
        if (!TextUtils.isEmpty(tickerText)) {
            builder.setTicker(tickerText);
        }

        Intent intent = new Intent(this, getMainActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is shared with the session warning notification; both intents carry no
        // extras, so FLAG_UPDATE_CURRENT replacing one with the other changes nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    protected void setClientLocation(@Nullable Location location) {
        // The client gets a one-element address array for a location, or null when there is none.
        clientUseCase.setAddresses(location != null ? new String[]{location.getAddress()} : null);
    }

    @Override
    public void onAdOpened(@NonNull IAdInfo adInfo) {

    }

    @Override
    public void onAdClicked(@NonNull IAdInfo adInfo) {

    }

    @Override
    public void onAdClosed(@NonNull IAdInfo adInfo) {
        // Only a closing interstitial with the pending request matters; the view is shown at once
        // or deferred until a router registers, and the one-shot request is cleared either way.
        if (Ad.Type.INTERSTITIAL == adInfo.getType() && showTrialRemoveTimerPremiumViewAfterInterstitialClosed) {
            if (activeViewRouter != null) {
                onShowTrialRemoveTimerPremiumView(activeViewRouter);
            } else {
                showTrialRemoveTimerPremiumView = true;
            }
            showTrialRemoveTimerPremiumViewAfterInterstitialClosed = false;
        }
    }

    @Override
    public void onEvent(@NonNull Event event) {
        LoggerUtils.debug("BaseVpnApplication<onEvent>: " + event);
        // Every event is forwarded to analytics by its enum name; only the Wi-Fi alert click
        // triggers further work.
        analyticsUseCase.event(event.name());

        if (Event.wifi_alert_clicked.equals(event)) {
            // true marks the connect as user-initiated, since the user tapped the alert.
            clientUseCase.connect(true);
        }
    }

    @Override
    public void onLocation(@Nullable Location[] locations, @Nullable Location location) {
        setClientLocation(location);
    }

    @Override
    public void onConfig(@NonNull Config config) {
        // When fixVpnClientTypes returns true it has already passed a trimmed config to setConfig,
        // and the rest of this update is skipped for this call.
        if (!fixVpnClientTypes(config)) {
            browserPopupUseCase.setDomain(config.getUserServiceDomain());
            browserPopupUseCase.setConfig(config.getBrowserPopupConfig());
            userUseCase.setDomain(config.getUserServiceDomain());
            clientUseCase.setDnsUrl(config.getVpnClientsConfig().getDnsUrl());
            setVpnClientIpAddressCheck(config);
            // The timer is enabled or disabled from config and user before its config is set.
            setSessionTimerEnabled(config, userUseCase.getUser());
            sessionTimerUseCase.setSessionTimerConfig(config.getSessionTimerConfig());
            onInjections(config.getInjections());
            // Ads depend on the current user type; premium users get no banners.
            onAdsConfig(userUseCase.getUser().getType(), config.getAdsConfig());
            onUpdateLanguage(config.getPreferencesConfig());
            onUpdateOneClickConnect(config.getPreferencesConfig());
            onUpdateConnectOnBoot(config.getPreferencesConfig());
            onUpdateDefaultLocation(config);
            onUpdateVpnClientType(config.getVpnClientsConfig());
            onUpdateProtocol(config.getVpnClientsConfig().getOpenVpnClientConfig());
            onUpdateSplitTunneling(config.getVpnClientsConfig().getIPsecClientConfig());
            // Locations are set last, after the default location has been updated from the same
            // config.
            onUpdateLocations(userUseCase.getUser().getType(), applicationUseCase.getRate(), applicationUseCase.isAddMoreLocations(), config);

            // Subscription checks are throttled. Example: checked at 0 s, a config at 20 s is
            // skipped, one at 35 s checks and resets the mark to 35 s.
            if (billingUseCase.isSupported()) {
                long currentMillis = System.currentTimeMillis();
                if (currentMillis - checkSubscriptionLastMillis >= CHECK_SUBSCRIPTION_TIMEOUT_MILLIS) {
                    checkSubscriptionLastMillis = currentMillis;
                    String[] ids = config.getBillingConfig().getPremiumIds();
                    if (ids != null && ids.length > 0) {
                        billingUseCase.checkSubscription(ids);
                    }
                }
            }
        }
    }

    @Override
    public void onUser(@NonNull User user) {
        // A change of user type between calls forces a config reload; the first call only records
        // the type.
        if (null != userType && !userType.equals(user.getType())) {
            configUseCase.loadConfig(true);
        }
        userType = user.getType();

        setSessionTimerEnabled(configUseCase.getConfig(), user);
        // Username and password are re-applied so the client always holds the latest credentials,
        // with the prefix of the current client type.
        setVpnClientUsername(vpnClientTypeUseCase.getVpnClientType(), user.getUsername());
        clientUseCase.setPassword(user.getPassword());
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onVpnClientStateChanged(@NonNull VpnState state) {
        // The type is read from the use case, not from the cached userType field.
        UserType userType = userUseCase.getUser().getType();

        // Every connected state for a non-premium user starts the session timer and re-checks the
        // remove-timer purchases, not only the first one.
        if (VpnState.isConnected(state)) {
            if (!UserType.isPremium(userType)) {
                sessionTimerUseCase.startSessionTimer();

                String[] ids = configUseCase.getConfig().getBillingConfig().getRemoveTimerIds();
                if (ids != null && ids.length > 0) {
                    billingUseCase.checkPurchase(ids);
                }
            }
            // The one-time connect actions run only when the previous state was not connected and
            // the connect came from the user.
            if (!VpnState.isConnected(lastState) && state.byUser()) {
                VibrationConfig config = configUseCase.getConfig().getPreferencesConfig().getVibrationConfig();
                // Vibration needs both the config switch and the granted VIBRATE permission.
                if (config.isEnabled() && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (null != v) {
                        v.vibrate(config.getDuration());
                    }
                }
                // The main view is started only when no router is active; then the "connect"
                // post-action and "connected" pre-action injections run.
                popupMainView();
                injectionModel.onPostAction("connect");
                injectionModel.onPreAction("connected", null);
            }
        } else if (VpnState.isDisconnected(state)) {
            sessionTimerUseCase.stopSessionTimer();
            if (VpnState.isConnected(lastState)) {
                if (state.byUser()) {
                    popupMainView();
                }
                // Connected time is added only when leaving a connected state, using the time
                // stored in that state.
                onTotalConnectedTime((VpnState.Connected) lastState);

                injectionModel.onPostAction("connected");
                // The "connected" post-action runs before the "disconnect" post-action.
                injectionModel.onPostAction("disconnect");
            }
        } else if (VpnState.isError(state)) {
            // An error also ends a connection: timer stopped, connected time counted and
            // "connected" post-action run if it was connected.
            sessionTimerUseCase.stopSessionTimer();
            if (VpnState.isConnected(lastState)) {
                onTotalConnectedTime((VpnState.Connected) lastState);

                injectionModel.onPostAction("connected");
            }
            if (state instanceof EmptyCredentialsError) {
                // Empty credentials trigger a fresh user fetch, which reaches the client again
                // through onUser.
                userUseCase.user();
            } else if (state instanceof CertificateError) {
                if (VpnClientType.IPSEC.equals(vpnClientTypeUseCase.getVpnClientType())) {
                    // A certificate error with IPsec downloads the certificate again; the download
                    // then sets the profile.
                    loadIPsecCertificate(configUseCase.getConfig().getVpnClientsConfig().getIPsecClientConfig().getCertificateUrl());
                }
            } else if (state instanceof SessionEndedError) {
                // Trial users see the remove-timer view now or deferred, and again after the next
                // interstitial closes; free users get the pending flags cleared and the main view.
                if (UserType.isTrial(userType)) {
                    if (activeViewRouter != null) {
                        onShowTrialRemoveTimerPremiumView(activeViewRouter);
                    } else {
                        // With no active view router the trial view is only remembered; starting
                        // the main activity, in a new task as the application is no activity, lets
                        // onActiveViewRouter show it once the activity registers.
                        showTrialRemoveTimerPremiumView = true;
                        Intent intent = new Intent(this, getMainActivity());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    showTrialRemoveTimerPremiumViewAfterInterstitialClosed = true;
                } else if (UserType.isFree(userType)) {
                    showTrialRemoveTimerPremiumView = false;
                    showTrialRemoveTimerPremiumViewAfterInterstitialClosed = false;
                    popupMainView();
                }
            } else if (state instanceof NotInitializedError) {
                // IPsec is unavailable on this device: drop it and fall back to OpenVPN
                if (VpnClientType.IPSEC.equals(vpnClientTypeUseCase.getVpnClientType())) {
                    // The flag is stored first, so fixVpnClientTypes and every later config drop
                    // IPsec; the reconnect keeps whether the original attempt was user-initiated.
                    applicationUseCase.setIPsecNotInitialized(true);
                    fixVpnClientTypes(configUseCase.getConfig());
                    vpnClientTypeUseCase.setVpnClientType(VpnClientType.OPEN_VPN, true);
                    clientUseCase.connect(state.byUser());
                }
            }
        }

        // Updated after all branches, so each branch compares against the previous state.
        lastState = state;

        // Any state change removes a posted session warning.
        if (sessionWarning) {
            sessionWarning = false;
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(WARNING_NOTIFICATION_ID);
        }
    }

    @Override
    public void onSessionTimerTick(long timerMillis, long leftMillis, long warningMillis) {
        // A running timer (timerMillis > 0) that reached zero ends the session with
        // SessionEndedError, the error that onVpnClientStateChanged handles for trial and free
        // users.
        if (timerMillis > 0 && leftMillis == 0) {
            clientUseCase.error(new SessionEndedError(timerMillis));
        } else {
            if (UserType.isFree(userUseCase.getUser().getType()) && warningMillis > 0) {
                // The warning is shown once when the time left drops to the threshold and
                // cancelled if the time left rises above it again, for example after a timer
                // reset.
                if (sessionWarning && leftMillis > warningMillis) {
                    sessionWarning = false;
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(WARNING_NOTIFICATION_ID);
                } else if (!sessionWarning && leftMillis <= warningMillis) {
                    sessionWarning = true;
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                    // One second is added before truncating to minutes. Example: 59,500 ms becomes
                    // 60,500 ms, shown as 1 minute; 119,000 ms becomes 120,000 ms, shown as 2.
                    String message = getResources().getString(R.string.session_ended_warning, TimeUnit.MILLISECONDS.toMinutes(leftMillis + 1000));
                    builder.setSmallIcon(android.R.drawable.stat_sys_warning);
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon));
                    builder.setContentTitle(getString(R.string.warning));
                    builder.setContentText(message);
                    builder.setTicker(message);
                    builder.setAutoCancel(true);

                    Intent intent = new Intent(this, getMainActivity());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);

                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(WARNING_NOTIFICATION_ID, builder.build());
                }
            }
        }
    }

    @Override
    public void onBillingSupported(boolean supported) {
        // Once billing is supported, premium subscriptions are checked at once; no support only
        // records an analytics event.
        if (supported) {
            String[] ids = configUseCase.getConfig().getBillingConfig().getPremiumIds();
            if (ids != null && ids.length > 0) {
                billingUseCase.checkSubscription(ids);
            }
        } else {
            analyticsUseCase.event("billing_not_supported");
        }
    }

    @Override
    public void onBillingPurchase(@NonNull Purchase[] purchases) {
        // Purchases are scanned in order; the first one matching a remove-timer id, checked before
        // premium ids, sends the whole array to that handler and ends the loop. With no billing
        // config nothing happens.
        BillingConfig config = configUseCase.getConfig().getBillingConfig();
        if (null != config) {
            for (Purchase purchase : purchases) {
                boolean foundRemoveTimerId = false;
                String[] ids = config.getRemoveTimerIds();
                if (null != ids) {
                    for (String id : ids) {
                        if (id != null && id.equals(purchase.getId())) {
                            foundRemoveTimerId = true;
                            break;
                        }
                    }
                }
                if (foundRemoveTimerId) {
                    onRemoveTimerPurchase(purchases);
                    break;
                }

                boolean foundPremiumId = false;
                ids = config.getPremiumIds();
                if (null != ids) {
                    for (String id : ids) {
                        if (id != null && id.equals(purchase.getId())) {
                            foundPremiumId = true;
                            break;
                        }
                    }
                }
                if (foundPremiumId) {
                    onPremiumPurchase(purchases);
                    break;
                }
            }
        }
    }

    @Override
    public void onLanguage(@Nullable String[] languages, @Nullable String language, boolean byUser) {
        // A null language keeps the application context; otherwise a context for that language is
        // built and handed to localization.
        Context context = language != null ? Languages.updateContext(this, language) : this;
        localizationUseCase.updateResourcesContext(context);
        localizationUseCase.setLanguage(language);
    }

    /**
     * A new client is built for the chosen type (null for any other type) and then receives DNS
     * URL, IP check and profile settings from the current config.
     */
    private void setVpnClient(@NonNull UserType userType, @NonNull VpnClientType vpnClientType) {
        VpnClient vpnClient = null;
        if (VpnClientType.OPEN_VPN.equals(vpnClientType)) {
            vpnClient = new OpenVpnClient(this);
        } else if (VpnClientType.IPSEC.equals(vpnClientType)) {
            StrongswanVpnClient client = new StrongswanVpnClient(this);
            // The IPsec client gets its remote id from the IPsec config profile id.
            client.setRemoteId(configUseCase.getConfig().getVpnClientsConfig().getIPsecClientConfig().getProfileId());
            vpnClient = client;
        }
        clientUseCase.setVpnClient(vpnClient);
        clientUseCase.setDnsUrl(configUseCase.getConfig().getVpnClientsConfig().getDnsUrl());
        setVpnClientIpAddressCheck(configUseCase.getConfig());
        setVpnClientProfile(userType, vpnClientType);
    }

    /**
     * With no client nothing is applied; a missing IP address check config disables the check.
     */
    private void setVpnClientIpAddressCheck(@NonNull Config config) {
        VpnClient vpnClient = clientUseCase.getClient();
        if (vpnClient != null) {
            IpAddressCheck check = config.getIpAddressCheck();
            if (null != check) {
                vpnClient.setIpAddressCheckEnabled(check.isEnabled());
                // An empty check URL falls back to the user service domain plus "/ping", so a
                // domain D yields D/ping.
                vpnClient.setIpAddressCheckUrl(TextUtils.isEmpty(check.getUrl()) ? config.getUserServiceDomain() + "/ping" : check.getUrl());
                vpnClient.setIpAddressCheckDelayMillis(check.getDelayMillis());
                vpnClient.setIpAddressCheckConnectTimeoutMillis(check.getConnectTimeoutMillis());
                vpnClient.setIpAddressCheckRepeatIntervalMillis(check.getRepeatIntervalMillis());
                vpnClient.setIpAddressCheckRepeatMaxCount(check.getRepeatMaxCount());
            } else {
                vpnClient.setIpAddressCheckEnabled(false);
            }
        }
    }

    /**
     * The profile stream is closed right after setProfile; split tunneling, protocol, port,
     * location and credentials are then applied in that order.
     */
    private void setVpnClientProfile(@NonNull UserType userType, @NonNull VpnClientType vpnClientType) {
        InputStream profile = getVpnClientProfile(userType, vpnClientType);
        if (null != profile) {
            clientUseCase.setProfile(profile);
            try {
                profile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        clientUseCase.setSplitTunneling(splitTunnelingUseCase.isSplitTunneling());
        setVpnClientProtocol(userType, vpnClientType, protocolUseCase.getProtocol());
        setClientLocation(locationUseCase.getLocation());
        setVpnClientUsername(vpnClientType, userUseCase.getUser().getUsername());
        clientUseCase.setPassword(userUseCase.getUser().getPassword());
    }

    private void setVpnClientProtocol(@NonNull UserType userType, @NonNull VpnClientType vpnClientType, @NonNull Protocol protocol) {
        clientUseCase.setProtocol(protocol);
        // The port comes from the subclass and may be null.
        clientUseCase.setPort(getVpnClientPort(userType, vpnClientType, protocol));
    }

    /**
     * A non-empty username gets the prefix of the client type's config. Example: prefix "p_" and
     * username "u1" give "p_u1"; an empty username is passed on unchanged.
     */
    private void setVpnClientUsername(@NonNull VpnClientType vpnClientType, @Nullable String username) {
        if (!TextUtils.isEmpty(username)) {
            String userPrefix = null;
            if (VpnClientType.OPEN_VPN.equals(vpnClientType)) {
                userPrefix = configUseCase.getConfig().getVpnClientsConfig().getOpenVpnClientConfig().getUserPrefix();
            } else if (VpnClientType.IPSEC.equals(vpnClientType)) {
                userPrefix = configUseCase.getConfig().getVpnClientsConfig().getIPsecClientConfig().getUserPrefix();
            }
            if (!TextUtils.isEmpty(userPrefix)) {
                username = userPrefix + username;
            }
        }
        clientUseCase.setUsername(username);
    }

    private void setSessionTimerEnabled(@NonNull Config config, @NonNull User user) {
        // The timer runs only when the config enables it, the user is not premium, and the user's
        // own timer flag is set.
        sessionTimerUseCase.setEnabled(config.getSessionTimerConfig().isEnabled() && !UserType.isPremium(user.getType()) && user.isTimerEnabled());
    }

    protected void onAdsConfig(@NonNull UserType userType, @Nullable AdsConfig adsConfig) {
        // Premium users or a missing ads config clear both banner ads.
        if (!UserType.isPremium(userType) && adsConfig != null) {
            adsUseCase.setBannerAd(adsConfig.getBannerAd());
            adsUseCase.setDisconnectBannerAd(adsConfig.getDisconnectBannerAd());
        } else {
            adsUseCase.setBannerAd(null);
            adsUseCase.setDisconnectBannerAd(null);
        }
    }

    private void onInjections(@Nullable InjectionData[] datas) {
        // The model is cleared first, so a config with no injections leaves none; disabled entries
        // and other data types are skipped.
        injectionModel.clear();
        if (datas != null) {
            for (InjectionData data : datas) {
                if (data.isEnabled()) {
                    if (data instanceof BlockInjectionData) {
                        injectionModel.add(data.getName(), createBlockInjection((BlockInjectionData) data));
                    } else if (data instanceof TimerInjectionData) {
                        injectionModel.add(data.getName(), createTimerInjection((TimerInjectionData) data));
                    }
                }
            }
        }
    }

    /**
     * Each side becomes null when its data is missing, disabled, or names an action type
     * createAction does not build.
     */
    private BlockInjection createBlockInjection(BlockInjectionData data) {
        BlockAction preAction = null;
        BlockInjectionActionData preActionData = data.getPreAction();
        if (preActionData != null) {
            Action action = null;
            if (preActionData.isEnabled()) {
                action = createAction(preActionData.getAction());
            }
            if (action != null) {
                preAction = new BlockAction(action, DataConvertUtils.convertActionStatuses(preActionData.getStatuses()));
            }
        }

        BlockAction postAction = null;
        BlockInjectionActionData postActionData = data.getPostAction();
        if (postActionData != null) {
            Action action = null;
            if (postActionData.isEnabled()) {
                action = createAction(postActionData.getAction());
            }
            if (action != null) {
                postAction = new BlockAction(action, DataConvertUtils.convertActionStatuses(postActionData.getStatuses()));
            }
        }
        return new BlockInjection(data.getName(), preAction, postAction);
    }

    private TimerInjection createTimerInjection(TimerInjectionData data) {
        TimerInjectionTaskData[] datas = data.getTasks();
        // Null task data gives an empty array, so the injection has no tasks.
        TimerTask[] tasks = new TimerTask[datas != null ? datas.length : 0];
        for (int i = 0; i < tasks.length; i++) {
            // The action passed to a task may be null when createAction does not know the data
            // type.
            tasks[i] = new TimerTask(datas[i].getDelaySeconds(), datas[i].getPeriodSeconds(), datas[i].getExecTimes(), createAction(datas[i].getAction()));
        }
        return new TimerInjection(tasks);
    }

    @Nullable
    private Action createAction(ActionData data) {
        Action action = null;
        if (data instanceof InterstitialActionData) {
            InterstitialActionData iad = (InterstitialActionData) data;
            action = new InterstitialAction(
                    interstitialModel,
                    iad.isPreload(),
                    iad.isShowForce(),
                    DataConvertUtils.convertShowBehavior(iad.getShowBehavior()),
                    iad.isShowOnlyLoaded(),
                    iad.getDelayMillis(),
                    iad.getTimeoutMillis(),
                    DataConvertUtils.convertAdProviders(iad.getProviders())
            );
        } else if (data instanceof RewardedVideoActionData) {
            RewardedVideoActionData rvad = (RewardedVideoActionData) data;
            action = new RewardedVideoAction(
                    rewardedVideoModel,
                    rvad.isPreload(),
                    rvad.isShowForce(),
                    rvad.isShowOnlyLoaded(),
                    rvad.getDelayMillis(),
                    rvad.getTimeoutMillis(),
                    DataConvertUtils.convertAdProviders(rvad.getProviders())
            );
        } else if (data instanceof BrowserActionData) {
            BrowserActionData bad = (BrowserActionData) data;
            action = new BrowserAction(browser, bad.getUrls());
        }
        return action;
    }

    /**
     * The language list is always updated. A user choice that is still in the list is kept;
     * otherwise the config language is used, or the system language among the list, or "en" when
     * the list is null, and it is set only when different.
     */
    private void onUpdateLanguage(@NonNull PreferencesConfig preferencesConfig) {
        String[] languages = preferencesConfig.getLanguages();

        languageUseCase.setLanguages(languages);
        if (languageUseCase.isByUser() && languages != null) {
            for (String language : languages) {
                if (Objects.equals(languageUseCase.getLanguage(), language)) {
                    return;
                }
            }
        }

        String language = preferencesConfig.getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = languages != null ? Languages.getSystem(languages, "en") : "en";
        }
        if (!Objects.equals(languageUseCase.getLanguage(), language)) {
            languageUseCase.setLanguage(language, false);
        }
    }

    /**
     * Config values override the setting only while the user has not chosen it.
     */
    private void onUpdateOneClickConnect(@NonNull PreferencesConfig preferencesConfig) {
        if (!oneClickConnectUseCase.isByUser() && oneClickConnectUseCase.isOneClickConnect() != preferencesConfig.isOneClickConnect()) {
            oneClickConnectUseCase.setOneClickConnect(preferencesConfig.isOneClickConnect(), false);
        }
    }

    private void onUpdateConnectOnBoot(@NonNull PreferencesConfig preferencesConfig) {
        if (!connectOnBootUseCase.isByUser() && connectOnBootUseCase.isConnectOnBoot() != preferencesConfig.isConnectOnBoot()) {
            connectOnBootUseCase.setConnectOnBoot(preferencesConfig.isConnectOnBoot(), false);
        }
    }

    /**
     * A user-chosen default location is kept until the config clear hash changes; the new hash is
     * stored and the default is overwritten with the config value.
     */
    private void onUpdateDefaultLocation(@NonNull Config appConfig) {
        defaultLocationUseCase.setLocations(appConfig.getFullLocations());

        LocationsConfig config = appConfig.getPreferencesConfig().getLocationsConfig();
        if (defaultLocationUseCase.isByUser()) {
            String configClearHash = config.getClearHash();
            if (Objects.equals(applicationUseCase.getLocationClearHash(), configClearHash)) {
                return;
            }
            applicationUseCase.setLocationClearHash(configClearHash);
        }
        defaultLocationUseCase.setLocation(config.getDefaultLocation(), false);
    }

    /**
     * The user's client type is kept while it is still offered; otherwise the config type is set,
     * not marked as a user choice.
     */
    private void onUpdateVpnClientType(@NonNull VpnClientsConfig vpnClientsConfig) {
        vpnClientTypeUseCase.setVpnClientTypes(vpnClientsConfig.getVpnClientTypes());

        if (vpnClientTypeUseCase.isByUser()) {
            for (VpnClientType vpnClientType : vpnClientsConfig.getVpnClientTypes()) {
                if (vpnClientTypeUseCase.getVpnClientType() == vpnClientType) {
                    return;
                }
            }
        }
        if (vpnClientTypeUseCase.getVpnClientType() != vpnClientsConfig.getVpnClientType()) {
            vpnClientTypeUseCase.setVpnClientType(vpnClientsConfig.getVpnClientType(), false);
        }
    }

    /**
     * Same rule as for the client type: a user-chosen protocol survives while the config still
     * lists it.
     */
    private void onUpdateProtocol(@NonNull OpenVpnClientConfig openVpnClientConfig) {
        if (protocolUseCase.isByUser()) {
            for (Protocol protocol : openVpnClientConfig.getProtocols()) {
                if (protocolUseCase.getProtocol() == protocol) {
                    return;
                }
            }
        }
        if (protocolUseCase.getProtocol() != openVpnClientConfig.getProtocol()) {
            protocolUseCase.setProtocol(openVpnClientConfig.getProtocol(), false);
        }
    }

    /**
     * Split tunneling follows the IPsec config unless the user set it.
     */
    private void onUpdateSplitTunneling(@NonNull IPsecClientConfig ipSecClientConfig) {
        if (!splitTunnelingUseCase.isByUser() && splitTunnelingUseCase.isSplitTunneling() != ipSecClientConfig.isSplitTunneling()) {
            splitTunnelingUseCase.setSplitTunneling(ipSecClientConfig.isSplitTunneling(), false);
        }
    }

    /**
     * Free users get the full list only with Rate.YES and no add-more-locations flag, otherwise
     * the free list, and are moved to the default location if one exists; other types always get
     * the full list.
     */
    private void onUpdateLocations(@NonNull UserType userType, @NonNull Rate rate, boolean addMoreLocations, @NonNull Config config) {
        if (UserType.isFree(userType)) {
            if (Rate.YES == rate && !addMoreLocations) {
                locationUseCase.setLocations(config.getFullLocations());
            } else {
                locationUseCase.setLocations(config.getFreeLocations());
            }
            Location location = defaultLocationUseCase.getLocation();
            if (location != null) {
                locationUseCase.setLocation(location);
            }
        } else {
            locationUseCase.setLocations(config.getFullLocations());
        }
    }

    // Removes IPsec from the config once it failed to initialize; returns true if the config was changed
    private boolean fixVpnClientTypes(@NonNull Config config) {
        boolean fix = false;
        VpnClientsConfig vpnClientsConfig = config.getVpnClientsConfig();
        // The array is copied to a list because removing IPsec needs a mutable collection.
        List<VpnClientType> vpnClientTypes = new ArrayList<>();
        Collections.addAll(vpnClientTypes, vpnClientsConfig.getVpnClientTypes());

        if (applicationUseCase.isIPsecNotInitialized()) {
            if (vpnClientTypes.remove(VpnClientType.IPSEC)) {
                fix = true;
            }
        }

        if (fix) {
            // The trimmed array is written back and the whole config passed to setConfig.
            vpnClientsConfig.setVpnClientTypes(vpnClientTypes.toArray(new VpnClientType[vpnClientTypes.size()]));
            configUseCase.setConfig(config);
        }
        return fix;
    }

    private void popupMainView() {
        // The main activity is started only when no screen is registered; starting it from the
        // application needs FLAG_ACTIVITY_NEW_TASK, and a failure to start is only logged.
        if (activeViewRouter == null) {
            Intent intent = new Intent(this, getMainActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onTotalConnectedTime(@NonNull VpnState.Connected state) {
        // Milliseconds since the connected time are truncated to seconds. Example: 90,500 ms adds
        // 90 s; under one second adds nothing.
        long prevSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - state.getTimeMillis());
        if (prevSeconds > 0) {
            applicationUseCase.setTotalConnectedTimeSeconds(applicationUseCase.getTotalConnectedTimeSeconds() + prevSeconds);
        }
    }

    protected void onShowTrialRemoveTimerPremiumView(@NonNull ViewRouter viewRouter) {
        // The pending flag is cleared first, even when no view is shown because the active trial
        // id is empty.
        showTrialRemoveTimerPremiumView = false;
        Config appConfig = configUseCase.getConfig();
        String activeTrialId = appConfig.getBillingConfig().getActivePremiumTrialId();
        if (!TextUtils.isEmpty(activeTrialId)) {
            viewRouter.onShowView(RemoveTimerPremiumView.class, activeTrialId);
        }
    }

    private void onRemoveTimerPurchase(@NonNull Purchase[] purchases) {
        boolean purchased = isPurchased(purchases);
        // Acts only when timer and purchase disagree: timer on while purchased turns it off, timer
        // off while not purchased turns it on again; a 200 reply reloads the config.
        if (userUseCase.getUser().isTimerEnabled() == purchased) {
            userUseCase.setTimerEnabled(!purchased);
            userUseCase.purchase(purchases, new ResponseCallback<Integer>() {
                @Override
                public void onSuccess(@NonNull Integer statusCode) {
                    if (200 == statusCode) {
                        configUseCase.loadConfig(true);
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    private void onPremiumPurchase(@NonNull Purchase[] purchases) {
        boolean purchased = isPurchased(purchases);
        UserType userType = userUseCase.getUser().getType();

        // Only premium transitions are sent: a purchase for a non-premium user, or a lapsed
        // purchase for a premium user.
        if (purchased && !UserType.isPremium(userType)) {
            // Cached type is set to premium while the type changes so onUser does not reload the config
            this.userType = UserType.PREMIUM;
            userUseCase.setType(UserType.PREMIUM);
            this.userType = userType;

            userUseCase.subscription(purchases);
        } else if (!purchased && UserType.isPremium(userType)) {
            userUseCase.subscription(purchases);
        }
    }

    /**
     * True as soon as any purchase in the array is purchased; an empty array gives false.
     */
    private boolean isPurchased(@NonNull Purchase[] purchases) {
        boolean purchased = false;
        for (Purchase item : purchases) {
            LoggerUtils.debug("BillingVpnApplication<isPurchased>: " + item.getId() + " = " + item.isPurchased());
            if (item.isPurchased()) {
                purchased = true;
                break;
            }
        }
        return purchased;
    }

    @NonNull
    private File getIPsecCertificateFile() {
        // Fixed cache location of the IPsec certificate inside the app's private files directory.
        return new File(getFilesDir(), "ipsec.crt");
    }

    private void loadIPsecCertificate(String url) {
        // An empty URL does nothing; otherwise the download runs asynchronously on OkHttp's
        // threads and returns immediately.
        if (!TextUtils.isEmpty(url)) {
            new OkHttpClient()
                    .newCall(new Request.Builder().url(url).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                File file = getIPsecCertificateFile();
                                InputStream certificateIn = response.body().byteStream();
                                OutputStream certificateOut = new FileOutputStream(file);
                                // The body is copied in 1024-byte chunks into the certificate
                                // file, overwriting any earlier file, before a new stream on it is
                                // handed to setProfile.
                                byte[] buff = new byte[1024];
                                int len;
                                while ((len = certificateIn.read(buff)) != -1) {
                                    certificateOut.write(buff, 0, len);
                                }
                                certificateOut.flush();
                                certificateOut.close();
                                certificateIn.close();

                                clientUseCase.setProfile(new FileInputStream(file));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

}
