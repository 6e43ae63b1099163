package com.selrorex.app.view;

/**
 * Settings of a free user; only free users get a default location, so its row shows.
 */
public final class SettingsFreeFragment extends SettingsTypeFragment {

    @Override
    protected boolean isDefaultLocationVisible() {
        return true;
    }
}
