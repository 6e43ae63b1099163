/*
 * Cancelable dialog that asks whether to disconnect the VPN, optionally showing a banner ad
 * supplied by the ads use case. Confirming reports a disconnect pre-action to the injection model
 * and then disconnects. The cancel button, back press or an outside tap calls connect instead. The
 * banner view is moved into a fresh wrapper each time the dialog is built and detached again on
 * dismiss.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selrorex.app.R;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.IBannerAdView;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.utils.ResourceUtils;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.DisconnectView;

public final class DisconnectDialog extends BaseDialog implements
        DialogInterface.OnClickListener,
        DisconnectView {

    @Provide
    private VpnClientUseCase clientUseCase;
    private IBannerAdView bannerAdView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Provider.provide(this);
        setCancelable(true);
        // Fetched once per dialog instance; null means the dialog shows no banner.
        bannerAdView = Provider.get(IAdsUseCase.class).getDisconnectBannerAdView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(isCancelable());
        builder.setTitle(R.string.disconnect_alert_title);
        if (bannerAdView != null) {
            View banner = bannerAdView.banner();
            FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // A 16 dp top margin, converted to pixels for the device density; the banner is
            // centred horizontally.
            bannerLayoutParams.setMargins(0, ResourceUtils.convertDpToPx(getResources(), 16), 0, 0);
            bannerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            banner.setLayoutParams(bannerLayoutParams);

            FrameLayout wrap = new FrameLayout(getContext());
            // The banner may still sit in an earlier dialog's wrapper. A view that has a parent
            // cannot be added again, so it is removed first.
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            if (banner.getParent() == null) {
                wrap.addView(banner);
            }
            builder.setView(wrap);
        }
        builder.setPositiveButton(R.string.disconnect, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing without choosing counts as declining, so connect is called, the same as the
        // cancel button.
        clientUseCase.connect(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Empties the wrapper so the banner has no parent and can be added again by the next
        // dialog.
        if (bannerAdView != null && bannerAdView.banner().getParent() != null) {
            ((ViewGroup) bannerAdView.banner().getParent()).removeAllViews();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Dialog.BUTTON_POSITIVE == which) {
            // The pre-action is reported before disconnecting, with no extra data.
            Provider.get(InjectionModel.class).onPreAction("disconnect", null);
            clientUseCase.disconnect(true);
        } else {
            clientUseCase.connect(true);
        }
    }
}
