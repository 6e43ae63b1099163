/*
 * Reads the "referrer" string extra from any broadcast delivered here. It passes the extra on only
 * when the extra is non-empty and the application object is an ApplicationDelegate.
 */
package com.selrorex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrorex.ApplicationDelegate;

/**
 * Hands the store's install referrer to the application; a broadcast without one is dropped.
 */
public final class ReferrerReceiver extends BroadcastReceiver {
    /**
     * The intent action is never checked, so any broadcast carrying this extra is forwarded.
     */
    private static final String EXTRA_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String referrer = intent.getStringExtra(EXTRA_REFERRER);
        // TextUtils.isEmpty covers both null and "". The instanceof test also guards the cast, so
        // under another Application class nothing happens.
        if (!TextUtils.isEmpty(referrer) && context.getApplicationContext() instanceof ApplicationDelegate) {
            ((ApplicationDelegate) context.getApplicationContext()).onReferrer(referrer);
        }
    }
}
