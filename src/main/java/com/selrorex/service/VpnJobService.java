/*
 * Job service that keeps a WifiReceiver registered for connectivity change broadcasts while its
 * Wi-Fi check job runs, and removes the receiver when the job stops or the service is destroyed.
 * scheduleWifiCheck queues the job with an unmetered-network constraint, so the scheduler starts
 * it once such a network is available; cancelWifiCheck removes the job. Returning true from
 * onStartJob keeps the job running until the scheduler calls onStopJob, which in turn asks for a
 * reschedule.
 */
package com.selrorex.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.selrorex.receiver.WifiReceiver;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class VpnJobService extends JobService {

    /**
     * Shared job id for scheduling, cancelling and both callback switches; any other id is treated
     * as unknown.
     */
    private static final int ID_WIFI_CHECK = 101;

    /**
     * Non-null only while registered, so repeated job starts register just one receiver.
     */
    private BroadcastReceiver wifiReceiver;

    @Override
    public boolean onStartJob(final JobParameters params) {
        boolean needsReschedule;
        switch (params.getJobId()) {
            case ID_WIFI_CHECK:
                // True tells the scheduler that the work continues after this call, so the
                // receiver stays registered until onStopJob.
                needsReschedule = true;
                if (wifiReceiver == null) {
                    wifiReceiver = new WifiReceiver();
                    registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
                break;
            default:
                // Unknown job ids are reported as already finished.
                needsReschedule = false;
                break;
        }
        return needsReschedule;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        boolean needsReschedule;
        switch (params.getJobId()) {
            case ID_WIFI_CHECK:
                // True asks the scheduler to reschedule, so the receiver is registered again once
                // the unmetered constraint holds again.
                needsReschedule = true;
                unregisterWifiReceiver();
                break;
            default:
                needsReschedule = false;
                break;
        }
        return needsReschedule;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers destruction without onStopJob; the null check in the helper makes a second call
        // after onStopJob do nothing.
        unregisterWifiReceiver();
    }

    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            wifiReceiver = null;
        }
    }

    public static void scheduleWifiCheck(@NonNull final Context context) {
        final JobInfo.Builder builder = new JobInfo.Builder(ID_WIFI_CHECK, new ComponentName(context, VpnJobService.class));
        // The job starts when an unmetered network is available, and the scheduler stops it when
        // that network is lost.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        ((JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE)).schedule(builder.build());
    }

    public static void cancelWifiCheck(@NonNull final Context context) {
        ((JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE)).cancel(ID_WIFI_CHECK);
    }
}
