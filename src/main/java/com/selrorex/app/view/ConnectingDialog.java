/*
 * Non-cancelable dialog shown while the VPN client connects; it displays the client's current
 * connecting status text. When shown, it finds the status view, applies the current state and then
 * subscribes to state changes. Dismissal unsubscribes. The cancel button asks the client to
 * disconnect.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.lib_vpn.VpnState;
import com.selrorex.app.R;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.view.BaseDialog;

public final class ConnectingDialog extends BaseDialog implements
        DialogInterface.OnClickListener,
        DialogInterface.OnShowListener,
        VpnClientUseCase.Observer {

    private final static int BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE;

    @Provide
    private VpnClientUseCase clientUseCase;

    private TextView tvStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Provider.provide(this);
        // Back press and outside taps cannot close it; only the cancel button acts.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(isCancelable());
        builder.setTitle(getContext().getApplicationInfo().labelRes);
        builder.setView(R.layout.dialog_connecting);
        AlertDialog dialog = builder.create();
        // The button is added to the built dialog rather than through the builder, and onClick
        // recognises it by BUTTON_CANCEL.
        dialog.setButton(BUTTON_CANCEL, getString(android.R.string.cancel), this);
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (BUTTON_CANCEL == which) {
            clientUseCase.disconnect(true);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
        if (alertDialog != null) {
            tvStatus = (TextView) alertDialog.findViewById(R.id.tv_status);
            Button buttonCancel = alertDialog.getButton(BUTTON_CANCEL);
            if (buttonCancel != null) {
                // Replacing the button's own click listener bypasses AlertDialog's automatic
                // dismiss, so pressing cancel only requests the disconnect.
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConnectingDialog.this.onClick(alertDialog, BUTTON_CANCEL);
                    }
                });
            }
        }

        // The current state is applied before subscribing, so the text is filled even if no change
        // arrives. tvStatus must already be looked up at this point.
        onVpnClientStateChanged(clientUseCase.getState());
        clientUseCase.subscribe(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        clientUseCase.unsubscribe(this);
    }

    @Override
    public void onVpnClientStateChanged(@NonNull VpnState state) {
        // States other than Connecting leave the text unchanged.
        if (state instanceof VpnState.Connecting) {
            if (tvStatus != null) {
                tvStatus.setText(((VpnState.Connecting) state).getStatus());
            }
        }
    }
}
