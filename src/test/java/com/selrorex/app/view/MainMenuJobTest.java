/*
 * Tests the main-screen actions that start other activities: sharing the app, the what-is-my-ip
 * page, and the messenger button. The clicked helper clears recorded started activities, clicks,
 * idles and returns the next started intent, so each check sees only the intent its own click
 * produced. The ip page carries encrypted connection data only while connected, and the messenger
 * button falls back to a website unless a launchable app package is installed.
 */
package com.selrorex.app.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.crypt.ICrypt;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.user.UserUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuJobTest extends DeviceHost {

    private static Intent clicked(Activity main, int id) {
        // Clearing first keeps a stale intent from an earlier step from being returned; if the
        // click starts nothing, the result is null.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(id).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareMenuSendsLinkWithUsersReferrer() {
        Activity main = launch().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link.startsWith("https://play.google.com/store/apps/details?id=com.selrorex.app&"));
        // The share link names the user in its referrer parameter; referrer() decrypts it back to
        // the username.
        assertEquals(Provider.get(UserUseCase.class).getUser().getUsername(), RemoveTimerJobTest.referrer(link));
    }

    @Test
    public void whatIsMyIpOpensPageWithLocationDataWhenConnected() {
        Activity main = launch().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Provider.get(ConfigUseCase.class).getConfig().getWhatIsMyIpUrl().startsWith("http://us.");
            }
        });
        Uri page = clicked(main, R.id.btn_what_is_my_ip).getData();
        // Before connecting, the data parameter is empty.
        assertEquals("http://us.sample-service.example/ip?data=&app=com.selrorex.app", page.toString());

        connect(main);
        Intent view = clicked(main, R.id.btn_what_is_my_ip);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.selrorex.app", view.getData().getQueryParameter("app"));
        String data = Provider.get(ICrypt.class).decrypt(view.getData().getQueryParameter("data"));
        assertTrue(data, data.startsWith("ip=127.0.0.2&code=US&timestamp="));
    }

    @Test
    public void telegramButtonOpensAppElseSite() {
        Activity main = launch().get();
        connect(main);
        // With no messenger app installed, the button opens the website.
        assertEquals(Uri.parse("https://telegram.org/"), clicked(main, R.id.btn_go_to_telegram).getData());

        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        // Registers the messenger package with an activity that has a MAIN and LAUNCHER filter, so
        // the app's launch intent resolves and the started intent names that component.
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        packages.installPackage(telegram);
        ComponentName launcher = new ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        assertEquals(launcher, clicked(main, R.id.btn_go_to_telegram).getComponent());
    }
}
