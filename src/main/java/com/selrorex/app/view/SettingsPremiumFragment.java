package com.selrorex.app.view;

/**
 * Settings of a premium user.
 */
public final class SettingsPremiumFragment extends SettingsTypeFragment {
}
