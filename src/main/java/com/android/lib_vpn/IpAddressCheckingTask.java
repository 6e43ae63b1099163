/*
 * Checks that traffic gets through after the VPN reports Connected by fetching a URL until a
 * response arrives or the attempts run out. The worker thread sleeps while an asynchronous OkHttp
 * call is in flight, and the callback wakes it by interrupting it. The shared checked flag and the
 * thread's interrupt status together tell success, failure, cancel and timeout apart. The outcome
 * goes back to VpnClient: onIpAddressConnected on success, and switchIpAddress to try the next
 * server otherwise.
 */
package com.android.lib_vpn;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class IpAddressCheckingTask extends AsyncTask<Void, Void, Boolean> {

    private final VpnClient client;
    private final String address;
    private final String url;
    private final long delayMillis;
    private final long connectTimeoutMillis;
    private final long repeatIntervalMillis;
    private final int repeatMaxCount;

    private Call call;
    /**
     * Saved so that the OkHttp callback and onCancelled can interrupt the sleeping worker thread.
     */
    private Thread currentThread;
    private boolean checked;

    public IpAddressCheckingTask(@NonNull VpnClient client, @NonNull String address, @NonNull String url, long delayMillis, long connectTimeoutMillis, long repeatIntervalMillis, int repeatMaxCount) {
        this.client = client;
        this.address = address;
        this.url = url;
        this.delayMillis = delayMillis;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.repeatIntervalMillis = repeatIntervalMillis;
        this.repeatMaxCount = repeatMaxCount;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        client.onStateChanged(new VpnState.Connecting(VpnClient.STATUS_IP_ADDRESS_CHECKING));
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        currentThread = Thread.currentThread();
        checked = false;

        // This local client is the OkHttp client and hides the VpnClient field inside this method.
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().url(url).build();

        int i = 0;
        // Runs repeatMaxCount + 1 attempts: with repeatMaxCount 2, i takes 0, 1 and 2, and the
        // loop stops when ++i gives 3.
        do {

            try {
                if (i > 0) {
                    Thread.sleep(repeatIntervalMillis);
                } else {
                    // Only the first attempt waits delayMillis; each later attempt waits
                    // repeatIntervalMillis after the previous one timed out.
                    Thread.sleep(delayMillis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A cancel during the sleep above interrupts it; the exception is swallowed and this
            // check ends the task.
            if (isCancelled()) {
                return false;
            }

            call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any response, successful or not, interrupts the waiting thread, so a non-2xx
                    // reply ends the whole task with false and no further attempts.
                    checked = response.isSuccessful();
                    response.close();
                    currentThread.interrupt();
                }
            });

            //  Wait for the response; a successful one interrupts this sleep
            try {
                Thread.sleep(connectTimeoutMillis);
            } catch (InterruptedException e) {
                // Kept set, so a response or a cancel is told apart from a timeout below.
                currentThread.interrupt();
            }

            if (checked) {
                return true;
            } else if (currentThread.isInterrupted()) {
                return false;
            } else {
                // Timeout with no response: the pending call is cancelled and the loop tries
                // again.
                call.cancel();
            }
            
        } while (++i <= repeatMaxCount);
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // AsyncTask skips this after cancel and runs onCancelled instead, so a superseded check
        // reports nothing.
        if (result) {
            client.onIpAddressConnected(address);
        } else {
            client.switchIpAddress();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (call != null) {
            call.cancel();
            call = null;
        }
        if (currentThread != null) {
            currentThread.interrupt();
        }
    }
}
