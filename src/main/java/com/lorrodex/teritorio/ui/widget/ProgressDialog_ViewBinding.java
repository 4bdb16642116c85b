/*
 * Assigns the loader icon and message views found in source to the dialog's annotated fields, and
 * clears them again on unbind.
 */
package com.lorrodex.teritorio.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ProgressDialog_ViewBinding implements Unbinder {
  private ProgressDialog target;

  public ProgressDialog_ViewBinding(ProgressDialog target, View source) {
    this.target = target;

    target.progress_loader_icon = Utils.findRequiredView(source, R.id.progress_loader_icon, "field 'progress_loader_icon'");
    // findRequiredViewAsType also checks that the message view is a TextView, failing with the
    // given description otherwise.
    target.progress_message = Utils.findRequiredViewAsType(source, R.id.progress_message, "field 'progress_message'", TextView.class);
  }

  @Override
  public void unbind() {
    ProgressDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress_loader_icon = null;
    target.progress_message = null;
  }
}
