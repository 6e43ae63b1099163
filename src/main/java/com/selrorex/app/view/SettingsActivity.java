/*
 * Hosts the settings screen, picks the settings fragment for the user's type and recolors the
 * screen from the VPN connection state. While resumed, it subscribes to the VPN client and user
 * use cases and reports its screen name to analytics; onPause undoes all three. onUser swaps in
 * the premium, trial or free fragment under one shared tag. onVpnClientStateChanged applies on or
 * off styling, then detaches and reattaches that tagged fragment so its views are rebuilt under
 * the new theme.
 */
package com.selrorex.app.view;

import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.SettingsView;

public final class SettingsActivity extends BaseActivity implements SettingsView, VpnClientUseCase.Observer, UserUseCase.Subscriber {

    private static final String SCREEN_NAME = "SettingsView";
    /**
     * One tag for all three fragment kinds, so reattachFragment finds whichever one onUser put in
     * place.
     */
    private static final String TAG_FRAGMENT_SETTINGS = "fragment-settings";

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_settings);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // Enables the Up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after the activity's fragments have resumed, so fragment transactions
        // triggered by these callbacks do not hit saved state.
        Provider.get(VpnClientUseCase.class).subscribe(this);
        Provider.get(UserUseCase.class).subscribe(this);

        Provider.get(IAnalyticsUseCase.class).screen(SCREEN_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Provider.get(VpnClientUseCase.class).unsubscribe(this);
        Provider.get(UserUseCase.class).unsubscribe(this);

        // Mirrors the screen call in onPostResume when the screen is left.
        Provider.get(IAnalyticsUseCase.class).screen(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The Up arrow behaves the same as the back button.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onVpnClientStateChanged(@NonNull VpnState state) {
        // Connected uses the On styling. Disconnected and every Error except NotInitializedError
        // use the Off styling, and any other state changes nothing.
        if (state instanceof VpnState.Connected) {
            // setTheme affects only views inflated afterwards, which is why each branch ends by
            // reattaching the fragment.
            setTheme(R.style.Theme_FreeVpn_Settings_On);
            setStatusBarColor(R.color.settings_status_bar_on);
            setNavigationBarColor(R.color.settings_toolbar_on);
            toolbar.setBackgroundResource(R.drawable.settings_toolbar);
            getWindow().setBackgroundDrawableResource(R.color.settings_window_on);
            reattachFragment(TAG_FRAGMENT_SETTINGS);
        } else if (state instanceof VpnState.Disconnected) {
            setTheme(R.style.Theme_FreeVpn_Settings_Off);
            setStatusBarColor(R.color.settings_status_bar_off);
            setNavigationBarColor(R.color.settings_toolbar_off);
            toolbar.setBackgroundResource(R.drawable.settings_toolbar);
            getWindow().setBackgroundDrawableResource(R.color.settings_window_off);
            reattachFragment(TAG_FRAGMENT_SETTINGS);
        } else if (state instanceof VpnState.Error) {
            // A NotInitializedError leaves the current styling as it is.
            if (!(state instanceof NotInitializedError)) {
                setTheme(R.style.Theme_FreeVpn_Settings_Off);
                setStatusBarColor(R.color.settings_status_bar_off);
                setNavigationBarColor(R.color.settings_toolbar_off);
                toolbar.setBackgroundResource(R.drawable.settings_toolbar);
                getWindow().setBackgroundDrawableResource(R.color.settings_window_off);
                reattachFragment(TAG_FRAGMENT_SETTINGS);
            }
        }
    }

    @Override
    public void onUser(@NonNull User user) {
        // Premium is checked before trial, and every other type falls back to the free fragment.
        if (UserType.isPremium(user.getType())) {
            replaceFragment(R.id.content, TAG_FRAGMENT_SETTINGS, SettingsPremiumFragment.class);
        } else if (UserType.isTrial(user.getType())) {
            replaceFragment(R.id.content, TAG_FRAGMENT_SETTINGS, SettingsTrialFragment.class);
        } else {
            replaceFragment(R.id.content, TAG_FRAGMENT_SETTINGS, SettingsFreeFragment.class);
        }
    }

    /**
     * Sets the recents-screen task description with the app name, launcher icon and the given
     * color; on versions below Lollipop, where TaskDescription is unavailable, it does nothing.
     */
    private void setNavigationBarColor(@ColorRes final int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name),
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),
                    ContextCompat.getColor(this, color)));
        }
    }

    /**
     * Detaching and reattaching destroys and recreates the fragment's view, so it re-inflates
     * under the theme set just before.
     */
    private void reattachFragment(@NonNull String tag) {
        final FragmentManager manager = getSupportFragmentManager();

        final Fragment fragment = manager.findFragmentByTag(tag);
        // Does nothing until onUser has added a fragment under this tag.
        if (fragment != null && fragment.isAdded()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the runnable because state may be saved between posting and
                    // running, and committing after that throws an IllegalStateException.
                    if (!manager.isStateSaved()) {
                        manager.beginTransaction().detach(fragment).attach(fragment).commit();
                    }
                }
            });
        }
    }
}
