// Stand-in for the device around the app under Robolectric, as the base of the tests and the start example:
// the network (the replacement server behind the proxy settings), the install (the manifest's permissions)
// and the Play Store (the billing service), all in place before the app's onCreate.
package com.selrorex.host;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import com.android.vending.billing.PlayStore;
import com.selrorex.app.VpnApplication;
import com.selrorex.server.SampleServiceServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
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
        // As on a device, so that Retrofit calls back on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(INSTALL);
    }

    public static SampleServiceServer server() {
        return server;
    }
}
