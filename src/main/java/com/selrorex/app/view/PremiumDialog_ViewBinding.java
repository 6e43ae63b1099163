/*
 * Binds PremiumDialog's view fields by id and clears them again. The constructor looks up each
 * view in source and casts it to the field's type, failing when a required view is absent. unbind
 * sets every field to null and throws if called a second time.
 */
package com.selrorex.app.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrorex.app.R;

public final class PremiumDialog_ViewBinding implements Unbinder {
  private PremiumDialog target;

  @UiThread
  public PremiumDialog_ViewBinding(PremiumDialog target, View source) {
    this.target = target;

    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", ViewGroup.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.lvProfit = Utils.findRequiredViewAsType(source, R.id.lv_premium_profit, "field 'lvProfit'", ListView.class);
    target.btnMonthly = Utils.findRequiredViewAsType(source, R.id.btn_premium_monthly, "field 'btnMonthly'", Button.class);
    target.btnYearly = Utils.findRequiredViewAsType(source, R.id.btn_premium_yearly, "field 'btnYearly'", Button.class);
  }

  @Override
  public void unbind() {
    PremiumDialog target = this.target;
    // target is cleared before the fields, so a repeated call reaches this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutContent = null;
    target.pbLoading = null;
    target.lvProfit = null;
    target.btnMonthly = null;
    target.btnYearly = null;
  }
}
