/*
 * Binds UpgradeBtnSmall's annotated view fields by looking up each id in the source view. unbind
 * later nulls them. The binding holds a single target reference, and unbind clears it. A second
 * unbind therefore throws instead of silently doing nothing.
 */
package com.lorrodex.teritorio.ui.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class UpgradeBtnSmall_ViewBinding implements Unbinder {
  private UpgradeBtnSmall target;

  public UpgradeBtnSmall_ViewBinding(UpgradeBtnSmall target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given type. The
    // quoted field name appears in that error message.
    target.upgrade_rating = Utils.findRequiredViewAsType(source, R.id.upgrade_rating, "field 'upgrade_rating'", RatingBar.class);
    target.upgrade_action_text = Utils.findRequiredViewAsType(source, R.id.upgrade_action_text, "field 'upgrade_action_text'", TextView.class);
    target.upgrade_action_button = Utils.findRequiredViewAsType(source, R.id.upgrade_action_button, "field 'upgrade_action_button'", TextView.class);
    target.upgrade_action_cancel = Utils.findRequiredViewAsType(source, R.id.upgrade_action_cancel, "field 'upgrade_action_cancel'", TextView.class);
    target.upgrade_action_progress = Utils.findRequiredViewAsType(source, R.id.upgrade_action_progress, "field 'upgrade_action_progress'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    UpgradeBtnSmall target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are, so the binding is marked used even though
    // the target stays reachable through the local variable.
    this.target = null;

    target.upgrade_rating = null;
    target.upgrade_action_text = null;
    target.upgrade_action_button = null;
    target.upgrade_action_cancel = null;
    target.upgrade_action_progress = null;
  }
}
