/*
 * Finds the views that every main screen shares in the given source view, stores four of them in
 * MainTypeFragment's fields and wires three of them to the fragment's handlers through debouncing
 * click listeners. Those three views are also kept here so unbind can remove their listeners after
 * nulling the fragment's fields.
 */
package com.selrorex.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrorex.app.R;

/**
 * Binds the views every main screen shares; the free and trial bindings extend it, and the premium
 * screen uses it as it is.
 */
public class MainTypeFragment_ViewBinding implements Unbinder {
  private MainTypeFragment target;

  /**
   * Kept only so unbind can detach the click listeners; the what-is-my-ip view has no fragment
   * field at all.
   */
  private View locationView;
  private View whatIsMyIpView;
  private View goToTelegramView;

  @UiThread
  public MainTypeFragment_ViewBinding(final MainTypeFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is absent from source, so any layout used with this
    // binding needs all five ids.
    target.btnConnect = Utils.findRequiredViewAsType(source, R.id.btn_connect, "field 'btnConnect'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.btn_location, "field 'btnLocation' and method 'onLocationClick'");
    target.btnLocation = Utils.castView(view, R.id.btn_location, "field 'btnLocation'", Button.class);
    locationView = view;
    // The debouncing listener ignores clicks that arrive before the main thread has run the
    // re-enable step posted by the previous click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_go_to_telegram, "field 'btnGoToTelegram' and method 'onGoToTelegram'");
    target.btnGoToTelegram = Utils.castView(view, R.id.btn_go_to_telegram, "field 'btnGoToTelegram'", Button.class);
    goToTelegramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToTelegram();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_what_is_my_ip, "method 'onWhatIsMyIpClick'");
    whatIsMyIpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhatIsMyIpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTypeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnConnect = null;
    target.btnLocation = null;
    target.tvError = null;
    target.btnGoToTelegram = null;

    // Removing the listeners drops the fragment reference that each anonymous listener holds.
    locationView.setOnClickListener(null);
    locationView = null;
    whatIsMyIpView.setOnClickListener(null);
    whatIsMyIpView = null;
    goToTelegramView.setOnClickListener(null);
    goToTelegramView = null;
  }
}
