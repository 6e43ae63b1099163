/*
 * Robolectric tests, run on the inherited DeviceHost helpers, that drive ad actions with one AdMob
 * provider and record, in order, every status each action reports through a shared callback. The
 * interstitial test checks which activity an action starts and, for an ended trial session, that a
 * fresh intent-sender request follows the ad. The banner test reloads the config and compares
 * banner instances by identity to see when the banner is rebuilt. Each action goes through run,
 * which calls onActive, then onAction, then idles, so statuses are read only after queued work has
 * run.
 */
package com.selrorex.model.ads;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.selrorex.CoverActivity;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.ads.interstitial.ShowBehavior;
import com.selrorex.model.ads.rewarded_video.RewardedVideoModel;
import com.selrorex.model.client.SessionEndedError;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.injection.action.Action;
import com.selrorex.model.injection.action.InterstitialAction;
import com.selrorex.model.injection.action.RewardedVideoAction;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.selrorex.model.injection.action.Action.Status.ERROR;
import static com.selrorex.model.injection.action.Action.Status.PREPARE;
import static com.selrorex.model.injection.action.Action.Status.START;
import static com.selrorex.model.injection.action.Action.Status.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends DeviceHost {

    /**
     * Parsed once from inline JSON into a one-element array: provider type AD_MOB, unit id "unit",
     * weight 1. Every action in these tests gets this same array, so none of them depends on the
     * ad providers in the served config.
     */
    private static final AdProvider[] PROVIDERS = new Gson().fromJson("[{\"type\":\"AD_MOB\",\"unitId\":\"unit\",\"weight\":1}]", AdProvider[].class);

    /**
     * The list is an instance field, so each test starts with it empty, but a test that runs
     * several actions must clear it between runs or the sequences pile up.
     */
    private final List<Action.Status> statuses = new ArrayList<>();
    private final Action.Callback callback = new Action.Callback() {
        @Override
        public void onStatus(@NonNull Action.Status status) {
            statuses.add(status);
        }
    };

    @Test
    public void interstitialShowsAndReportsClose() {
        Activity main = launch().get();
        InterstitialModel model = Provider.get(InterstitialModel.class);

        // The fifth argument is the only one that differs from the next run: true here yields just
        // ERROR and starts no activity, while false yields PREPARE, START, SUCCESS and starts
        // CoverActivity.
        run(new InterstitialAction(model, false, false, ShowBehavior.NONE, true, 0, 0, PROVIDERS));
        assertEquals(Arrays.asList(ERROR), statuses);
        assertNull(shadowOf(main).getNextStartedActivity());

        statuses.clear();
        run(new InterstitialAction(model, false, false, ShowBehavior.NONE, false, 0, 0, PROVIDERS));
        assertEquals(Arrays.asList(PREPARE, START, SUCCESS), statuses);
        // getNextStartedActivity takes the intent off the queue, so a later check in this test
        // sees only activities started after this point.
        assertEquals(CoverActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A trial session that ended offers the trial subscription again once an interstitial closes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test goes on only once waitFor accepts this condition, that the user use
                // case reports a non-null password.
                return Provider.get(UserUseCase.class).getUser().getPassword() != null;
            }
        });
        Provider.get(UserUseCase.class).setType(UserType.TRIAL);
        VpnClientUseCase client = Provider.get(VpnClientUseCase.class);
        client.connect(true);
        client.error(new SessionEndedError(1));
        // idle lets the work queued by the connect and the session error run before the offer's
        // intent-sender request is read.
        idle();
        ShadowActivity.IntentSenderRequest offer = shadowOf(main).getLastIntentSenderRequest();
        assertNotNull(offer);
        run(new InterstitialAction(model, false, false, ShowBehavior.NONE, false, 0, 0, PROVIDERS));
        // Compared by identity: the interstitial's close must have issued a new request, not left
        // the earlier offer as the last one.
        assertNotSame(offer, shadowOf(main).getLastIntentSenderRequest());
    }

    @Test
    public void rewardedVideoReportsSuccessWhenRewarded() {
        // Called only for its effect; the returned application is ignored.
        RuntimeEnvironment.getApplication();
        run(new RewardedVideoAction(Provider.get(RewardedVideoModel.class), false, false, false, 0, 0, PROVIDERS));
        assertEquals(Arrays.asList(PREPARE, START, SUCCESS), statuses);
    }

    @Test
    public void bannerKeptWhileProviderUnchanged() {
        RuntimeEnvironment.getApplication();
        final IAdsUseCase ads = Provider.get(IAdsUseCase.class);
        ConfigUseCase configs = Provider.get(ConfigUseCase.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ads.getBannerAdView() != null;
            }
        });
        IBannerAdView banner = ads.getBannerAdView();
        // With the served config unchanged, a reload must keep the very same banner object.
        reload(configs);
        assertSame(banner, ads.getBannerAdView());

        String config = config();
        // Only the banner unit id changes in the served config, so a new banner object after the
        // reload is traced to that change alone.
        server().setConfig(config.replace("sample-banner-unit", "other-banner-unit"));
        reload(configs);
        assertNotNull(ads.getBannerAdView());
        assertNotSame(banner, ads.getBannerAdView());
    }

    /**
     * The order matters: onActive comes before onAction, and idle comes last so that statuses
     * reported from queued work are already in the list when the caller checks it.
     */
    private void run(Action action) {
        action.onActive();
        action.onAction(callback);
        idle();
    }

    /**
     * Keeps the current config reference, asks for a forced load, then waits until getConfig
     * returns a different object; the check is by identity, so a reload that yields an equal but
     * new config still ends the wait.
     */
    private static void reload(final ConfigUseCase configs) {
        final Config old = configs.getConfig();
        configs.loadConfig(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return configs.getConfig() != old;
            }
        });
    }
}
