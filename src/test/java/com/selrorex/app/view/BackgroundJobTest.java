/*
 * Tests the work the app does with no screen in front: one-click connect at launch, the Wi-Fi
 * alert job and its notification, the boot receiver, and the install-referrer receiver. started
 * waits until both user and config have loaded. startWifiJob checks for the single pending job and
 * runs it. wifiConnected fakes a Wi-Fi connection and broadcasts the change. deliver finds the
 * receiver the manifest declares and calls its onReceive directly. callback and await turn the
 * asynchronous UserRemoteRepository calls into blocking ones through a shared AtomicReference.
 */
package com.selrorex.app.view;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.lib_vpn.VpnState;
import com.selrorex.app.VpnApplication;
import com.selrorex.arch.Provider;
import com.selrorex.crypt.AesCrypt;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.QueryParam;
import com.selrorex.model.ResponseCallback;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserRemoteRepository;
import com.selrorex.model.user.UserTimer;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.service.VpnJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundJobTest extends DeviceHost {

    /**
     * The id the Wi-Fi alert notification is posted under and looked up by.
     */
    private static final int WIFI_ALERT_ID = 122;

    @Test
    public void oneClickConnectConnectsAtLaunch() {
        // The replace depends on this exact spacing in the config text; if it finds no match the
        // config stays unchanged and the wait fails.
        server().setConfig(config().replace("\"oneClickConnect\": false", "\"oneClickConnect\": true"));
        launch();
        allowVpn();
        waitForVpn(true);
    }

    @Test
    public void wifiAlertNotifiesAndTappingItConnects() {
        ActivityController<?> main = launch();
        Application app = started();
        main.pause().stop();
        // The activity stays stopped for 600 s before the job runs, so the alert is free to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        startWifiJob(app);
        wifiConnected(app);
        Notification alert = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(WIFI_ALERT_ID);
        assertEquals("Unprotected Wi-Fi", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to turn on the VPN", alert.extras.getString(Notification.EXTRA_TEXT));

        // The notification's content intent, read back as it was saved.
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The single-top MainActivity still in the task gets the tap.
        main.newIntent(tap).restart().resume().postResume();
        // One second lets the work posted by the new intent run before the permission step is
        // answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        allowVpn();
        waitForVpn(true);
    }

    @Test
    public void wifiAlertWaitsForItsIntervalsWithTheVpnOff() {
        Application app = started();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        startWifiJob(app);
        VpnClientUseCase client = Provider.get(VpnClientUseCase.class);
        client.connect(true);
        allowVpn();
        waitForVpn(true);
        wifiConnected(app);
        assertNull(shadowOf(notifications).getNotification(WIFI_ALERT_ID));

        client.disconnect(true);
        waitForVpn(false);
        wifiConnected(app);
        assertNull(shadowOf(notifications).getNotification(WIFI_ALERT_ID));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        wifiConnected(app);
        assertNotNull(shadowOf(notifications).getNotification(WIFI_ALERT_ID));
        // Clears the shown alert, so the next check sees only a newly posted one.
        notifications.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3000));
        wifiConnected(app);
        assertNull(shadowOf(notifications).getNotification(WIFI_ALERT_ID));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        wifiConnected(app);
        assertNotNull(shadowOf(notifications).getNotification(WIFI_ALERT_ID));
    }

    @Test
    public void bootConnectsOnlyWhenConnectOnBootIsOn() {
        Application app = started();
        deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED), "com.selrorex.receiver.BootReceiver");
        idle();
        // With connect-on-boot off, boot starts no activity and leaves the VPN disconnected.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertTrue(VpnState.isDisconnected(Provider.get(VpnClientUseCase.class).getState()));

        Provider.get(ConnectOnBootUseCase.class).setConnectOnBoot(true, true);
        deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED), "com.selrorex.receiver.BootReceiver");
        allowVpn();
        waitForVpn(true);
    }

    @Test
    public void shareReferrerCountsAnInstallForItsUser() {
        Application app = started();
        // A second repository with its own device id, so the server treats it as another user
        // whose share link is used below.
        final UserRemoteRepository otherDevice = new UserRemoteRepository(new AesCrypt(VpnApplication.CRYPT_KEY), app.getPackageName(),
                "other-device", "Android", "phone", "", "1.0", new QueryParam<String>() {
            @Override
            public String get() {
                return "";
            }
        }, new QueryParam<Long>() {
            @Override
            public Long get() {
                return 0L;
            }
        });
        // Points the repository at the user service domain given in the loaded config.
        otherDevice.setDomain(Provider.get(ConfigUseCase.class).getConfig().getUserServiceDomain());
        final AtomicReference<Object> answer = new AtomicReference<>();
        otherDevice.user(null, callback(answer));
        String username = ((User) await(answer)).getUsername();

        // The referrer parameter of that user's share link, URL-decoded as Play delivers it.
        deliver(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", new AesCrypt(VpnApplication.CRYPT_KEY).encrypt(username)),
                "com.selrorex.receiver.ReferrerReceiver");
        // Lets the receiver's work run before the second device asks for its timer.
        idle();
        answer.set(null);
        otherDevice.timer(callback(answer));
        // The referring user's referrer count is 1, the install just delivered.
        assertEquals(1, ((UserTimer) await(answer)).getReferrer().getCurrent());
    }

    @Test
    public void plainReferrerReloadsConfigAndUser() {
        Application app = started();
        // Prefixes the served URL with a marker containing "reloaded"; this relies on the exact
        // text of the config.
        server().setConfig(config().replace("\"whatIsMyIpUrl\": \"", "\"whatIsMyIpUrl\": \"http://us.sample-service.example/reloaded"));
        server().setInstallsTotal(0);
        deliver(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google-play&utm_medium=organic"),
                "com.selrorex.receiver.ReferrerReceiver");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the timer flag and the URL change must show up before the wait ends.
                return !Provider.get(UserUseCase.class).getUser().isTimerEnabled()
                        && Provider.get(ConfigUseCase.class).getConfig().getWhatIsMyIpUrl().contains("reloaded");
            }
        });
    }

    // The app as the system starts it, once config and user have come.
    private static Application started() {
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A username and a Wi-Fi alert title only exist once the user and the config have
                // arrived.
                return Provider.get(UserUseCase.class).getUser().getUsername() != null
                        && Provider.get(ConfigUseCase.class).getConfig().getWifiAlertConfig().getTitle() != null;
            }
        });
        return app;
    }

    private static void startWifiJob(Application app) {
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job, and it belongs to VpnJobService.
        assertEquals(1, jobs.size());
        assertEquals(VpnJobService.class.getName(), jobs.get(0).getService().getClassName());
        VpnJobService service = Robolectric.buildService(VpnJobService.class).create().get();
        // Only the job id is filled in; onStartJob must return true, which tells the scheduler the
        // job is still running.
        assertTrue(service.onStartJob(new JobParameters(null, null, jobs.get(0).getId(), null, null, null, 0, false, false, false, null, null, null)));
    }

    private static void wifiConnected(Application app) {
        // Fakes an active, connected Wi-Fi network before the connectivity broadcast goes out.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receivers of the broadcast before the caller checks for the notification.
        idle();
    }

    // As the system delivers a broadcast to the receiver the manifest declares for it.
    private static void deliver(Application app, Intent intent, String receiver) {
        // setPackage limits the query to this app's receivers; there must be exactly one, and it
        // must be the named class.
        List<ResolveInfo> infos = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0);
        assertEquals(1, infos.size());
        assertEquals(receiver, infos.get(0).activityInfo.name);
        try {
            ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }


    private static <T> ResponseCallback<T> callback(final AtomicReference<Object> answer) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(T value) {
                answer.set(value);
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors go into the same reference, so await stops waiting and then fails on
                // them.
                answer.set(throwable);
            }
        };
    }

    private static Object await(final AtomicReference<Object> answer) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.get() != null;
            }
        });
        // The failure message is the text of the stored error.
        assertFalse(String.valueOf(answer.get()), answer.get() instanceof Throwable);
        return answer.get();
    }
}
