/*
 * Walks the settings screen row by row and checks that each click or selection reaches the
 * matching setting use case from Provider, and also checks the premium and trial versions of the
 * screen. openSettings clicks the menu item, starts the next activity through DeviceHost and
 * idles. clickRow turns a preference key into an adapter position, scrolls there so a view holder
 * exists, and clicks it. launchAs marks a product paid before launch and waits for the user type
 * it should bring; the After hook calls setPaid with no ids.
 */
package com.selrorex.app.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.lib_vpn.Protocol;
import com.android.vending.billing.InAppBillingService;
import com.selrorex.app.R;
import com.selrorex.app.VpnApplication;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;

import org.junit.After;
import org.strongswan.android.StrongswanVpnClient;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobTest extends DeviceHost {

    /**
     * Tag under which the language dialog is looked up.
     */
    private static final String PREFERENCE_DIALOG = "android.support.v14.preference.PreferenceFragment.DIALOG";

    @After
    public void unpaid() {
        // Runs after every test, calling setPaid with no product ids, the counterpart of launchAs
        // marking a product paid.
        InAppBillingService.setPaid();
    }

    private static ActivityController<? extends Activity> openSettings(Activity main) {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        ActivityController<? extends Activity> settings = startNext();
        idle();
        return settings;
    }

    private static PreferenceFragmentCompat fragment(Activity settings) {
        return (PreferenceFragmentCompat) ((SettingsActivity) settings).getSupportFragmentManager().findFragmentByTag("fragment-settings");
    }

    private static View clickRow(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // RecyclerView creates view holders only for laid-out positions, so without the scroll and
        // idle, findViewHolderForAdapterPosition could return null for a row off screen.
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        idle();
        return row;
    }

    private static void choose(PreferenceFragmentCompat fragment, String key, int index) {
        ((Spinner) clickRow(fragment, key).findViewById(R.id.spinner)).setSelection(index);
        idle();
    }

    private static void pick(ListView list, int index) {
        // The index serves as child index, position and id, which holds only while the list shows
        // its items from the first one.
        list.performItemClick(list.getChildAt(index), index, index);
        idle();
    }

    @Test
    public void settingsRowsChangeTheirSettings() {
        ActivityController<? extends Activity> controller = openSettings(launch().get());
        SettingsActivity settings = (SettingsActivity) controller.get();
        PreferenceFragmentCompat fragment = fragment(settings);

        // One-click connect and connect-on-boot turn from off to on; the Wi-Fi alert turns from on
        // to off.
        clickRow(fragment, "one_click_connect");
        assertTrue(Provider.get(OneClickConnectUseCase.class).isOneClickConnect());
        clickRow(fragment, "connect_on_boot");
        assertTrue(Provider.get(ConnectOnBootUseCase.class).isConnectOnBoot());
        clickRow(fragment, "wifi_alert");
        assertFalse(Provider.get(WifiAlertUseCase.class).isWifiAlert());

        clickRow(fragment, "default_location");
        DialogFragment locations = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        // Entry 2 of the default-location list is Germany, stored with code DE and shown as the
        // row summary.
        pick((ListView) locations.getDialog().findViewById(R.id.select_dialog_listview), 2);
        assertEquals("DE", Provider.get(DefaultLocationUseCase.class).getLocation().getCode());
        assertEquals("Germany", fragment.findPreference("default_location").getSummary());

        // Index 1 selects TCP; client type 1 selects IPSEC, which hides the protocol row and swaps
        // the client for the strongSwan one.
        choose(fragment, "protocol", 1);
        assertEquals(Protocol.TCP, Provider.get(ProtocolUseCase.class).getProtocol());
        choose(fragment, "vpn_client_type", 1);
        assertEquals(VpnClientType.IPSEC, Provider.get(VpnClientTypeUseCase.class).getVpnClientType());
        assertFalse(fragment.findPreference("protocol").isVisible());
        assertTrue(Provider.get(VpnClientUseCase.class).getClient() instanceof StrongswanVpnClient);
        clickRow(fragment, "split_tunneling");
        assertTrue(Provider.get(SplitTunnelingUseCase.class).isSplitTunneling());

        // The version row copies diagnostic text that names the app and ends with the device id.
        clickRow(fragment, "version");
        String info = ((ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(info, info.contains("App: com.selrorex.app\n"));
        assertTrue(info, info.endsWith("Device ID: " + ((VpnApplication) settings.getApplication()).getAppDeviceId()));

        clickRow(fragment, "language");
        // Entry 1 of the language list switches to Russian, seen both in the activity's
        // configuration locale and in the app's localized strings.
        pick(((AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(PREFERENCE_DIALOG)).getDialog()).getListView(), 1);
        assertEquals("ru", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Выберите локацию", ((VpnApplication) settings.getApplication()).getLocalizationString("select_location"));
    }

    @Test
    public void premiumSettingsHaveNoDefaultLocationAndLockWhileConnected() {
        // A connected premium user gets the premium settings fragment, with the client type and
        // protocol rows disabled.
        Activity main = launchAs("premium_monthly", UserType.PREMIUM);
        connect(main);
        PreferenceFragmentCompat fragment = fragment(openSettings(main).get());
        assertTrue(fragment instanceof SettingsPremiumFragment);
        assertFalse(fragment.findPreference("default_location").isVisible());
        assertFalse(fragment.findPreference("vpn_client_type").isEnabled());
        assertFalse(fragment.findPreference("protocol").isEnabled());
    }

    @Test
    public void trialSettingsHaveNoDefaultLocation() {
        PreferenceFragmentCompat fragment = fragment(openSettings(launchAs("premium_trial", UserType.TRIAL)).get());
        assertTrue(fragment instanceof SettingsTrialFragment);
        assertFalse(fragment.findPreference("default_location").isVisible());
    }

    /**
     * The user has paid the product; the app reports it and the service changes the user's type.
     */
    static Activity launchAs(String paidId, final UserType type) {
        // Marks the product paid, launches, and then waits until the user type matches, since the
        // type changes only after the app reports the purchase; the idle lets screens follow that
        // change.
        InAppBillingService.setPaid(paidId);
        Activity main = launch().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type == Provider.get(UserUseCase.class).getUser().getType();
            }
        });
        idle();
        return main;
    }
}
