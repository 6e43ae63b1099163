/*
 * Tests the free session timer against the main looper's simulated clock: advance runs the looper
 * for a given number of minutes, so timer ticks and notifications fire without real waiting. One
 * test walks a free one-hour session through its ten-minute warning (notification 121), a renew,
 * and its end. The others check that a trial session ending while paused reopens main, and that
 * the timer duration stays 0 when the server's user timer is off or the user is premium.
 */
package com.selrorex.app.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.client.SessionEndedError;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.timer.SessionTimerUseCase;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerJobTest extends DeviceHost {

    @After
    public void unpaid() {
        InAppBillingService.setPaid();
    }


    private static void advance(long minutes) {
        // idleFor moves the simulated clock forward and runs every task that comes due, in time
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void freeSessionRunsWarnsRenewsAndEnds() {
        Activity main = launch().get();
        connect(main);
        // Right after connecting, the timer reads 00:59 and some seconds, so a 60-minute session
        // has started counting down.
        assertTrue(text(main, R.id.tv_session_timer).startsWith("00:59:"));

        // After 51 minutes fewer than ten remain, so the warning is posted under id 121.
        advance(51);
        Notification warning = shadowOf(notifications()).getNotification(121);
        assertEquals("Your session ends in 10 min.", shadowOf(warning).getContentText());
        advance(1);
        // One more minute does not post it again; assertSame shows the same notification object.
        assertSame(warning, shadowOf(notifications()).getNotification(121));

        // Renew restarts the hour, so 2 minutes later the timer reads exactly 00:58:00 and the
        // warning is gone.
        main.findViewById(R.id.btn_renew_timer).performClick();
        advance(2);
        assertEquals("00:58:00", text(main, R.id.tv_session_timer));
        assertNull(shadowOf(notifications()).getNotification(121));

        // 58 more minutes use up the renewed session: the state becomes SessionEndedError, the
        // error text shows, the switch turns off and the timer layout hides.
        advance(58);
        assertTrue(Provider.get(VpnClientUseCase.class).getState() instanceof SessionEndedError);
        assertEquals("Your free 1-hour session has ended.", text(main, R.id.tv_error));
        assertFalse(((Checkable) main.findViewById(R.id.btn_connect)).isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.layout_session_timer).getVisibility());
    }

    @Test
    public void trialSessionEndedInBackgroundReopensMain() {
        InAppBillingService.setPaid("premium_trial");
        ActivityController<? extends Activity> main = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserType.TRIAL == Provider.get(UserUseCase.class).getUser().getType();
            }
        });
        connect(main.get());
        main.pause();
        // Ending the session while main is paused makes the app start the same activity class
        // again.
        Provider.get(VpnClientUseCase.class).error(new SessionEndedError(1));
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(main.get().getClass().getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void timerDoesNotRunWhenUserTimerIsOff() {
        // With the server's install total at 0, the timer stays off.
        server().setInstallsTotal(0);
        Activity main = launch().get();
        connect(main);
        advance(1);
        assertEquals(0, timerDuration());
        assertEquals(View.GONE, main.findViewById(R.id.layout_session_timer).getVisibility());
    }

    @Test
    public void timerDoesNotRunForPremiumUser() {
        connect(SettingsJobTest.launchAs("premium_monthly", UserType.PREMIUM));
        advance(1);
        assertEquals(0, timerDuration());
    }

    private static long timerDuration() {
        // The one-element array lets the anonymous subscriber write the result; it is read right
        // after subscribe, so it holds a duration only if subscribe calls back before returning,
        // and is 0 otherwise.
        final long[] duration = new long[1];
        Provider.get(SessionTimerUseCase.class).subscribe(new SessionTimerUseCase.Subscriber() {
            @Override
            public void onSessionTimerTick(long durationMillis, long leftTimeMillis, long warningMillis) {
                duration[0] = durationMillis;
            }
        });
        return duration[0];
    }
}
