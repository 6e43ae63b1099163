/*
 * Finds the dialog's content layout, progress bar and message, status and link texts in source and
 * stores them in RemoveTimerReferrerDialog's fields. The copy button gets no field; it only calls
 * onCopyClick. unbind sets the fields to null and detaches that listener, and a second unbind
 * throws.
 */
package com.selrorex.app.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrorex.app.R;

/**
 * Binds the referrer dialog's views and wires the copy button to onCopyClick.
 */
public final class RemoveTimerReferrerDialog_ViewBinding implements Unbinder {
  private RemoveTimerReferrerDialog target;

  /**
   * Held only so unbind can remove the copy listener, which holds a reference to the dialog.
   */
  private View copyView;

  @UiThread
  public RemoveTimerReferrerDialog_ViewBinding(final RemoveTimerReferrerDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing from source.
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", LinearLayout.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvLink = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'tvLink'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onCopyClick'");
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyClick();
      }
    });
  }

  @Override
  public void unbind() {
    RemoveTimerReferrerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target here is what makes a repeated unbind hit the exception above.
    this.target = null;

    target.layoutContent = null;
    target.pbLoading = null;
    target.tvMessage = null;
    target.tvStatus = null;
    target.tvLink = null;

    copyView.setOnClickListener(null);
    copyView = null;
  }
}
