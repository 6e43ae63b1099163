/*
 * Shows a screen that ignores Back and closes itself after a duration passed in its launch intent.
 */
package com.selrorex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class CoverActivity extends Activity {

    private static final String EXTRA_COVER_DURATION_MILLIS = "com.selrorex.COVER_DURATION_MILLIS";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // The Handler is created in onCreate, so it posts to the main thread; a missing extra
            // defaults to 0 and finishes on the next loop pass.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, intent.getLongExtra(EXTRA_COVER_DURATION_MILLIS, 0));
        } else {
            finish();
        }
    }

    /**
     * Left empty, so Back does not close the screen before its timer runs out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Durations of zero or less start nothing, so callers need no guard of their own.
     */
    public static void start(@NonNull Context context, long coverDurationMillis) {
        if (coverDurationMillis > 0) {
            final Intent intent = new Intent(context, CoverActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(EXTRA_COVER_DURATION_MILLIS, coverDurationMillis);
            context.startActivity(intent);
        }
    }
}
