/*
 * Tests of the config model, both built on the shared sample JSON from config(). The first parses
 * it with ConfigRepository.GSON, checks one value from each section, stores it through
 * ConfigLocalRepository with AES encryption, and then fakes an older stored version to see the
 * load time reset while the config is still read back whole. The second serves a config with
 * several sections removed and expects the loaded config to fill those sections from AppConfig
 * defaults, while every key that was served must match a plain GSON round trip of the served JSON.
 */
package com.selrorex.model.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.lib_vpn.Protocol;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrorex.app.AppConfig;
import com.selrorex.app.VpnApplication;
import com.selrorex.arch.Provider;
import com.selrorex.crypt.AesCrypt;
import com.selrorex.crypt.ICrypt;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.ads.AdMobNetwork;
import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.application.Location;
import com.selrorex.model.client.RemoveTimerFlow;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.config.injection.BlockInjectionData;
import com.selrorex.model.config.injection.InjectionData;
import com.selrorex.model.config.injection.TimerInjectionData;
import com.selrorex.model.config.injection.action.BrowserActionData;
import com.selrorex.model.config.injection.action.InterstitialActionData;
import com.selrorex.model.config.injection.action.RewardedVideoActionData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.selrorex.model.config.ConfigRepository.GSON;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigTest extends DeviceHost {

    /**
     * Read once when the class loads and shared by both tests.
     */
    private static final String JSON = config();

    @Test
    public void everySectionReadsAndIsKeptEncryptedAcrossVersionChange() {
        Config config = GSON.fromJson(JSON, Config.class);
        assertSections(config);

        // Uses the application's own key, so the value the repository stores can be decrypted here
        // and compared.
        ICrypt crypt = new AesCrypt(VpnApplication.CRYPT_KEY);
        SharedPreferences storage = RuntimeEnvironment.getApplication().getSharedPreferences("test_config", Context.MODE_PRIVATE);
        ConfigLocalRepository repository = new ConfigLocalRepository(crypt, storage);
        repository.setConfig(config);
        repository.setLastLoadTimeMillis(1);
        // The config is stored under the key "config" as encrypted GSON JSON; decrypting it must
        // give exactly GSON's serialization of the same object.
        assertEquals(GSON.toJson(config), crypt.decrypt(storage.getString("config", null)));
        // A new repository over the same storage reads back 1, so the load time is persisted and
        // not only held in memory.
        assertEquals(1, new ConfigLocalRepository(crypt, storage).getLastLoadTimeMillis());

        // A version one below Config.VERSION looks like data written by an older build. apply
        // writes asynchronously, but SharedPreferences updates its in-memory map at once, so the
        // next constructor already sees it.
        storage.edit().putInt("version", Config.VERSION - 1).apply();
        repository = new ConfigLocalRepository(crypt, storage);
        // After the version mismatch the load time reads 0, yet the config sections must still all
        // pass.
        assertEquals(0, repository.getLastLoadTimeMillis());
        assertSections(repository.getConfig());
    }

    /**
     * One value per section. Indexed lookups tie the test to the sample's order, for example the
     * third full location must be GB on gb1.vpn.sample-service.example.
     */
    private static void assertSections(Config config) {
        assertEquals("http://config.sample-service.example/", config.getDomains()[0]);
        assertEquals(3600000L, config.getLoadIntervalMillis());
        assertEquals(new Location("GB", "gb1.vpn.sample-service.example"), config.getFullLocations()[2]);
        assertEquals(600, config.getLaunchConfig().getUnusedIntervalSeconds());
        assertEquals("UA-000000000-1", config.getTrackingConfig().getGoogleConfig().getAnalyticsId());
        assertTrue(config.getAdsConfig().getNetworks().get(AdNetwork.Type.AD_MOB) instanceof AdMobNetwork);
        assertEquals("sample-disconnect-banner-unit", config.getAdsConfig().getDisconnectBannerAd().getProviders()[0].getUnitId());
        // Array equality, so the order OPEN_VPN then IPSEC counts as well as the members.
        assertArrayEquals(new VpnClientType[]{VpnClientType.OPEN_VPN, VpnClientType.IPSEC}, config.getVpnClientsConfig().getVpnClientTypes());
        assertEquals(Protocol.TCP, config.getVpnClientsConfig().getOpenVpnClientConfig().getProtocols()[1]);
        assertEquals("sample-ipsec", config.getVpnClientsConfig().getIPsecClientConfig().getProfileId());
        assertEquals(2, config.getIpAddressCheck().getRepeatMaxCount());
        assertEquals(RemoveTimerFlow.REFERRER, config.getSessionTimerConfig().getRemoveTimerFlow());
        assertEquals("remove_timer", config.getBillingConfig().getActiveRemoveTimerId());
        PreferencesConfig preferences = config.getPreferencesConfig();
        assertEquals(100, preferences.getVibrationConfig().getDuration());
        assertEquals(new Location("US", "us1.vpn.sample-service.example"), preferences.getLocationsConfig().getDefaultLocation());
        assertEquals(3600, config.getWifiAlertConfig().getIntervalSeconds());

        InjectionData[] injections = config.getInjections();
        // The casts assume the sample lists the block "launch" first, a block with a
        // rewarded-video pre-action second and a timer third; another order fails with a
        // ClassCastException rather than an assertion.
        BlockInjectionData launch = (BlockInjectionData) injections[0];
        assertEquals("launch", launch.getName());
        // The show behavior in the parsed data is a plain string, not an enum.
        assertEquals("FOREGROUND", ((InterstitialActionData) launch.getPreAction().getAction()).getShowBehavior());
        assertArrayEquals(new String[]{"SUCCESS"}, launch.getPostAction().getStatuses());
        assertTrue(launch.getPostAction().getAction() instanceof BrowserActionData);
        assertTrue(((BlockInjectionData) injections[1]).getPreAction().getAction() instanceof RewardedVideoActionData);
        assertEquals(2, ((TimerInjectionData) injections[2]).getTasks()[0].getExecTimes());
    }

    @Test
    public void partialServedConfigIsMergedWithDefaults() {
        // Removes five top-level sections, the locations under preferences and the enabled list
        // under protocols, so each of them must come from the defaults instead.
        JsonObject served = new JsonParser().parse(JSON).getAsJsonObject();
        for (String key : new String[]{"domains", "whatIsMyIpUrl", "launch", "wifiAlert", "ipAddressCheck"}) {
            served.remove(key);
        }
        served.getAsJsonObject("preferences").remove("locations");
        served.getAsJsonObject("protocols").remove("enabled");
        // The partial config is set on the server before the application is obtained.
        server().setConfig(served.toString());
        RuntimeEnvironment.getApplication();
        final ConfigUseCase useCase = Provider.get(ConfigUseCase.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return useCase.getConfig().getFreeLocations() != null;
            }
        });
        Config config = useCase.getConfig();
        // Defaults are built with the REFERRER flow, the same flow the sample's session timer
        // uses.
        Config defaults = new AppConfig(RemoveTimerFlow.REFERRER);
        assertArrayEquals(defaults.getDomains(), config.getDomains());
        assertEquals(defaults.getWhatIsMyIpUrl(), config.getWhatIsMyIpUrl());
        assertNotNull(config.getLaunchConfig());
        assertNotNull(config.getWifiAlertConfig());
        assertNotNull(config.getPreferencesConfig().getLocationsConfig());
        // Unlike the other removed sections, the IP address check has no default and stays null.
        assertNull(config.getIpAddressCheck());
        // With protocols.enabled removed, the client types fall back to OPEN_VPN alone.
        assertArrayEquals(new VpnClientType[]{VpnClientType.OPEN_VPN}, config.getVpnClientsConfig().getVpnClientTypes());

        // The loaded config and a plain parse of the served JSON are both turned back into JSON
        // trees so that they can be compared section by section.
        JsonObject read = GSON.toJsonTree(config).getAsJsonObject();
        JsonObject written = GSON.toJsonTree(GSON.fromJson(served, Config.class)).getAsJsonObject();
        // locations is dropped from both trees, since the loaded one has it from the defaults
        // while the served JSON does not.
        written.getAsJsonObject("preferences").remove("locations");
        read.getAsJsonObject("preferences").remove("locations");
        // Only keys that were served are compared; the key is the assertion message, so a failure
        // names the section that differs.
        for (String key : served.keySet()) {
            assertEquals(key, written.get(key), read.get(key));
        }
    }
}
