/*
 * Tests of injections at two levels. Two tests serve an edited config to the running app and watch
 * the activities and dialog it produces; four build an InjectionModel by hand around
 * CountingAction, a fake action that counts its runs and deactivations and can report a status at
 * once or later. onPreAction starts an injection's pre-actions and onPostAction its post-actions,
 * and timer tasks are timed by advancing the main looper clock with idleFor. The run helper traces
 * how the pre-action's status decides both the injection's result and whether the post-action
 * runs.
 */
package com.selrorex.model.injection;

import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.selrorex.CoverActivity;
import com.selrorex.app.R;
import com.selrorex.app.view.SettingsActivity;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.config.injection.InjectionData;
import com.selrorex.model.injection.action.Action;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class InjectionJobTest extends DeviceHost {

    @Test
    public void launchInjectionShowsItsInterstitialThenOpensMainAndItsBrowserAction() {
        // The text match needs the exact spacing and newline of the sample; if it finds nothing,
        // replace leaves the config as it was and serve keeps waiting for an enabled "launch" that
        // never appears.
        serve(config().replace("\"name\": \"launch\",\n      \"enabled\": false", "\"name\": \"launch\",\n      \"enabled\": true"), "launch");
        launch();
        // next() takes intents off the queue in order: first the browser URL, then CoverActivity.
        assertEquals("http://us.sample-service.example/welcome?app=com.selrorex.app", next().getDataString());
        assertEquals(CoverActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void injectionDialogShowsWhileItsInterstitialLoads() {
        // Inserted right after the opening bracket, so the new "settings" injection comes first,
        // and its trailing comma joins it to the original first element.
        serve(config().replace("\"injections\": [", "\"injections\": [{\"type\": \"block\", \"name\": \"settings\", \"enabled\": true,"
                + " \"pre\": {\"enabled\": true, \"continueStatuses\": [\"SUCCESS\"], \"action\": {\"type\": \"interstitial\","
                + " \"showBehavior\": \"FOREGROUND\", \"delayMillis\": 2000, \"timeoutMillis\": 5000,"
                + " \"providers\": [{\"type\": \"AD_MOB\", \"unitId\": \"unit\", \"weight\": 1}]}}},"), "settings");
        AppCompatActivity main = DeviceHost.<AppCompatActivity>launch().get();
        // Drops the activities started by the launch, so only what the settings click starts is
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("injection_dialog"));
        // While the interstitial loads, the dialog is shown and nothing has been started yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Two seconds is the injection's delayMillis of 2000; once the clock passes it, the dialog
        // is gone and SettingsActivity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("injection_dialog"));
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void preActionStatusesGateItsResultAndThePostAction() {
        // The result follows whether the pre status is in the continue list (ERROR is not in
        // {SUCCESS} gives FAILURE; ANY accepts CANCEL), and the post action runs only when the pre
        // status matches its own list: ERROR runs it once, CANCEL against SUCCESS runs it 0 times,
        // SUCCESS against ANY once.
        assertEquals(Injection.Result.FAILURE, run(Action.Status.ERROR, new Action.Status[]{Action.Status.SUCCESS}, Action.Status.ERROR, 1));
        assertEquals(Injection.Result.SUCCESS, run(Action.Status.CANCEL, new Action.Status[]{Action.Status.ANY}, Action.Status.SUCCESS, 0));
        assertEquals(Injection.Result.SUCCESS, run(Action.Status.SUCCESS, new Action.Status[]{Action.Status.CANCEL, Action.Status.SUCCESS}, Action.Status.ANY, 1));
    }

    @Test
    public void timerTaskRunsAfterItsDelayEveryPeriodItsTimes() {
        InjectionModel model = new InjectionModel();
        CountingAction action = new CountingAction(Action.Status.SUCCESS);
        // A task with 60, 600 and 3: the clock steps below add up to 59, 60, 660, 1260 and 7260
        // seconds, giving 0, 1, 2, 3 and still 3 runs.
        model.add("connected", new TimerInjection(new TimerTask[]{new TimerTask(60, 600, 3, action)}));
        model.onPreAction("connected", null);
        int[] expected = {0, 1, 2, 3, 3};
        long[] seconds = {59, 1, 600, 600, 6000};
        for (int i = 0; i < seconds.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds[i]));
            assertEquals(expected[i], action.runs);
        }
    }

    @Test
    public void timerTaskCancelledDuringARunPostsNoMoreRuns() {
        InjectionModel model = new InjectionModel();
        // A null status leaves the first run open so that onPostAction comes while it is still in
        // flight.
        CountingAction action = new CountingAction(null);
        model.add("connected", new TimerInjection(new TimerTask[]{new TimerTask(0, 60, 0, action)}));
        model.onPreAction("connected", null);
        idle();
        model.onPostAction("connected");
        // The late SUCCESS arrives after the task was cancelled, and 600 more seconds must bring
        // no second run.
        action.callback.onStatus(Action.Status.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertEquals(1, action.runs);
    }

    @Test
    public void injectionClearedDuringItsRunIsDeactivatedAndNotKept() {
        InjectionModel model = new InjectionModel();
        CountingAction action = new CountingAction(Action.Status.SUCCESS);
        // A single pre action and no post action; clear comes between the pre and post calls.
        model.add("x", new BlockInjection("x", new BlockAction(action, null), null));
        model.onPreAction("x", null);
        model.clear();
        model.onPostAction("x");
        model.onPreAction("x", null);
        // The second onPreAction does nothing, because clear removed "x", and the action was
        // deactivated once.
        assertEquals(1, action.runs);
        assertEquals(1, action.inactive);
    }

    /**
     * Builds a fresh model with a pre action reporting the given status and a post action gated on
     * postStatus. The result is read straight after onPostAction with no idle, so this relies on
     * the fake reporting its statuses synchronously; the one-element array lets the anonymous
     * callback store it.
     */
    private static Injection.Result run(Action.Status status, Action.Status[] statuses, Action.Status postStatus, int postRuns) {
        InjectionModel model = new InjectionModel();
        CountingAction post = new CountingAction(Action.Status.SUCCESS);
        model.add("x", new BlockInjection("x", new BlockAction(new CountingAction(status), statuses),
                new BlockAction(post, new Action.Status[]{postStatus})));
        final Injection.Result[] result = new Injection.Result[1];
        model.onPreAction("x", new Injection.Callback() {
            @Override
            public void onFinish(@NonNull String name, @NonNull Injection.Result r) {
                result[0] = r;
            }
        });
        model.onPostAction("x");
        assertEquals(postRuns, post.runs);
        return result[0];
    }

    /**
     * runs counts onAction calls and inactive counts onInactive calls; the last callback is kept
     * so that a test can report a status later.
     */
    private static final class CountingAction implements Action {
        private final Status status;
        int runs;
        int inactive;
        Callback callback;

        CountingAction(Status status) {
            this.status = status;
        }

        @Override
        public void onActive() {
        }

        @Override
        public void onAction(@Nullable Callback callback) {
            runs++;
            this.callback = callback;
            // A null status keeps the run in flight until the test reports one.
            if (callback != null && status != null) {
                // Interim statuses first, as the real actions report them.
                callback.onStatus(Status.PREPARE);
                callback.onStatus(Status.START);
                callback.onStatus(status);
            }
        }

        @Override
        public void onInactive() {
            inactive++;
        }

        @Override
        public void cancel() {
        }
    }

    // Serves the config before the app starts and waits until the app has the named injection.
    private static void serve(String config, final String injection) {
        server().setConfig(config);
        RuntimeEnvironment.getApplication();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                InjectionData[] datas = Provider.get(ConfigUseCase.class).getConfig().getInjections();
                // A null injections array is read as empty; the wait ends only on an injection
                // with this name that is also enabled.
                for (InjectionData data : datas != null ? datas : new InjectionData[0]) {
                    if (injection.equals(data.getName()) && data.isEnabled()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Takes the next started activity from the application-wide queue, so each call returns the
     * following one.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
