/*
 * Builds every use case, repository and ad or analytics model in onCreate from one shared AesCrypt
 * and the config read at start, and only then runs BaseVpnApplication.onCreate. The config, user
 * and localization remote repositories all get the identity strings from getAppName,
 * getAppDeviceId, getOS, getDevice and getVersion, plus two QueryParams that are read at request
 * time. onConfig applies the tracking part of each new config to the Firebase and Google objects
 * that one combined IAnalyticsUseCase feeds. onShowView handles ShareView itself with a system
 * share chooser and passes every other view to the base class.
 */
package com.selrorex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.lib_vpn.Protocol;
import com.selrorex.BaseVpnApplication;
import com.selrorex.arch.Provide;
import com.selrorex.crypt.AesCrypt;
import com.selrorex.model.LaunchUseCase;
import com.selrorex.model.QueryParam;
import com.selrorex.model.ads.AdsUseCase;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.ads.interstitial.InterstitialMonitor;
import com.selrorex.model.ads.rewarded_video.RewardedVideoModel;
import com.selrorex.model.ads.rewarded_video.RewardedVideoMonitor;
import com.selrorex.model.analytics.Event;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.application.ApplicationRepository;
import com.selrorex.model.application.ApplicationUseCase;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.browser_popup.BrowserPopupRemoteRepository;
import com.selrorex.model.browser_popup.BrowserPopupUseCase;
import com.selrorex.model.client.RemoveTimerFlow;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.client.VpnClientsConfig;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigLocalRepository;
import com.selrorex.model.config.ConfigRemoteRepository;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.config.FirebaseConfig;
import com.selrorex.model.config.GoogleConfig;
import com.selrorex.model.config.PreferencesConfig;
import com.selrorex.model.config.TrackingConfig;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.localization.LocalizationRemoteRepository;
import com.selrorex.model.localization.LocalizationResources;
import com.selrorex.model.localization.LocalizationUseCase;
import com.selrorex.model.localization.SharedPreferencesRepository;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SettingsRepository;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;
import com.selrorex.model.timer.SessionTimerUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserLocalRepository;
import com.selrorex.model.user.UserRemoteRepository;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.app.model.analytics.FirebaseAnalyticsUseCase;
import com.selrorex.app.model.analytics.GoogleAnalyticsUseCase;
import com.selrorex.app.view.MainActivity;
import com.selrorex.view.ShareView;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The application: creates every object the @Provide fields and Provider.get callers name, then
 * lets BaseVpnApplication wire them.
 */
public final class VpnApplication extends BaseVpnApplication {

    /**
     * AesCrypt hashes this string into its key. The one instance built from it goes to the config,
     * user, localization and browser popup repositories and also encrypts share referrers, so
     * changing the string changes every ciphertext those parts produce or read.
     */
    public static final String CRYPT_KEY = "com.selrorex.app.crypt";
    /**
     * Preference key of the generated id inside the package-named _device preferences file.
     */
    private static final String KEY_DEVICE_ID = "device-id";

    /**
     * When Provider.provide is given this object after onCreate has set this field, the value is
     * registered under LaunchUseCase. Provider.get(LaunchUseCase.class) can then reach it even
     * though the field is private.
     */
    @Provide
    private LaunchUseCase launchUseCase;

    /**
     * Built in onCreate because it needs this context and the device id; onTracking dereferences
     * it, so onTracking must run only after that assignment.
     */
    private FirebaseAnalyticsUseCase firebase;
    /**
     * Needs no context to construct; setAnalyticsId and setReferrerAnalyticsId receive this
     * application on each call instead.
     */
    private final GoogleAnalyticsUseCase google = new GoogleAnalyticsUseCase();
    /**
     * Cache for getAppDeviceId; null until that method first runs.
     */
    private String deviceId;

