/*
 * A launch screen that records when the app was last shown and then forwards to MainActivity. If
 * the VPN is already connecting or connected, it forwards at once from onCreate. Otherwise it runs
 * the "launch" pre-action through InjectionModel in onResume and forwards when that finishes
 * unless the result is CANCEL. The start flag is true while a forward is pending or the action is
 * running; start() uses it up so it forwards only once.
 */
package com.selrorex.app.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.android.lib_vpn.VpnState;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.view.SplashView;

import java.util.concurrent.TimeUnit;

public final class SplashActivity extends AppCompatActivity implements SplashView {

    private static final String ACTION_LAUNCH = "launch";

    /**
     * This also tells onStop whether the pre-action has begun: while it is false, leaving the
     * screen cancels the action.
     */
    private boolean start;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long currentTime = System.currentTimeMillis();
        // The time is stored in whole seconds; for example, 90,500 ms becomes 90.
        Provider.get(IApplicationUseCase.class).setApplicationLastShowSeconds(TimeUnit.MILLISECONDS.toSeconds(currentTime));

        VpnState vpnState = Provider.get(VpnClientUseCase.class).getState();

        if (VpnState.isConnecting(vpnState) || VpnState.isConnected(vpnState)) {
            start = true;
            start((String) null);
        } else {
            start = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!start) {
            Provider.get(InjectionModel.class).onPreAction(ACTION_LAUNCH, new Injection.Callback() {
                @Override
                public void onStart(@NonNull String action) {
                    super.onStart(action);
                    // Once the action starts, start is set, so a later onStop no longer cancels
                    // it.
                    start = true;
                }

                @Override
                public void onFinish(@NonNull String action, @NonNull Injection.Result result) {
                    // A CANCEL result clears the flag, so the start call below does nothing and
                    // the splash stays open.
                    start = Injection.Result.CANCEL != result;
                    start(Intent.CATEGORY_LAUNCHER);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!start) {
            Provider.get(InjectionModel.class).cancel(ACTION_LAUNCH);
        }
    }

    private void start(@Nullable String category) {
        if (start) {
            // The flag is cleared first, so a second call cannot launch MainActivity twice.
            start = false;
            Application application = getApplication();
            Intent intent = new Intent(application, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            if (category != null) {
                intent.addCategory(category);
            }
            // The intent starts from the Application context, which needs FLAG_ACTIVITY_NEW_TASK;
            // CLEAR_TOP reuses an existing MainActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            application.startActivity(intent);
        }
    }

    /**
     * Another activity calls this to show the splash again, and that activity then finishes
     * itself.
     */
    public static void start(@NonNull Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
