/*
 * Watches every activity's pause and resume to detect when the user returns after at least 15
 * seconds away. On such a return, while the VPN is disconnected, it reloads config and user data
 * and may send the user back to the splash view; otherwise it runs the "return_focus" injection
 * action. The pause time is the only shared state, written by onActivityPaused and read by
 * onActivityResumed.
 */
package com.selrorex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.lib_vpn.VpnState;
import com.selrorex.arch.ViewRouter;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.SplashView;

import java.util.concurrent.TimeUnit;

final class FocusModule implements Application.ActivityLifecycleCallbacks {

    private static final long UNACTIVE_TIMEOUT_MILLIS = 15 * 1000;

    private final IApplicationUseCase applicationUseCase;
    private final ConfigUseCase configUseCase;
    private final UserUseCase userUseCase;
    private final VpnClientUseCase clientUseCase;
    private final InjectionModel injectionModel;

    /**
     * Zero until the first pause, so the first resume after launch never counts as a return.
     */
    private long pausedTimeMillis;

    FocusModule(Application application,
                IApplicationUseCase applicationUseCase,
                ConfigUseCase configUseCase,
                UserUseCase userUseCase,
                VpnClientUseCase clientUseCase,
                InjectionModel injectionModel) {
        this.applicationUseCase = applicationUseCase;
        this.configUseCase = configUseCase;
        this.userUseCase = userUseCase;
        this.clientUseCase = clientUseCase;
        this.injectionModel = injectionModel;
        // Registering here means building the module is enough to start receiving callbacks for
        // all activities.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (activity instanceof SplashView) {
            return;
        }
        final long nowMillis = System.currentTimeMillis();
        // Every pause overwrites the time, so moving between activities counts too; e.g. paused at
        // 100000 ms and resumed at 130000 ms gives 30000 ms, past the 15000 ms threshold.
        if (pausedTimeMillis > 0 && (nowMillis - pausedTimeMillis >= UNACTIVE_TIMEOUT_MILLIS)) {
            if (VpnState.isDisconnected(clientUseCase.getState())) {
                if (configUseCase.loadConfig(false)) {
                    userUseCase.user();
                }
                // Compares seconds away with the configured unused interval, read after the reload
                // above; when reached, a ViewRouter activity shows the splash, and any activity
                // returns here without the injection.
                if (TimeUnit.MILLISECONDS.toSeconds(nowMillis - pausedTimeMillis) >= configUseCase.getConfig().getLaunchConfig().getUnusedIntervalSeconds()) {
                    if (activity instanceof ViewRouter) {
                        ((ViewRouter) activity).onShowView(SplashView.class);
                    }
                    return;
                }
            }
            // Reached when the VPN is not disconnected or the absence is below the unused
            // interval; the post-action runs once the pre-action callback finishes.
            injectionModel.onPreAction("return_focus", new BlockInjection.Callback() {
                @Override
                public void onFinish(@NonNull String action, @NonNull Injection.Result result) {
                    super.onFinish(action, result);
                    injectionModel.onPostAction(action);
                }
            });
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onActivityPaused(Activity activity) {
        pausedTimeMillis = System.currentTimeMillis();
        applicationUseCase.setApplicationLastShowSeconds(TimeUnit.MILLISECONDS.toSeconds(pausedTimeMillis));
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