    /**
     * The order is required: every repository needs crypt, configUseCase must exist before its
     * config seeds the settings, and firebase must exist before onTracking. super.onCreate comes
     * last so the base class finds every field already assigned.
     */
    @Override
    public void onCreate() {
        crypt = new AesCrypt(CRYPT_KEY);
        final ApplicationRepository applicationRepository = new ApplicationRepository(this);
        applicationUseCase = new ApplicationUseCase(applicationRepository);
        // Reads configUseCase when get() runs rather than when it is created, so each request
        // carries the tags of the config current at that moment; configUseCase must be assigned
        // before the first get().
        QueryParam<String> tags = new QueryParam<String>() {
            @Override
            public String get() {
                return configUseCase.getConfig().getTrackingConfig().getTags();
            }
        };
        // Also read on each get(), from the applicationUseCase assigned just above.
        QueryParam<Long> totalConnectedTimeSeconds = new QueryParam<Long>() {
            @Override
            public Long get() {
                return applicationUseCase.getTotalConnectedTimeSeconds();
            }
        };
        // The local config is kept in a private preferences file named after the package plus
        // _config, through the same crypt.
        configUseCase = new ConfigUseCase(new AppConfig(RemoveTimerFlow.REFERRER),
                new ConfigLocalRepository(crypt, getSharedPreferences(getPackageName() + "_config", MODE_PRIVATE)),
                new ConfigRemoteRepository(crypt, getAppName(), getAppDeviceId(), getOS(), getDevice(), getVersion(), tags, totalConnectedTimeSeconds));
        // The settings below take their config values from this snapshot, read once at start.
        Config config = configUseCase.getConfig();
        // The user starts as FREE with both other arguments null. Only this remote repository also
        // receives getOldDeviceId.
        userUseCase = new UserUseCase(new User(UserType.FREE, null, null), new UserLocalRepository(this),
                new UserRemoteRepository(crypt, getAppName(), getAppDeviceId(), getOS(), getDevice(), getOldDeviceId(), getVersion(), tags, totalConnectedTimeSeconds));

        // This single SettingsRepository backs all eight settings use cases below, and each of
        // them also gets a value from the config.
        SettingsRepository settingsRepository = new SettingsRepository(this);
        PreferencesConfig preferences = config.getPreferencesConfig();
        VpnClientsConfig clients = config.getVpnClientsConfig();
        languageUseCase = new LanguageUseCase(settingsRepository, preferences.getLanguages(), preferences.getLanguage());
        oneClickConnectUseCase = new OneClickConnectUseCase(settingsRepository, preferences.isOneClickConnect());
        connectOnBootUseCase = new ConnectOnBootUseCase(settingsRepository, preferences.isConnectOnBoot());
        wifiAlertUseCase = new WifiAlertUseCase(settingsRepository, config.getWifiAlertConfig().isEnable());
        defaultLocationUseCase = new DefaultLocationUseCase(settingsRepository, config.getFullLocations(), preferences.getLocationsConfig().getDefaultLocation());
        vpnClientTypeUseCase = new VpnClientTypeUseCase(settingsRepository, clients.getVpnClientTypes(), clients.getVpnClientType());
        protocolUseCase = new ProtocolUseCase(settingsRepository, clients.getOpenVpnClientConfig().getProtocols(), clients.getOpenVpnClientConfig().getProtocol());
        splitTunnelingUseCase = new SplitTunnelingUseCase(settingsRepository, clients.getIPsecClientConfig().isSplitTunneling());
        // Shares applicationRepository with applicationUseCase and gets the free locations of the
        // startup config.
        locationUseCase = new LocationUseCase(applicationRepository, config.getFreeLocations(), null);

        clientUseCase = new VpnClientUseCase();
        sessionTimerUseCase = new SessionTimerUseCase();
        eventUseCase = new EventUseCase();
        launchUseCase = new LaunchUseCase();
        injectionModel = new InjectionModel();
        billingUseCase = new BillingUseCase(this, getAppDeviceId());
        adsUseCase = new AdsUseCase(new AppAdsFactory(this));
        interstitialModel = new InterstitialModel(new InterstitialViewFactory(this), new InterstitialMonitor(this, configUseCase, this));
        rewardedVideoModel = new RewardedVideoModel(new RewardedVideoFactory(this), new RewardedVideoMonitor(this, configUseCase));

        firebase = new FirebaseAnalyticsUseCase(this, getAppDeviceId());
        // Passes each call to Firebase first, then Google, with the same arguments; whether each
        // backend is enabled and which ids it uses is set by onTracking, not here.
        analyticsUseCase = new IAnalyticsUseCase() {
            @Override
            public void event(@NonNull String event, Object... args) {
                firebase.event(event, args);
                google.event(event, args);
            }

            @Override
            public void event(@NonNull Event.Category category, @NonNull String event, Object... args) {
                firebase.event(category, event, args);
                google.event(category, event, args);
            }

            @Override
            public void screen(@Nullable String screen) {
                firebase.screen(screen);
                google.screen(screen);
            }
        };
        // Applies the startup tracking settings before super.onCreate, so both backends are
        // configured before the base class can send any event.
        onTracking(config.getTrackingConfig());

        // Strings come from R.string.class. The cache is a package-named _localization preferences
        // file with a Gson instance, and the remote repository also receives configUseCase.
        localizationUseCase = new LocalizationUseCase(new LocalizationResources(this, R.string.class),
                new LocalizationRemoteRepository(crypt, getAppName(), getAppDeviceId(), getOS(), getDevice(), getVersion(), tags, totalConnectedTimeSeconds, configUseCase),
                new SharedPreferencesRepository(getSharedPreferences(getPackageName() + "_localization", MODE_PRIVATE), new Gson()));
        // This repository gets only the crypt, app name and device id, not the other identity
        // fields.
        browserPopupUseCase = new BrowserPopupUseCase(this, new BrowserPopupRemoteRepository(crypt, getAppName(), getAppDeviceId()));

        super.onCreate();
    }

