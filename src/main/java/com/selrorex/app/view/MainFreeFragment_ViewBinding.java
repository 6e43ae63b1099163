/*
 * Butter Knife view binding for MainFreeFragment. The constructor first lets the base bind its
 * views, then finds each required view, stores it in the fragment's fields and attaches debouncing
 * click listeners that call the fragment's click handlers. unbind reverses this: it clears the
 * fields, detaches the listeners and then calls the base unbind. A second unbind throws.
 */
package com.selrorex.app.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrorex.app.R;

public final class MainFreeFragment_ViewBinding extends MainTypeFragment_ViewBinding {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private MainFreeFragment target;

  /**
   * Clickable views are kept here so unbind can detach their listeners, because the listeners
   * capture the fragment.
   */
  private View removeTimerView;
  private View premiumAccountView;
  private View renewTimerView;

  @UiThread
  public MainFreeFragment_ViewBinding(final MainFreeFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.layoutSessionTimer = Utils.findRequiredViewAsType(source, R.id.layout_session_timer, "field 'layoutSessionTimer'", FrameLayout.class);
    target.ivAnimLineCircle = Utils.findRequiredViewAsType(source, R.id.iv_anim_line_circle, "field 'ivAnimLineCircle'", ImageView.class);
    // findRequiredView fails with the quoted description if the id is absent; castView then checks
    // the type before the field is set.
    view = Utils.findRequiredView(source, R.id.btn_remove_timer, "field 'btnRemoveTimer' and method 'onRemoveTimerClick'");
    target.btnRemoveTimer = Utils.castView(view, R.id.btn_remove_timer, "field 'btnRemoveTimer'", Button.class);
    removeTimerView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not call the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveTimerClick();
      }
    });
    target.tvSessionTimer = Utils.findRequiredViewAsType(source, R.id.tv_session_timer, "field 'tvSessionTimer'", TextView.class);
    target.btnWhatIsMyip = Utils.findRequiredViewAsType(source, R.id.btn_what_is_my_ip, "field 'btnWhatIsMyip'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_premium_account, "field 'btnPremiumAccount' and method 'onPremiumAccountClick'");
    target.btnPremiumAccount = Utils.castView(view, R.id.btn_premium_account, "field 'btnPremiumAccount'", Button.class);
    premiumAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPremiumAccountClick();
      }
    });
    target.tvPremiumAccount = Utils.findRequiredViewAsType(source, R.id.tv_premium_account, "field 'tvPremiumAccount'", TextView.class);
    target.bannerContent = Utils.findRequiredViewAsType(source, R.id.banner_content, "field 'bannerContent'", FrameLayout.class);
    // The renew button gets only a click binding and no field; the fragment finds it itself to
    // style the label.
    view = Utils.findRequiredView(source, R.id.btn_renew_timer, "method 'onRenewTimerClick'");
    renewTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRenewTimerClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainFreeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a later unbind fails fast at the guard above.
    this.target = null;

    target.layoutSessionTimer = null;
    target.ivAnimLineCircle = null;
    target.btnRemoveTimer = null;
    target.tvSessionTimer = null;
    target.btnWhatIsMyip = null;
    target.btnPremiumAccount = null;
    target.tvPremiumAccount = null;
    target.bannerContent = null;

    // Detaching the listeners releases the captured fragment reference held by each view.
    removeTimerView.setOnClickListener(null);
    removeTimerView = null;
    premiumAccountView.setOnClickListener(null);
    premiumAccountView = null;
    renewTimerView.setOnClickListener(null);
    renewTimerView = null;

    // The base unbind runs last, mirroring the constructor, where the base bound first.
    super.unbind();
  }
}
