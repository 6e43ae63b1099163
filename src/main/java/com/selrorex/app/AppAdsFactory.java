/*
 * Builds banner ad views backed by the Google Mobile Ads SDK for providers of the AD_MOB type,
 * returning null for any other provider or an empty unit id. Each banner wraps an AdView and turns
 * its load, failure and click callbacks into IBannerAdView listener calls. It does the same for
 * attach and detach of the view, pausing the ad while it is off screen.
 */
package com.selrorex.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.selrorex.model.ads.Ad;
import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.AdsFactory;
import com.selrorex.model.ads.IAdView;
import com.selrorex.model.ads.IBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AppAdsFactory implements AdsFactory {

    private final Context context;

    public AppAdsFactory(@NonNull Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public IBannerAdView createBanner(@NonNull AdProvider provider) {
        // The regular banner's size depends on screen height, while the disconnect banner is
        // always a medium rectangle.
        return !TextUtils.isEmpty(provider.getUnitId()) && AdNetwork.Type.AD_MOB == provider.getType()
                ? new AdMobBannerView(context, provider.getUnitId(), getAdMobBannerSize()) : null;
    }

    @Nullable
    @Override
    public IBannerAdView createDisconnectBanner(@NonNull AdProvider provider) {
        return !TextUtils.isEmpty(provider.getUnitId()) && AdNetwork.Type.AD_MOB == provider.getType()
                ? new AdMobBannerView(context, provider.getUnitId(), AdSize.MEDIUM_RECTANGLE) : null;
    }

    /**
     * Chooses SMART_BANNER when a medium rectangle would take more than 40% of the screen height.
     * Example: at density 2 the rectangle is 500 px tall, so a 1280 px screen gives about 0.39 and
     * keeps the rectangle, while a 1080 px screen gives about 0.46 and switches to the smart
     * banner.
     */
    @NonNull
    private AdSize getAdMobBannerSize() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        float mediumHeight = AdSize.MEDIUM_RECTANGLE.getHeight() * dm.density;
        float factor = mediumHeight / dm.heightPixels;
        return factor > 0.4f ? AdSize.SMART_BANNER : AdSize.MEDIUM_RECTANGLE;
    }

    /**
     * Shared base that holds the wrapped SDK object and reports the AD_MOB network type.
     */
    private abstract class AdMobView<T> implements IAdView {

        final T ad;

        AdMobView(@NonNull T ad) {
            this.ad = ad;
        }

        @NonNull
        @Override
        public final AdNetwork.Type getNetworkType() {
            return AdNetwork.Type.AD_MOB;
        }
    }

    private final class AdMobBannerView extends AdMobView<AdView> implements IBannerAdView {

        /**
         * Set only by a successful load and cleared by load() or a failure, so open and close
         * events are reported only for a filled banner.
         */
        private boolean loaded;
        @Nullable
        private IBannerAdView.Listener listener;

        private AdMobBannerView(@NonNull Context context, @NonNull String id, @NonNull AdSize size) {
            super(new AdView(context));
            ad.setAdUnitId(id);
            ad.setAdSize(size);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loaded = true;
                    // A banner loaded while not in a view hierarchy is paused right away; onOpened
                    // fires here only if it is already attached, otherwise on attach.
                    if (ad.getParent() == null) {
                        ad.pause();
                    }
                    if (listener != null) {
                        listener.onLoaded(AdMobBannerView.this);
                        if (ad.getParent() != null) {
                            listener.onOpened(AdMobBannerView.this);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loaded = false;
                    if (listener != null) {
                        listener.onError(AdMobBannerView.this);
                    }
                }

                // Leaving the app after a tap is reported as a click.
                @Override
                public void onAdLeftApplication() {
                    if (listener != null) {
                        listener.onClicked(AdMobBannerView.this);
                    }
                }
            });
            // Attach and detach resume and pause the AdView and report open and close, tying ad
            // activity to visibility.
            ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    ad.resume();
                    if (listener != null && loaded) {
                        listener.onOpened(AdMobBannerView.this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    ad.pause();
                    if (listener != null && loaded) {
                        listener.onClosed(AdMobBannerView.this);
                    }
                }
            });
        }

        @NonNull
        @Override
        public Ad.Type getType() {
            return Ad.Type.BANNER;
        }

        @Override
        public void setListener(@Nullable IBannerAdView.Listener listener) {
            this.listener = listener;
        }

        @Override
        public void load() {
            loaded = false;
            ad.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public boolean isLoading() {
            return ad.isLoading();
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void destroy() {
            ad.destroy();
        }

        @NonNull
        @Override
        public View banner() {
            return ad;
        }
    }
}
