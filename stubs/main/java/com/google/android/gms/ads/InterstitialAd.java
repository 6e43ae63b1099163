// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads): loads at once; show() reports opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Starts no ad screen: onAdOpened and onAdClosed are posted back to back, while the real
     * InterstitialAd closes only when the user dismisses its full-screen ad.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdOpened();
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }
            });
        }
    }
}
