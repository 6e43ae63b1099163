/*
 * Shows a rating prompt built from a custom layout and records the user's answer through the
 * application use case. The @Provide fields are filled by Provider.provide in onCreate, before
 * onShow and onCancel read them. onCreateDialog builds the AlertDialog, setupDialog registers this
 * as its show listener, and onShow then binds texts and click handlers. Pressing rate stores YES
 * and opens the store rating view. Cancelling stores LATER unless YES is already stored, and each
 * stored change also sends an event.
 */
package com.selrorex.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selrorex.app.R;
import com.selrorex.app.widget.ButtonAutoResizeText;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Rate;
import com.selrorex.model.events.Event;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.utils.NavigationUtils;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.RateView;

public final class RateDialog extends BaseDialog implements DialogInterface.OnShowListener, RateView {
    /**
     * Applied to both the fragment and the built AlertDialog so that back and outside touches
     * cancel the dialog, which routes through onCancel.
     */
    private static final boolean CANCELABLE = true;

    @Provide
    private IApplicationUseCase applicationUseCase;
    @Provide
    private EventUseCase eventUseCase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills applicationUseCase and eventUseCase; the click handler and onCancel both read
        // them, so this must run first.
        Provider.provide(this);

        setCancelable(CANCELABLE);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_FreeVpn_Dialog_Rate);
        builder.setCancelable(CANCELABLE);
        builder.setView(R.layout.view_rate);
        return builder.create();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The views from the layout set with setView exist only once the dialog has been created
        // for showing, so all lookups wait for onShow.
        dialog.setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The application's label text, substituted into the rate_message string below.
        String appName = getString(getContext().getApplicationInfo().labelRes);
        AlertDialog alertDialog = (AlertDialog) dialog;
        TextView title = (TextView) alertDialog.findViewById(R.id.tv_rate_title);
        // Each view lookup is null-checked, so a layout missing one of these ids just skips that
        // part instead of crashing.
        if (title != null) {
            String titleText = getString(R.string.rate).concat(" ").concat(getString(R.string.rate_app_name).toUpperCase());
            title.setText(titleText);
        }
        ImageButton close = (ImageButton) alertDialog.findViewById(R.id.btn_rate_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() rather than dismiss(), so onCancel runs and records LATER unless
                    // YES was already chosen.
                    getDialog().cancel();
                }
            });
        }
        TextView message = (TextView) alertDialog.findViewById(R.id.tv_rate_message);
        if (message != null) {
            message.setText(Html.fromHtml(getString(R.string.rate_message, appName)));
        }
        TextView thanksSupport = (TextView) alertDialog.findViewById(R.id.tv_thanks_for_you_support);
        if (thanksSupport != null) {
            thanksSupport.setText(Html.fromHtml(getString(R.string.thanks_for_your_support)));
        }
        ButtonAutoResizeText rate = (ButtonAutoResizeText) alertDialog.findViewById(R.id.btn_rate);
        if (rate != null) {
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first YES is stored and reported; later presses still open the
                    // store page without sending another event.
                    if (Rate.YES != applicationUseCase.getRate()) {
                        applicationUseCase.setRate(Rate.YES);
                        eventUseCase.event(Event.RATE_YES_SELECTED);
                    }

                    NavigationUtils.showGooglePlayRateView(getContext());

                    // dismiss() does not trigger onCancel, so the YES just stored is not
                    // overwritten with LATER.
                    getDialog().dismiss();
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The close button, back and outside touches all land here. Each cancel without a prior
        // YES stores LATER again and sends another event.
        if (Rate.YES != applicationUseCase.getRate()) {
            applicationUseCase.setRate(Rate.LATER);
            eventUseCase.event(Event.RATE_LATER_SELECTED);
        }
    }
}
