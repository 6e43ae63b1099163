// Stand-in for Google Mobile Ads' AdView (play-services-ads): a grey "Ad" placeholder of the ad's size that loads at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

public final class AdView extends TextView {

    private AdListener listener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        setMinWidth(adSize.width > 0 ? (int) (adSize.width * dm.density) : dm.widthPixels);
        setMinHeight((int) (adSize.getHeight() * dm.density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds and makes no request: onAdLoaded is posted to the main looper, while the
     * real AdView fetches an ad and may call onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
