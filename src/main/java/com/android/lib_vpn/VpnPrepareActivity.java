/*
 * Obtains the user's VPN permission for a VpnClient and reports the outcome through a one-shot
 * broadcast. prepare registers a PrepareReceiver for both result actions and starts this activity.
 * The activity asks VpnService for consent, records the outcome in resultAction, finishes, and
 * broadcasts that action from onDestroy. The receiver checks the permission again before calling
 * onVpnPrepared; otherwise it calls onVpnInterrupted, and in both cases it then unregisters
 * itself.
 */
package com.android.lib_vpn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.support.annotation.NonNull;

public final class VpnPrepareActivity extends Activity {

    private static final int REQUEST_CODE_VPN_PREPARE = 0x1;

    /**
     * Defaults to interrupted, so an activity destroyed before any result still reports a failure.
     */
    private String resultAction = PrepareReceiver.ACTION_VPN_INTERRUPTED;

    @Override
    protected void onPostResume() {
        super.onPostResume();

        try {
            // A null intent means permission is already granted; otherwise the intent opens the
            // system consent dialog.
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                try {
                    startActivityForResult(intent, REQUEST_CODE_VPN_PREPARE);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    onVpnPrepareResult(Activity.RESULT_CANCELED);
                }
            } else {
                onVpnPrepareResult(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            // Any exception from VpnService.prepare counts as a refusal.
            onVpnPrepareResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The broadcast is sent only from here, so it goes out once the activity is destroyed,
        // whatever ended it.
        sendBroadcast(new Intent(resultAction));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_VPN_PREPARE == requestCode) {
            onVpnPrepareResult(resultCode);
        }
    }

    private void onVpnPrepareResult(int resultCode) {
        resultAction = Activity.RESULT_OK == resultCode ? PrepareReceiver.ACTION_VPN_PREPARED : PrepareReceiver.ACTION_VPN_INTERRUPTED;
        finish();
    }

    public static void prepare(@NonNull Context context, @NonNull OnVpnPrepareCallback callback) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(PrepareReceiver.ACTION_VPN_PREPARED);
        filter.addAction(PrepareReceiver.ACTION_VPN_INTERRUPTED);
        context.registerReceiver(new PrepareReceiver(callback), filter);

        Intent intent = new Intent(context, VpnPrepareActivity.class);
        // Needed because the context may not be an activity, and starting an activity from outside
        // one requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final class PrepareReceiver extends BroadcastReceiver {

        public static final String ACTION_VPN_PREPARED = "com.android.lib_vpn.ACTION_VPN_PREPARED";
        public static final String ACTION_VPN_INTERRUPTED = "com.android.lib_vpn.ACTION_VPN_INTERRUPTED";

        private final OnVpnPrepareCallback callback;

        public PrepareReceiver(@NonNull OnVpnPrepareCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The permission is checked again, because a PREPARED broadcast alone does not prove
            // it was granted.
            if (ACTION_VPN_PREPARED.equals(action) && isVpnPrepared(context)) {
                callback.onVpnPrepared();
            } else if (ACTION_VPN_PREPARED.equals(action) || ACTION_VPN_INTERRUPTED.equals(action)) {
                callback.onVpnInterrupted();
            }
            // Each receiver handles a single broadcast and then unregisters itself.
            context.unregisterReceiver(this);
        }

        private static boolean isVpnPrepared(Context context) {
            try {
                return VpnService.prepare(context) == null;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
