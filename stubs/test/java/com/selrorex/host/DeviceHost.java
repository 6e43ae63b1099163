// Stand-in for the device around the app under Robolectric, as the base of the tests and the start example:
// the network (the replacement server behind the proxy settings), the install (the manifest's permissions)
// and the Play Store (the billing service), all in place before the app's onCreate.
package com.selrorex.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import com.android.lib_vpn.VpnState;
import com.android.vending.billing.PlayStore;
import com.selrorex.app.R;
import com.selrorex.app.VpnApplication;
import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.server.SampleServiceServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.time.Instant;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Instrumented, the app's System.currentTimeMillis follows the device clock, which the looper moves.
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = "com.selrorex")
public abstract class DeviceHost {

    private static SampleServiceServer server;

    // The monitor keeps callbacks only weakly.
    private static final ApplicationLifecycleCallback INSTALL = new ApplicationLifecycleCallback() {
        @Override
        public void onApplicationLifecycleChanged(Application app, ApplicationStage stage) {
            if (stage == ApplicationStage.PRE_ON_CREATE) {
                try {
                    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
                    shadowOf(app).grantPermissions(info.requestedPermissions);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                PlayStore.install(app);
            }
        }
    };

    /**
     * Runs before the app starts (on its first use): the server answers with its own data again.
     */
    @Before
    public void setUpDevice() {
        try {
            if (server == null) {
                server = new SampleServiceServer(VpnApplication.CRYPT_KEY);
                server.start(0);
            }
            server.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // As on a device, so that Retrofit calls back on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        // Every address the app names, https ones too, reaches this machine only.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(INSTALL);
    }

    public static SampleServiceServer server() {
        return server;
    }

    /**
     * The config the replacement server holds in its data file.
     */
    public static String config() {
        return SampleServiceServer.resource("config.json");
    }

    /**
     * Starts the app from its launcher intent and, as the system would, each activity it starts in
     * turn, until the main one shows.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcherActivity(),
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Class<?> main = ((VpnApplication) RuntimeEnvironment.getApplication()).getMainActivity();
        while (main != controller.get().getClass()) {
            controller = startNext();
        }
        idle();
        return (ActivityController<T>) controller;
    }

    /**
     * Creates and resumes the activity the app started last, as the system would; fails if none.
     */
    public static ActivityController<? extends Activity> startNext() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, while the server and other threads answer;
     * fails after 30 s.
     */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("timed out");
    }

    /**
     * Runs the main looper and what is due on it, and lets the other threads answer meanwhile.
     */
    public static void idle() {
        try {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<? extends Activity> launcherActivity() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        try {
            return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user turns the main switch on and allows the VPN if the system asks; waits until connected.
     */
    public static void connect(Activity main) {
        main.findViewById(R.id.btn_connect).performClick();
        allowVpn();
        waitForVpn(true);
    }

    /**
     * As the system does when the app prepares the VPN: its translucent screen asks the user the
     * first time, the user allows, and the screen closes.
     */
    public static void allowVpn() {
        ActivityController<? extends Activity> prepare = startNext();
        ShadowActivity shadow = shadowOf(prepare.get());
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        ShadowVpnService.setPrepareResult(null);
        if (consent != null) {
            shadow.receiveResult(consent.intent, Activity.RESULT_OK, null);
        }
        prepare.pause().stop().destroy();
    }

    public static void waitForVpn(final boolean connected) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                VpnState state = Provider.get(VpnClientUseCase.class).getState();
                return connected ? VpnState.isConnected(state) : VpnState.isDisconnected(state);
            }
        });
        idle();
    }
}
