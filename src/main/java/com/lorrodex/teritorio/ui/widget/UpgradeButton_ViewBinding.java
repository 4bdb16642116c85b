/*
 * Binds UpgradeButton's title, start and stop fields from the source view, and clears them again
 * on unbind. Unbinding twice throws, because the target reference is nulled on the first call.
 */
package com.lorrodex.teritorio.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class UpgradeButton_ViewBinding implements Unbinder {
  private UpgradeButton target;

  public UpgradeButton_ViewBinding(UpgradeButton target, View source) {
    this.target = target;

    // Throws if an id is missing or the view has the wrong type, naming the field in the message.
    target.textView = Utils.findRequiredViewAsType(source, R.id.upgrade_text, "field 'textView'", TextView.class);
    target.startButton = Utils.findRequiredViewAsType(source, R.id.upgrade_start, "field 'startButton'", TextView.class);
    target.stopButton = Utils.findRequiredViewAsType(source, R.id.upgrade_stop, "field 'stopButton'", TextView.class);
  }

  @Override
  public void unbind() {
    UpgradeButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.startButton = null;
    target.stopButton = null;
  }
}
