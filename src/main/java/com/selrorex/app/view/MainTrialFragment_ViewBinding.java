/*
 * Butter Knife view binding for MainTrialFragment. After the base binds, it fills the timer
 * container, the timer text and the banner container fields. unbind clears them and then calls the
 * base unbind; a second unbind throws.
 */
package com.selrorex.app.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.selrorex.app.R;

public final class MainTrialFragment_ViewBinding extends MainTypeFragment_ViewBinding {
  private MainTrialFragment target;

  @UiThread
  public MainTrialFragment_ViewBinding(MainTrialFragment target, View source) {
    super(target, source);

    this.target = target;

    // The timer container is bound as a plain ViewGroup, so the layout may use any container type
    // for it.
    target.layoutSessionTimer = Utils.findRequiredViewAsType(source, R.id.layout_session_timer, "field 'layoutSessionTimer'", ViewGroup.class);
    target.tvSessionTimer = Utils.findRequiredViewAsType(source, R.id.tv_session_timer, "field 'tvSessionTimer'", TextView.class);
    target.bannerContent = Utils.findRequiredViewAsType(source, R.id.banner_content, "field 'bannerContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainTrialFragment target = this.target;
    // target becomes null after the first unbind, so repeating the call is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutSessionTimer = null;
    target.tvSessionTimer = null;
    target.bannerContent = null;

    // The base unbind runs after this class's own fields are cleared.
    super.unbind();
  }
}
