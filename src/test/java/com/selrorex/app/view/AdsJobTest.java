/*
 * Checks where ads appear: the banner on the free main screen, the banner inside the disconnect
 * dialog, and an interstitial shown with the CLEAR_TOP behaviour. The interstitial test builds an
 * AdMob provider by hand, gets its view from InterstitialModel and checks the two activities that
 * start, ClearTopActivity and then CoverActivity.
 */
package com.selrorex.app.view;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.selrorex.ClearTopActivity;
import com.selrorex.CoverActivity;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.ads.AdNetwork;
import com.selrorex.model.ads.AdProvider;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.interstitial.InterstitialModel;
import com.selrorex.model.ads.interstitial.InterstitialView;
import com.selrorex.model.ads.interstitial.ShowBehavior;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AdsJobTest extends DeviceHost {

    @Test
    public void freeScreenShowsTheBanner() {
        AppCompatActivity main = DeviceHost.<AppCompatActivity>launch().get();
        // The ad is the first child of the banner container.
        assertTrue(((ViewGroup) main.findViewById(R.id.banner_content)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void disconnectDialogShowsTheDisconnectBanner() {
        AppCompatActivity main = DeviceHost.<AppCompatActivity>launch().get();
        connect(main);
        // Pressing connect while connected opens the dialog tagged dialog_disconnect.
        main.findViewById(R.id.btn_connect).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_disconnect");
        View banner = Provider.get(IAdsUseCase.class).getDisconnectBannerAdView().banner();
        assertTrue(banner instanceof AdView);
        // The banner's root view is the dialog window's decor view, so the banner sits inside that
        // dialog rather than on the main screen.
        assertSame(dialog.getDialog().getWindow().getDecorView(), banner.getRootView());
    }

    @Test
    public void clearTopInterstitialShowsOverClearTopAndCover() {
        launch();
        // A single AdMob provider with weight 1, handed straight to the model.
        AdProvider provider = new AdProvider();
        provider.setType(AdNetwork.Type.AD_MOB);
        provider.setUnitId("unit");
        provider.setWeight(1);
        InterstitialModel model = Provider.get(InterstitialModel.class);
        InterstitialView view = model.get(provider);
        assertNotNull(model.show(view, true, ShowBehavior.CLEAR_TOP, false, 0, 0));
        // CLEAR_TOP starts ClearTopActivity first and then CoverActivity.
        ActivityController<?> clearTop = startNext();
        assertEquals(ClearTopActivity.class, clearTop.get().getClass());
        assertEquals(CoverActivity.class, startNext().get().getClass());
        // The user comes back: the trampoline ends.
        clearTop.pause().resume();
        // Resuming after a pause finishes ClearTopActivity.
        assertTrue(clearTop.get().isFinishing());
    }
}
