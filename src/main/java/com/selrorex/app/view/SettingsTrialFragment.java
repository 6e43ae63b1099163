package com.selrorex.app.view;

/**
 * Settings of a trial user.
 */
public final class SettingsTrialFragment extends SettingsTypeFragment {
}
