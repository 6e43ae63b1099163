/*
 * Owns the live Config. It starts from the locally cached copy merged over the built-in defaults
 * and refreshes it from a randomly chosen server domain once the load interval has passed. Remote
 * results are merged with the defaults, written to the local repository and then announced to
 * subscribers. As a result the cache always holds the value that subscribers last received.
 */
package com.selrorex.model.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selrorex.model.ResponseCallback;
import com.selrorex.model.SubscribableUseCase;

import java.util.Random;

public final class ConfigUseCase extends SubscribableUseCase<ConfigUseCase.Subscriber> {

    private final Config defaultConfig;

    private final IConfigLocalRepository localRepository;

    private final IConfigRemoteRepository remoteRepository;

    private Config config;

    public ConfigUseCase(@NonNull final Config defaultConfig,
                         @NonNull final IConfigLocalRepository localRepository,
                         @NonNull final IConfigRemoteRepository remoteRepository) {
        this.defaultConfig = defaultConfig;
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
        final Config config = localRepository.getConfig();
        // merge fills gaps in the cached object in place. When nothing is cached, the defaults
        // object itself becomes the live config.
        this.config = config != null ? merge(config, defaultConfig) : defaultConfig;
    }

    @Override
    public void accept(final Subscriber subscriber) {
        subscriber.onConfig(config);
    }

    @NonNull
    public Config getConfig() {
        return config != null ? config : defaultConfig;
    }

    public void setConfig(@NonNull final Config config) {
        this.config = config;
        localRepository.setConfig(config);
        // Subscribers are notified last, so anything that reads getConfig during the notification
        // already sees the new, persisted value.
        notify(this);
    }

    /**
     * @param force true to load config from server even if load interval has not passed
     * @return true if a load was started otherwise false
     */
    public boolean loadConfig(final boolean force) {
        final long currentTimeMillis = System.currentTimeMillis();
        // Example: with an interval of 3600000 and a stored load time of 0 after a version change,
        // the difference is far above the interval, so a load starts. The interval is taken from
        // the current config, not from the defaults.
        if (force || (currentTimeMillis - localRepository.getLastLoadTimeMillis()) >= config.getLoadIntervalMillis()) {
            final String[] domains = config.getDomains();
            if (domains != null && domains.length != 0) {
                // One domain is chosen uniformly on each call, which spreads requests over the
                // servers. A failing domain is not retried here.
                remoteRepository.getConfig(domains[new Random().nextInt(domains.length)], new ResponseCallback<Config>() {
                    @Override
                    public void onSuccess(@NonNull Config config) {
                        // The time captured before the request is stored only on success. After an
                        // error the next call therefore tries again immediately.
                        localRepository.setLastLoadTimeMillis(currentTimeMillis);
                        setConfig(merge(config, defaultConfig));
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
                // true means a request was sent, not that it succeeded.
                return true;
            }
        }
        return false;
    }

    @NonNull
    private Config merge(@NonNull final Config target, @NonNull final Config source) {
        if (target.getDomains() == null || target.getDomains().length == 0) {
            target.setDomains(source.getDomains());
        }
        if (TextUtils.isEmpty(target.getUserServiceDomain())) {
            target.setUserServiceDomain(source.getUserServiceDomain());
        }
        if (TextUtils.isEmpty(target.getWhatIsMyIpUrl())) {
            target.setWhatIsMyIpUrl(source.getWhatIsMyIpUrl());
        }
        if (target.getLaunchConfig() == null) {
            target.setLaunchConfig(source.getLaunchConfig());
        }
        if (target.getTrackingConfig() == null) {
            target.setTrackingConfig(source.getTrackingConfig());
        }
        if (target.getAdsConfig() == null) {
            target.setAdsConfig(source.getAdsConfig());
        }
        if (target.getSessionTimerConfig() == null) {
            target.setSessionTimerConfig(source.getSessionTimerConfig());
        }
        if (target.getPreferencesConfig() == null) {
            target.setPreferencesConfig(source.getPreferencesConfig());
        } else if (target.getPreferencesConfig().getLocationsConfig() == null) {
            target.getPreferencesConfig().setLocationsConfig(source.getPreferencesConfig().getLocationsConfig());
        }
        if (target.getWifiAlertConfig() == null) {
            target.setWifiAlertConfig(source.getWifiAlertConfig());
        }
        return target;
    }

    public interface Subscriber {
        void onConfig(@NonNull final Config config);
    }
}
