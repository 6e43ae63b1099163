/*
 * Checks what happens when MainActivity leaves the foreground and comes back after a set time on
 * the main looper's clock. launchWithChangedConfig serves a config with a 10 s reload interval,
 * launches, then changes the served what-is-my-IP URL, so a later reload can be seen. away pauses
 * and stops the activity, advances the main looper, and restarts and resumes it. The tests show
 * three outcomes: 20 s away reloads both config and user, 10 s reloads neither, and 601 s starts
 * SplashActivity.
 */
package com.selrorex;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrorex.app.view.MainActivity;
import com.selrorex.app.view.SplashActivity;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class FocusJobTest extends DeviceHost {

    private static final String IP_URL = "http://us.sample-service.example/ip2?data={loc_data}";

    @Test
    public void returnAfter20SecondsReloadsConfigAndUser() {
        ActivityController<MainActivity> main = launchWithChangedConfig();
        final User user = Provider.get(UserUseCase.class).getUser();
        // 20 s is past the 10 s interval, so the wait ends only once the new URL has arrived and
        // the User object has been replaced.
        away(main, 20);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IP_URL.equals(Provider.get(ConfigUseCase.class).getConfig().getWhatIsMyIpUrl())
                        && user != Provider.get(UserUseCase.class).getUser();
            }
        });
    }

    @Test
    public void shortAbsenceReloadsNothingLongOneShowsSplash() {
        ActivityController<MainActivity> main = launchWithChangedConfig();
        User user = Provider.get(UserUseCase.class).getUser();
        // 10 s away, the same as the interval, still keeps the launch config and the very same
        // User object.
        away(main, 10);
        idle();
        assertEquals("http://us.sample-service.example/ip?data={loc_data}&app={app}",
                Provider.get(ConfigUseCase.class).getConfig().getWhatIsMyIpUrl());
        assertSame(user, Provider.get(UserUseCase.class).getUser());

        // An absence of 601 s sends the app back through SplashActivity.
        away(main, 601);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // The served config reloads after 10 s; once the app runs, the server changes its what-is-my-IP page.
    private static ActivityController<MainActivity> launchWithChangedConfig() {
        JsonObject config = new JsonParser().parse(config()).getAsJsonObject();
        // 10000 ms is the 10 s reload interval that the absence lengths in the tests are measured
        // against.
        config.addProperty("loadIntervalMillis", 10000);
        server().setConfig(config.toString());
        ActivityController<MainActivity> main = launch();
        // The change is served only after launch, so the config loaded at start still holds the
        // old URL.
        config.addProperty("whatIsMyIpUrl", IP_URL);
        server().setConfig(config.toString());
        return main;
    }

    private static void away(ActivityController<? extends Activity> activity, long seconds) {
        activity.pause().stop();
        // Runs every main-looper task that comes due within that many seconds while the activity
        // is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        activity.restart().resume();
    }
}
