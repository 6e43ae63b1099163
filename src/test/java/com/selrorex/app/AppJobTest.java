/*
 * Runs app features end to end against the test server and a fake billing service. Analytics are
 * checked through Robolectric's log lines, purchases through the user's type and timer flag, and
 * IPsec through the downloaded certificate file and the active client class. The helpers open
 * settings through the menu, wait for a file to fill, join the log lines of a tag, and force a
 * user reload. The @After hook resets billing after every test so that a purchase set by one test
 * cannot leak into the next.
 */
package com.selrorex.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.android.lib_vpn.error.CertificateError;
import com.android.lib_vpn.error.NotInitializedError;
import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrorex.server.SampleServiceServer;
import com.selrorex.BaseVpnApplication;
import com.selrorex.app.view.MainPremiumFragment;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppJobTest extends DeviceHost {

    @After
    public void unpaid() {
        // With no product ids, billing reports nothing bought, the same call the tests use to end
        // a purchase.
        InAppBillingService.setPaid();
    }

    @Test
    public void analyticsReachFirebaseAndGoogle() {
        Activity main = launch().get();
        // Share logs an analytics event and settings opens a screen; startNext starts that
        // settings activity so its screen view gets logged.
        shadowOf(main).clickMenuItem(R.id.menu_share);
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        startNext();
        assertTrue(logs("FirebaseAnalytics").contains("event SHARE_CLICKED Bundle[{tags=sample}]"));
        String google = logs("GoogleAnalytics");
        assertTrue(google.contains("UA-000000000-1 send {&cd1=sample, &ea=SHARE_CLICKED, &ec=null, &t=event}"));
        // logs() ends each message with a newline, so this checks that the screen line is followed
        // directly by its send line.
        assertTrue(google.contains("UA-000000000-1 screen SettingsView\nUA-000000000-1 send {&t=screenview}"));
    }

    @Test
    public void analyticsDisabledSendsNothing() {
        JsonObject config = configJson();
        JsonObject tracking = config.getAsJsonObject("tracking");
        tracking.getAsJsonObject("firebase").addProperty("enabled", false);
        tracking.getAsJsonObject("ga").addProperty("enabled", false);
        server().setConfig(config.toString());
        Activity main = launch().get();
        // Drops whatever launch logged, so only the two clicks could produce output.
        ShadowLog.clear();
        shadowOf(main).clickMenuItem(R.id.menu_share);
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        startNext();
        assertEquals("", logs("FirebaseAnalytics") + logs("GoogleAnalytics"));
    }

    @Test
    public void paidSubscriptionMakesUserPremium() {
        // The fake billing reports this subscription id as bought.
        InAppBillingService.setPaid("premium_yearly");
        final AppCompatActivity main = (AppCompatActivity) launch().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag("fragment_main") instanceof MainPremiumFragment;
            }
        });
        // Billing is set back to unpaid before the reload, yet the type still reads PREMIUM
        // afterwards.
        InAppBillingService.setPaid();
        idle();
        reloadUser();
        assertEquals(UserType.PREMIUM, Provider.get(UserUseCase.class).getUser().getType());
    }

    @Test
    public void paidRemoveTimerFoundOnConnectTurnsTimerOff() {
        InAppBillingService.setPaid("remove_timer");
        Activity main = launch().get();
        // The timer is still on at launch even though the purchase exists; it goes off only after
        // connect.
        assertTrue(Provider.get(UserUseCase.class).getUser().isTimerEnabled());
        connect(main);
        assertFalse(Provider.get(UserUseCase.class).getUser().isTimerEnabled());
        reloadUser();
        assertFalse(Provider.get(UserUseCase.class).getUser().isTimerEnabled());
    }

    @Test
    public void serverTranslationsOverrideBundledStrings() {
        // Opens settings and changes the language preference to ru as a user selection would.
        settings(launch().get()).findPreference("language").callChangeListener("ru");
        final BaseVpnApplication app = (BaseVpnApplication) RuntimeEnvironment.getApplication();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the Russian text served for the disconnect key replaces the bundled
                // string.
                return "Отключить".equals(app.getLocalizationString("disconnect"));
            }
        });
        // A key with no served translation keeps its bundled English text.
        assertEquals("Warning", app.getLocalizationString("warning"));
    }

    @Test
    public void browserPopupOpensServerUrlsOnce() {
        JsonObject config = configJson();
        config.getAsJsonObject("browserPopup").addProperty("enabled", true);
        server().setConfig(config.toString());
        // Starting only the application, with no activity, shows that the popups come from app
        // start.
        RuntimeEnvironment.getApplication();
        final List<String> urls = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // Drains every activity started since the last poll and records its URL.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    assertEquals(Intent.ACTION_VIEW, intent.getAction());
                    urls.add(intent.getDataString());
                }
                return urls.size() == 2;
            }
        });
        // Sorting makes the comparison independent of the order in which the two URLs were opened.
        Collections.sort(urls);
        assertEquals(Arrays.asList("http://popup.sample-service.example/news", "http://popup.sample-service.example/offer?app=com.selrorex.app"), urls);
        final Config first = Provider.get(ConfigUseCase.class).getConfig();
        // Forces a config reload and waits for a new Config object.
        Provider.get(ConfigUseCase.class).loadConfig(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Provider.get(ConfigUseCase.class).getConfig() != first;
            }
        });
        idle();
        // Even after a reload, no further activity starts, so each popup URL opens only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ipsecDownloadsItsCertificateAndConnects() throws Exception {
        Activity main = launch().get();
        File certificate = new File(main.getFilesDir(), "ipsec.crt");
        selectIPsec(main);
        waitForFile(certificate);
        // The file in filesDir must match the server's certificate byte for byte when decoded as
        // UTF-8.
        assertEquals(SampleServiceServer.resource("ipsec.crt"), new String(Files.readAllBytes(certificate.toPath()), "UTF-8"));
        connect(main);
        // With IPsec selected, the connected client is the strongSwan one.
        assertEquals("org.strongswan.android.StrongswanVpnClient", Provider.get(VpnClientUseCase.class).getClient().getClass().getName());
    }

    @Test
    public void ipsecErrorsReloadCertificateOrFallBackToOpenVpn() throws Exception {
        Activity main = launch().get();
        File certificate = new File(main.getFilesDir(), "ipsec.crt");
        selectIPsec(main);
        waitForFile(certificate);
        connect(main);
        // With the file deleted, a CertificateError must trigger a fresh download of the
        // certificate.
        assertTrue(certificate.delete());
        Provider.get(VpnClientUseCase.class).error(new CertificateError());
        waitForFile(certificate);

        connect(main);
        // A NotInitializedError makes the app switch to OpenVPN, which asks for the VPN permission
        // again before it connects.
        Provider.get(VpnClientUseCase.class).error(new NotInitializedError());
        allowVpn();
        waitForVpn(true);
        assertEquals(VpnClientType.OPEN_VPN, Provider.get(VpnClientTypeUseCase.class).getVpnClientType());
        assertEquals("de.blinkt.openvpn.OpenVpnClient", Provider.get(VpnClientUseCase.class).getClient().getClass().getName());
        // After a forced reload, the config's client type list holds only OPEN_VPN.
        Provider.get(ConfigUseCase.class).loadConfig(true);
        idle();
        assertEquals(Arrays.asList(VpnClientType.OPEN_VPN),
                Arrays.asList(Provider.get(ConfigUseCase.class).getConfig().getVpnClientsConfig().getVpnClientTypes()));
    }

    private static void selectIPsec(Activity main) {
        // IPSEC is the preference value that selects the IPsec client.
        settings(main).findPreference("vpn_client_type").callChangeListener("IPSEC");
        idle();
    }

    private static PreferenceFragmentCompat settings(Activity main) {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        AppCompatActivity settings = (AppCompatActivity) startNext().get();
        // Settings puts its preference fragment in R.id.content.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void waitForFile(final File file) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // length() is 0 for a missing file as well, so this waits for a file that exists
                // and has content.
                return file.length() > 0;
            }
        });
    }


    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // One newline-terminated line per message, in log order.
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    private static JsonObject configJson() {
        // Parses the config text afresh on each call, so edits made in one test never reach
        // another.
        return new JsonParser().parse(config()).getAsJsonObject();
    }

    // The user service answers again, as after a subscribe.
    private static void reloadUser() {
        final User user = Provider.get(UserUseCase.class).getUser();
        // Asks the user service again; the wait ends when a different User object has been stored.
        Provider.get(UserUseCase.class).user();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Provider.get(UserUseCase.class).getUser() != user;
            }
        });
    }
}
