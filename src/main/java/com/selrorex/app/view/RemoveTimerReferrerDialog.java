/*
 * Shows a dialog about removing the timer through referrals, with a share button and a copyable
 * share link. The presenter created in onCreate drives the view: it is subscribed in onShow after
 * ButterKnife binds the views, and unsubscribed in onDismiss. In between it calls onShowLoading,
 * onShowReferrer and close. The neutral button hands sharing to the presenter, while the copy
 * button puts the shown link on the clipboard.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrorex.app.R;
import com.selrorex.app.VpnApplication;
import com.selrorex.arch.Provider;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.user.UserReferrer;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.presenter.RemoveTimerReferrerPresenter;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.RemoveTimerReferrerView;

public final class RemoveTimerReferrerDialog extends BaseDialog implements DialogInterface.OnShowListener, RemoveTimerReferrerView {

    /**
     * All bound views are set in onShow, so they stay null until the dialog is shown; presenter
     * callbacks rely on subscribe happening after the bind.
     */
    @BindView(R.id.layout_content)
    protected LinearLayout layoutContent;
    @BindView(R.id.pb_loading)
    protected ProgressBar pbLoading;

    @BindView(R.id.tv_message)
    protected TextView tvMessage;
    @BindView(R.id.tv_status)
    protected TextView tvStatus;
    @BindView(R.id.tv_link)
    protected TextView tvLink;

    private RemoveTimerReferrerPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this view plus the analytics and user use cases taken from
        // Provider.
        presenter = new RemoveTimerReferrerPresenter(this, Provider.get(IAnalyticsUseCase.class), Provider.get(UserUseCase.class));
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The title is inflated through a themed wrapper so it takes the same style as the dialog
        // itself.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(getContext(), R.style.Theme_FreeVpn_Dialog_RemoveTimerReferrer));
        TextView tvTitle = (TextView) inflater.inflate(R.layout.view_rate_title, null, false);
        tvTitle.setText(R.string.remove_timer);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_FreeVpn_Dialog_RemoveTimerReferrer);
        builder.setCancelable(isCancelable());
        builder.setCustomTitle(tvTitle);
        builder.setView(R.layout.view_remove_timer_referrer);
        // AlertDialog buttons close the dialog after their listener runs, so sharing also ends in
        // onDismiss and unsubscribes the presenter.
        builder.setNeutralButton(R.string.share_this_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.share();
            }
        });
        // A null listener means the button only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setOnShowListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops presenter callbacks once the dialog is gone, since the bound views and getDialog()
        // are no longer usable afterwards.
        presenter.unsubscribe(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Binding targets the dialog because the views live in its content, which is only inflated
        // by the time it is shown.
        ButterKnife.bind(this, (Dialog) dialog);
        // Subscribing after the bind lets an immediate presenter callback find every view already
        // set.
        presenter.subscribe(this);
    }

    @Override
    public void onShowLoading() {
        // INVISIBLE keeps the content's space so the dialog does not shrink while the progress bar
        // shows; the share button stays hidden until referrer data arrives.
        layoutContent.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }

    @Override
    public void onShowReferrer(@NonNull UserReferrer referrer) {

        // Reverses onShowLoading: the progress bar hides, and the content and share button
        // reappear.
        pbLoading.setVisibility(View.GONE);
        layoutContent.setVisibility(View.VISIBLE);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);

        // The message is formatted with the referral total and the status line with the current
        // count.
        tvMessage.setText(Html.fromHtml(getString(R.string.remove_timer_message, referrer.getTotal())));
        tvStatus.setText(getString(R.string.remove_timer_status, referrer.getCurrent()));
        // The link comes from the application object, so this needs an attached activity whose
        // application is a VpnApplication.
        tvLink.setText(((VpnApplication) getActivity().getApplication()).getShareLink());
    }

    @Override
    public void close() {
        dismiss();
    }

    @OnClick(R.id.btn_copy)
    protected void onCopyClick() {

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies exactly the text shown in tvLink; the first argument is only the clip's label.
        ClipData clip = ClipData.newPlainText("affiliate link", tvLink.getText());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }
}
