/*
 * Shows the app's settings as a preference screen that mirrors several settings use cases and
 * writes the user's edits back to them. onCreate fills the @Provide fields, and
 * onCreatePreferences inflates the settings XML, finds each preference by key and registers this
 * fragment as its change or click listener. onResume subscribes to every use case and to the VPN
 * client, and onPause unsubscribes, so the callbacks redraw widgets only while the screen is
 * resumed. A user edit flows through onPreferenceChange to a setter with manual set to true, and
 * the use case's callback then redraws the widget. VPN state changes lock or unlock the
 * connection-related options, and subclasses adjust visibility through three hook methods.
 */
package com.selrorex.app.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.AppInfo;
import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.app.preference.CustomDropDownPreference;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.Location;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;
import com.selrorex.utils.AppUtils;
import com.selrorex.view.BaseDialog;

public abstract class SettingsTypeFragment
        extends PreferenceFragmentCompat
        implements
        LanguageUseCase.Subscriber,
        OneClickConnectUseCase.Subscriber,
        ConnectOnBootUseCase.Subscriber,
        WifiAlertUseCase.Subscriber,
        DefaultLocationUseCase.Subscriber,
        VpnClientTypeUseCase.Subscriber,
        ProtocolUseCase.Subscriber,
        SplitTunnelingUseCase.Subscriber,
        VpnClientUseCase.Observer,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * These keys must match the keys in R.xml.settings: if findPreference returns null, the
     * listener calls in onCreatePreferences throw a NullPointerException.
     */
    private static final String PREF_LANGUAGE = "language";
    private static final String PREF_ONE_CLICK_CONNECT = "one_click_connect";
    private static final String PREF_CONNECT_ON_BOOT = "connect_on_boot";
    private static final String PREF_WIFI_ALERT = "wifi_alert";
    private static final String PREF_DEFAULT_LOCATION = "default_location";
    private static final String PREF_VPN_CLIENT_TYPE = "vpn_client_type";
    private static final String PREF_PROTOCOL = "protocol";
    private static final String PREF_SPLIT_TUNNELING = "split_tunneling";
    private static final String PREF_VERSION = "version";


    /**
     * These fields are targets of Provider.provide(this) in onCreate and are first used in
     * onResume, so that call must stay before any subscription.
     */
    @Provide
    protected LanguageUseCase languageUseCase;
    @Provide
    protected OneClickConnectUseCase oneClickConnectUseCase;
    @Provide
    protected ConnectOnBootUseCase connectOnBootUseCase;
    @Provide
    protected WifiAlertUseCase wifiAlertUseCase;
    @Provide
    protected DefaultLocationUseCase defaultLocationUseCase;
    @Provide
    protected VpnClientTypeUseCase vpnClientTypeUseCase;
    @Provide
    protected ProtocolUseCase protocolUseCase;
    @Provide
    protected SplitTunnelingUseCase splitTunnelingUseCase;

    /**
     * These are bound in onCreatePreferences and stay null until then; every callback below
     * assumes they are set.
     */
    protected ListPreference languagePreference;
    protected SwitchPreferenceCompat oneClickConnectPreference;
    protected SwitchPreferenceCompat connectOnBootPreference;
    protected SwitchPreferenceCompat wifiAlertPreference;
    protected Preference defaultLocationPreference;
    protected CustomDropDownPreference vpnClientTypePreference;
    protected CustomDropDownPreference protocolPreference;
    protected SwitchPreferenceCompat splitTunnelingPreference;
    protected Preference versionPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, and it must finish before onResume dereferences the
        // injected use cases.
        Provider.provide(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Each cast below must match the element type declared in the XML for that key, or a
        // ClassCastException is thrown.
        addPreferencesFromResource(R.xml.settings);

        languagePreference = (ListPreference) findPreference(PREF_LANGUAGE);
        oneClickConnectPreference = (SwitchPreferenceCompat) findPreference(PREF_ONE_CLICK_CONNECT);
        connectOnBootPreference = (SwitchPreferenceCompat) findPreference(PREF_CONNECT_ON_BOOT);
        wifiAlertPreference = (SwitchPreferenceCompat) findPreference(PREF_WIFI_ALERT);
        defaultLocationPreference = findPreference(PREF_DEFAULT_LOCATION);
        vpnClientTypePreference = (CustomDropDownPreference) findPreference(PREF_VPN_CLIENT_TYPE);
        protocolPreference = (CustomDropDownPreference) findPreference(PREF_PROTOCOL);
        splitTunnelingPreference = (SwitchPreferenceCompat) findPreference(PREF_SPLIT_TUNNELING);
        versionPreference = findPreference(PREF_VERSION);

        languagePreference.setOnPreferenceChangeListener(this);
        oneClickConnectPreference.setOnPreferenceChangeListener(this);
        connectOnBootPreference.setOnPreferenceChangeListener(this);
        wifiAlertPreference.setOnPreferenceChangeListener(this);
        // Default location and version are not values to edit, so they get click listeners instead
        // of change listeners.
        defaultLocationPreference.setOnPreferenceClickListener(this);
        vpnClientTypePreference.setOnPreferenceChangeListener(this);
        protocolPreference.setOnPreferenceChangeListener(this);
        splitTunnelingPreference.setOnPreferenceChangeListener(this);
        versionPreference.setOnPreferenceClickListener(this);

        // With the base hook this row is always hidden; only a subclass that returns true shows
        // it.
        defaultLocationPreference.setVisible(isDefaultLocationVisible());

        // This assumes the Application is an AppInfo; the title is the version format string
        // filled with the app name and version.
        versionPreference.setTitle(getString(R.string.version,
                getString(R.string.app_name),
                ((AppInfo) getActivity().getApplication()).getVersion()));
    }

    @Override
    public void onResume() {
        super.onResume();
        languageUseCase.subscribe(this);
        oneClickConnectUseCase.subscribe(this);
        connectOnBootUseCase.subscribe(this);
        wifiAlertUseCase.subscribe(this);
        defaultLocationUseCase.subscribe(this);
        vpnClientTypeUseCase.subscribe(this);
        protocolUseCase.subscribe(this);
        splitTunnelingUseCase.subscribe(this);
        // The VPN client use case is looked up through Provider.get on each call, not held in a
        // field, and the same lookup in onPause must return the same instance for unsubscribe to
        // match.
        Provider.get(VpnClientUseCase.class).subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        languageUseCase.unsubscribe(this);
        oneClickConnectUseCase.unsubscribe(this);
        connectOnBootUseCase.unsubscribe(this);
        wifiAlertUseCase.unsubscribe(this);
        defaultLocationUseCase.unsubscribe(this);
        vpnClientTypeUseCase.unsubscribe(this);
        protocolUseCase.unsubscribe(this);
        splitTunnelingUseCase.unsubscribe(this);
        Provider.get(VpnClientUseCase.class).unsubscribe(this);
    }

    @Override
    public void onLanguage(@Nullable String[] availableLanguages, @Nullable String language, boolean manual) {
        // The row only makes sense with a real choice: a null array or a single language hides it.
        // For example, {"en","de"} gives two entries whose labels are display names and whose
        // values are the codes.
        if (availableLanguages != null && availableLanguages.length > 1) {
            String[] entries = new String[availableLanguages.length];
            for (int i = 0; i < availableLanguages.length; i++) {
                entries[i] = Texts.getLanguageName(getResources(), availableLanguages[i]);
            }

            languagePreference.setEntries(entries);
            languagePreference.setEntryValues(availableLanguages);
            languagePreference.setValue(language);
            // A null or empty language shows the "not selected" text instead of a name.
            languagePreference.setSummary(TextUtils.isEmpty(language)
                    ? getString(R.string.not_selected)
                    : Texts.getLanguageName(getResources(), language));
        } else {
            languagePreference.setVisible(false);
        }
    }

    @Override
    public void onOneClickConnect(boolean on, boolean manual) {
        oneClickConnectPreference.setChecked(on);
    }

    @Override
    public void onConnectOnBoot(boolean on, boolean manual) {
        connectOnBootPreference.setChecked(on);
    }

    @Override
    public void onWifiAlert(boolean on, boolean manual) {
        wifiAlertPreference.setChecked(on);
    }

    @Override
    public void onDefaultLocation(@Nullable Location[] all, @Nullable Location selected, boolean manual) {
        defaultLocationPreference.setSummary(selected != null
                ? Texts.getLocationName(getResources(), selected.getCode())
                : getString(R.string.not_selected));
    }

    @Override
    public void onVpnClientType(@NonNull VpnClientType[] all, @NonNull VpnClientType selected, boolean manual) {
        // Labels are for display, while the values are enum names, because onPreferenceChange
        // turns the chosen value back with VpnClientType.valueOf.
        String[] vpnClientTypeEntries = new String[all.length];
        String[] vpnClientTypeEntryValues = new String[all.length];

        for (int i = 0; i < all.length; i++) {
            vpnClientTypeEntries[i] = VpnClientType.getLabel(all[i]);
            vpnClientTypeEntryValues[i] = all[i].name();
        }

        vpnClientTypePreference.setEntries(vpnClientTypeEntries);
        vpnClientTypePreference.setEntryValues(vpnClientTypeEntryValues);
        vpnClientTypePreference.setValue(selected.name());
        vpnClientTypePreference.setSummary(VpnClientType.getLabel(selected));

        // Protocol is offered only for OPEN_VPN and split tunneling only for IPSEC, and each also
        // needs its hook to allow it; with IPSEC selected, the protocol row is hidden even if the
        // hook returns true.
        protocolPreference.setVisible(isProtocolVisible() && VpnClientType.OPEN_VPN.equals(selected));
        splitTunnelingPreference.setVisible(isSplitTunnelingVisible() && VpnClientType.IPSEC.equals(selected));
    }

    @Override
    public void onProtocol(@NonNull Protocol[] all, @NonNull Protocol selected, boolean manual) {
        // Enum names serve as both labels and values, so Protocol.valueOf in onPreferenceChange
        // can always parse the chosen value.
        String[] entries = new String[all.length];

        for (int i = 0; i < all.length; i++) {
            entries[i] = all[i].name();
        }

        protocolPreference.setEntries(entries);
        protocolPreference.setEntryValues(entries);
        protocolPreference.setValue(selected.name());
        protocolPreference.setSummary(selected.name());
    }

    @Override
    public void onSplitTunneling(boolean on, boolean manual) {
        splitTunnelingPreference.setChecked(on);
    }

    @Override
    public void onVpnClientStateChanged(@NonNull VpnState state) {
        if (state instanceof VpnState.Connected) {
            onVpnConnected(((VpnState.Connected) state));
        } else if (state instanceof VpnState.Disconnected) {
            onVpnDisconnected(((VpnState.Disconnected) state));
        } else if (state instanceof VpnState.Connecting) {
            onVpnConnecting(((VpnState.Connecting) state));
        } else if (state instanceof VpnState.Error) {
            if (!(state instanceof NotInitializedError)) {
                onVpnError(((VpnState.Error) state));
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean handled = false;

        String pref = preference.getKey();

        // A preference with no key is left unhandled, and the method returns false.
        if (!TextUtils.isEmpty(pref)) {
            switch (pref) {
                case PREF_LANGUAGE:
                    handled = true;
                    languageUseCase.setLanguage((String) newValue, true);
                    break;
                case PREF_ONE_CLICK_CONNECT:
                    handled = true;
                    oneClickConnectUseCase.setOneClickConnect((Boolean) newValue, true);
                    break;
                case PREF_CONNECT_ON_BOOT:
                    handled = true;
                    connectOnBootUseCase.setConnectOnBoot((Boolean) newValue, true);
                    break;
                case PREF_WIFI_ALERT:
                    handled = true;
                    wifiAlertUseCase.setWifiAlert((Boolean) newValue, true);
                    break;
                case PREF_VPN_CLIENT_TYPE:
                    handled = true;
                    // The value is the enum name written in onVpnClientType; a string that is not
                    // a constant name throws IllegalArgumentException.
                    vpnClientTypeUseCase.setVpnClientType(VpnClientType.valueOf((String) newValue), true);
                    break;
                case PREF_PROTOCOL:
                    handled = true;
                    protocolUseCase.setProtocol(Protocol.valueOf((String) newValue), true);
                    break;
                case PREF_SPLIT_TUNNELING:
                    handled = true;
                    splitTunnelingUseCase.setSplitTunneling((Boolean) newValue, true);
                    break;
            }
        }

        return handled;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;
        String pref = preference.getKey();

        if (!TextUtils.isEmpty(pref)) {
            switch (pref) {
                case PREF_DEFAULT_LOCATION:
                    handled = true;
                    // The dialog is shown under the same tag string that the support preference
                    // library uses for its own preference dialogs.
                    BaseDialog.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG",
                            SettingsDefaultLocationDialog.class);
                    break;
                case PREF_VERSION:
                    handled = true;
                    // A click on the version row puts a plain-text summary of OS, device, app
                    // name, version and device id on the clipboard, then confirms it with a short
                    // toast.
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    AppInfo appInfo = (AppInfo) getActivity().getApplication();
                    clipboard.setPrimaryClip(ClipData.newPlainText("app info", AppUtils.getAppInfo(appInfo.getOS(),
                            appInfo.getDevice(),
                            appInfo.getAppName(),
                            appInfo.getVersion(),
                            appInfo.getAppDeviceId())));
                    Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        return handled;
    }

    /**
     * These are subclass hooks: by default the default-location row is hidden while protocol and
     * split tunneling may be shown.
     */
    protected boolean isDefaultLocationVisible() {
        return false;
    }

    protected boolean isProtocolVisible() {
        return true;
    }

    protected boolean isSplitTunnelingVisible() {
        return true;
    }

    /**
     * While connected or connecting, the client type, protocol and split tunneling options are
     * locked so they cannot change mid-session.
     */
    protected void onVpnConnected(@NonNull VpnState.Connected state) {
        vpnClientTypePreference.setEnabled(false);
        protocolPreference.setEnabled(false);
        splitTunnelingPreference.setEnabled(false);
    }

    protected void onVpnDisconnected(@NonNull VpnState.Disconnected state) {
        vpnClientTypePreference.setEnabled(true);
        protocolPreference.setEnabled(true);
        splitTunnelingPreference.setEnabled(true);
    }

    protected void onVpnConnecting(@NonNull VpnState.Connecting state) {
        vpnClientTypePreference.setEnabled(false);
        protocolPreference.setEnabled(false);
        splitTunnelingPreference.setEnabled(false);
    }

    /**
     * An error unlocks the options just as a disconnect does, so the user can change settings
     * before retrying.
     */
    protected void onVpnError(@NonNull VpnState.Error state) {
        vpnClientTypePreference.setEnabled(true);
        protocolPreference.setEnabled(true);
        splitTunnelingPreference.setEnabled(true);
    }
}
