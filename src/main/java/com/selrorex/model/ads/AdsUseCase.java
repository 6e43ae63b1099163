/*
 * Manages two independent banner ad slots, a regular banner and a disconnect banner. Each setter
 * picks one provider from the ad's provider list. It builds and loads a new view through the
 * factory only when no provider is held yet or the pick has changed. The replaced view is
 * destroyed at once if it is not in a layout, and otherwise once it leaves its window. Each new
 * view gets a listener that forwards opened, clicked and closed events to all registered
 * observers.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdsUseCase implements IAdsUseCase {

    /**
     * A LinkedHashSet notifies observers in registration order and ignores a second register of an
     * equal observer.
     */
    private final Set<Observer> observers = new LinkedHashSet<>();

    private final AdsFactory factory;

    /**
     * This is null when no banner ad is set or no provider could be chosen. A null here makes the
     * next setBannerAd call rebuild the view.
     */
    @Nullable
    private AdProvider bannerAdProvider;
    @Nullable
    private IBannerAdView bannerAdView;

    @Nullable
    private AdProvider disconnectBannerAdProvider;
    @Nullable
    private IBannerAdView disconnectBannerAdView;

    public AdsUseCase(@NonNull AdsFactory factory) {
        this.factory = factory;
    }

    @Override
    public void register(@NonNull Observer observer) {
        observers.add(observer);
    }

    @Override
    public void unregister(@NonNull Observer observer) {
        observers.remove(observer);
    }

    @NonNull
    @Override
    public AdsFactory getFactory() {
        return factory;
    }

    @Override
    public void setBannerAd(@Nullable BannerAd bannerAd) {
        // A null ad yields no provider, so the view below is cleared.
        AdProvider adProvider = bannerAd != null ? AdProvider.chooseAdProvider(bannerAd.getProviders()) : null;
        // If P is held and the new ad picks P again, the already loaded view is kept. If a null ad
        // arrives after P, the old view is retired and the stored view becomes null.
        if (bannerAdProvider == null || !bannerAdProvider.equals(adProvider)) {
            this.bannerAdProvider = adProvider;
            bannerAdView = updateBannerAdView(bannerAdView, adProvider != null ? factory.createBanner(adProvider) : null);
        }
    }

    @Override
    public void setDisconnectBannerAd(@Nullable BannerAd disconnectBannerAd) {
        AdProvider adProvider = disconnectBannerAd != null ? AdProvider.chooseAdProvider(disconnectBannerAd.getProviders()) : null;
        if (disconnectBannerAdProvider == null || !disconnectBannerAdProvider.equals(adProvider)) {
            this.disconnectBannerAdProvider = adProvider;
            disconnectBannerAdView = updateBannerAdView(disconnectBannerAdView, adProvider != null ? factory.createDisconnectBanner(adProvider) : null);
        }
    }

    @Nullable
    @Override
    public IBannerAdView getBannerAdView() {
        return bannerAdView;
    }

    @Nullable
    @Override
    public IBannerAdView getDisconnectBannerAdView() {
        return disconnectBannerAdView;
    }

    @Nullable
    private IBannerAdView updateBannerAdView(@Nullable IBannerAdView oldBannerAdView, @Nullable IBannerAdView newBannerAdView) {
        if (oldBannerAdView != null) {
            // A banner with no parent is destroyed at once. A banner still in a layout is
            // destroyed only after it is detached from its window.
            if (oldBannerAdView.banner().getParent() == null) {
                oldBannerAdView.destroy();
            } else {
                oldBannerAdView.banner().addOnAttachStateChangeListener(new DestroyBannerListener(oldBannerAdView));
            }
        }
        if (newBannerAdView != null) {
            // The listener is set before load, so events raised while loading reach the observers.
            newBannerAdView.setListener(new BannerListener());
            newBannerAdView.load();
        }
        return newBannerAdView;
    }

    private static final class DestroyBannerListener implements View.OnAttachStateChangeListener {
        private final IBannerAdView bannerAdView;

        private DestroyBannerListener(@NonNull IBannerAdView bannerAdView) {
            this.bannerAdView = bannerAdView;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // The listener removes itself first, so it runs for a single detach only.
            bannerAdView.banner().removeOnAttachStateChangeListener(this);
            bannerAdView.destroy();
        }
    }

    private class BannerListener extends AdListener<IBannerAdView> implements IBannerAdView.Listener {
    }

    /**
     * This class is inner rather than static so it can read the observers set. Loaded and error
     * events are not forwarded.
     */
    private class AdListener<T extends IAdView> implements IAdView.Listener<T> {

        @Override
        public void onLoaded(@NonNull T adView) {

        }

        @Override
        public void onError(@NonNull T adView) {

        }

        @Override
        public void onOpened(@NonNull T adView) {
            for (Observer observer : observers) {
                observer.onAdOpened(adView);
            }
        }

        @Override
        public void onClicked(@NonNull T adView) {
            for (Observer observer : observers) {
                observer.onAdClicked(adView);
            }
        }

        @Override
        public void onClosed(@NonNull T adView) {
            for (Observer observer : observers) {
                observer.onAdClosed(adView);
            }
        }
    }
}
