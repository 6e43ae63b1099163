/*
 * Acts as a trampoline that empties the app's task: start() sets a static request and launches
 * this activity into a cleared task. The activity stays until its second resume and then finishes.
 * Any other launch, with no pending request, forwards straight to the application's main activity
 * and closes itself.
 */
package com.selrorex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.selrorex.arch.Provider;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;

public final class ClearTopActivity extends AppCompatActivity {

    /**
     * Static so that start() can set it before an instance exists; it is reset only on the
     * finishing resume.
     */
    private static boolean clearTop = false;

    private boolean started;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Config config = Provider.get(ConfigUseCase.class).getConfig();
        String clearTopWindowColor = config.getAdsConfig().getClearTopWindowColor();
        // An empty color skips styling; an unparsable one makes Color.parseColor throw, which is
        // caught so the window keeps its default background.
        if (!TextUtils.isEmpty(clearTopWindowColor)) {
            try {
                getWindow().getDecorView().setBackgroundColor(Color.parseColor(clearTopWindowColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clearTop) {
            // The first resume after start() only marks this instance; the next one, after the
            // user comes back, consumes the request and finishes.
            if (started) {
                clearTop = false;
                finish();
            } else {
                started = true;
            }
        } else {
            final Intent intent = new Intent(this, ((BaseVpnApplication) getApplication()).getMainActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    public static void start(@NonNull Context context) {
        clearTop = true;
        final Intent intent = new Intent(context, ClearTopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
