/*
 * Keeps the injection name in the fragment arguments on first show and in saved state across
 * recreation, so a cancel after a configuration change still targets the same injection. The
 * nested View adapter lets BlockInjection show and close this dialog under one fixed tag on a
 * given fragment manager; BaseActivity installs it while resumed. The dialog reuses the connecting
 * layout and gives its status view a fixed label on show.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.view.BaseDialog;

/**
 * Loading dialog shown while a named injection runs; cancelling it cancels that injection.
 */
public final class InjectionDialog extends BaseDialog implements DialogInterface.OnShowListener {

    private static final String KEY_INJECTION_NAME = "injection_name";

    private String injectionName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Saved state wins over the arguments because it belongs to the instance being restored.
        // With neither, the name stays null and cancelling does nothing.
        if (savedInstanceState != null) {
            injectionName = savedInstanceState.getString(KEY_INJECTION_NAME);
        } else {
            injectionName = getArguments() != null ? getArguments().getString(KEY_INJECTION_NAME) : null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_INJECTION_NAME, injectionName);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(isCancelable());
        builder.setView(R.layout.dialog_connecting);
        return builder.create();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The show listener is attached here, once the dialog has been created.
        dialog.setOnShowListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancel();
    }

    private void cancel() {
        // A null or empty name skips the model call.
        if (!TextUtils.isEmpty(injectionName)) {
            Provider.get(InjectionModel.class).cancel(injectionName);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
        // The layout's tv_status view gets a fixed label rather than a live status.
        if (alertDialog != null) {
            ((TextView) alertDialog.findViewById(R.id.tv_status)).setText("Loading");
        }
    }

    /**
     * Show and close both use the same tag. close ignores the name it is given and dismisses
     * whatever dialog holds that tag.
     */
    public static class View implements BlockInjection.Callback.View {

        private static final String TAG = "injection_dialog";

        private final FragmentManager manager;

        public View(@NonNull FragmentManager manager) {
            this.manager = manager;
        }

        @Override
        public void show(@NonNull String injectionName) {
            InjectionDialog.show(manager, TAG, injectionName);
        }

        @Override
        public void close(@NonNull String injectionName) {
            InjectionDialog.dismiss(manager, TAG);
        }
    }

    public static void show(
            @NonNull FragmentManager manager, @NonNull String tag, @NonNull String injectionName
    ) {
        // The name travels in the arguments, which onCreate reads when there is no saved state.
        Bundle arguments = new Bundle(1);
        arguments.putString(KEY_INJECTION_NAME, injectionName);
        show(manager, tag, InjectionDialog.class, arguments);
    }
}