    /**
     * Calls the base first, then applies tracking again, so a config fetched later switches the
     * backends and tags without a restart.
     */
    @Override
    public void onConfig(@NonNull Config config) {
        super.onConfig(config);
        onTracking(config.getTrackingConfig());
    }

    /**
     * Firebase is enabled only when its config exists and is enabled, but it receives the current
     * tags either way.
     */
    private void onTracking(@NonNull TrackingConfig tracking) {
        FirebaseConfig firebaseConfig = tracking.getFirebaseConfig();
        firebase.setEnabled(firebaseConfig != null && firebaseConfig.isEnabled());
        firebase.setTags(tracking.getTags());
        GoogleConfig googleConfig = tracking.getGoogleConfig();
        boolean enabled = googleConfig != null && googleConfig.isEnabled();
        // The ternaries read googleConfig only when enabled, so a missing GoogleConfig is never
        // dereferenced. For example, a null googleConfig gives enabled false, sets both ids to
        // null and skips the custom dimension call.
        google.setAnalyticsId(this, enabled ? googleConfig.getAnalyticsId() : null);
        google.setReferrerAnalyticsId(this, enabled ? googleConfig.getReferrerAnalyticsId() : null);
        if (enabled) {
            google.setCustomDimensionTags(googleConfig.getTagsCustomDimensionIndex(), tracking.getTags());
        }
    }

    @Override
    public boolean onShowView(@NonNull Class<?> viewClass, Object... args) {
        // ShareView is handled here and returns true; any other view class goes to the base
        // router.
        if (ShareView.class == viewClass) {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getShareLink());
            // FLAG_ACTIVITY_NEW_TASK is needed because an Application context, unlike an Activity,
            // has no task to start the chooser in.
            startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        return super.onShowView(viewClass, args);
    }

    /**
     * The store link of this app carrying this user's encrypted referrer, which onReferrer of the
     * installing device decrypts.
     */
    @NonNull
    public String getShareLink() {
        // Stays empty while the user has no username, which gives a plain store link.
        String referrer = "";
        String username = userUseCase.getUser().getUsername();
        if (username != null) {
            try {
                // The Base64 ciphertext can contain +, / and =, and URLEncoder escapes them so the
                // query stays intact; for example a+b= becomes a%2Bb%3D.
                referrer = "&referrer=" + URLEncoder.encode(crypt.encrypt(username), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch is not reached in practice;
                // if it were, the link would go out without a referrer.
                e.printStackTrace();
            }
        }
        // For package p and no username, the result is the store details link ending in id=p with
        // nothing after it.
        return "https://play.google.com/store/apps/details?id=" + getPackageName() + referrer;
    }

    @Nullable
    @Override
    protected String getVpnClientPort(@NonNull UserType userType, @NonNull VpnClientType vpnClientType, @NonNull Protocol protocol) {
        // Only OpenVPN gets a port here: TCP picks the TCP port, any other protocol picks the UDP
        // port, and every other client type gets null.
        if (VpnClientType.OPEN_VPN.equals(vpnClientType)) {
            return Protocol.TCP.equals(protocol) ? AppConfig.PORT_OPEN_VPN_TCP : AppConfig.PORT_OPEN_VPN_UDP;
        }
        return null;
    }

    @Override
    protected int getVpnStatusIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public Class<? extends Activity> getMainActivity() {
        return MainActivity.class;
    }

    @Override
    public String getAppName() {
        // The package name serves as the app name sent in each request's app field.
        return getPackageName();
    }

    @Override
    public String getDevice() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    public String getOS() {
        // For example, release 9 gives Android 9.
        return "Android " + Build.VERSION.RELEASE;
    }

    @Override
    public String getVersion() {
        try {
            // versionName of this app's own package; a failed lookup becomes an
            // IllegalStateException instead of a null version.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A random id made on first start and kept.
     */
    @Override
    public String getAppDeviceId() {
        // Once the field is set, every later call returns it without touching preferences.
        if (deviceId == null) {
            SharedPreferences preferences = getSharedPreferences(getPackageName() + "_device", Context.MODE_PRIVATE);
            deviceId = preferences.getString(KEY_DEVICE_ID, null);
            // With nothing stored yet, as on first start or after app data is cleared, a fresh
            // random UUID is made.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply() writes in the background; the field already holds the id, so this
                // process sees it at once.
                preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * The id the earlier versions sent, so the service can link the earlier identity.
     */
    @NonNull
    private String getOldDeviceId() {
        // ANDROID_ID from secure settings; null becomes an empty string so the NonNull contract
        // holds.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
