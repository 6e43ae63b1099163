/*
 * Supplies the app's built-in configuration defaults: the config domain list, the user service
 * domain, tracking settings and a session timer built from the given timer flow. The public
 * constants hold port numbers as strings, plus package names and a site, for other code to read.
 */
package com.selrorex.app;

import android.support.annotation.NonNull;

import com.selrorex.model.client.RemoveTimerFlow;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.FacebookConfig;
import com.selrorex.model.config.FirebaseConfig;
import com.selrorex.model.config.GoogleConfig;
import com.selrorex.model.timer.SessionTimerConfig;

public final class AppConfig extends Config {

    public static final String PORT_OPEN_VPN_UDP = "1195";
    public static final String PORT_OPEN_VPN_TCP = "591";

    public static final String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";
    public static final String TELEGRAM_URL = "https://telegram.org/";
    public static final String TELEGRAM_X_PACKAGE_NAME = "org.thunderdog.challegram";

    public AppConfig(@NonNull RemoveTimerFlow removeTimerFlow) {
        setDomains(new String[]{
                "http://config.sample-service.example",
        });
        setUserServiceDomain("http://us.sample-service.example");
        // statistic
        getTrackingConfig().setFirebaseConfig(new FirebaseConfig());
        getTrackingConfig().getFirebaseConfig().setEnabled(true);
        getTrackingConfig().setGoogleConfig(new GoogleConfig());
        getTrackingConfig().getGoogleConfig().setEnabled(true);
        getTrackingConfig().getGoogleConfig().setAnalyticsId("UA-000000000-0");
        getTrackingConfig().setFacebookConfig(new FacebookConfig());
        getTrackingConfig().getFacebookConfig().setEnabled(false);
        getTrackingConfig().getFacebookConfig().setApplicationId(null);
        // The session timer is enabled and receives the flow passed to this constructor.
        setSessionTimerConfig(new SessionTimerConfig(true, removeTimerFlow));
    }
}
