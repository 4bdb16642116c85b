/*
 * Connects a ChooserTextView to its inflated children. It looks up the hint and value text views
 * into the target's fields and sends clicks on the left and right controls to onLeftClick and
 * onRightClick. It keeps the two control views so unbind can detach their click listeners. unbind
 * then clears everything and may run only once.
 */
package com.lorrodex.teritorio.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ChooserTextView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ChooserTextView target;

  private View chooserLeftView;

  private View chooserRightView;

  public ChooserTextView_ViewBinding(final ChooserTextView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails, naming the quoted field, if the id is absent or the view has
    // another type.
    target.hintView = Utils.findRequiredViewAsType(source, R.id.chooser_hint, "field 'hintView'", TextView.class);
    target.valueView = Utils.findRequiredViewAsType(source, R.id.chooser_value, "field 'valueView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chooser_left, "method 'onLeftClick'");
    chooserLeftView = view;
    // Butter Knife's DebouncingOnClickListener ignores clicks that come in quick succession, so a
    // fast double tap moves the selection only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.chooser_right, "method 'onRightClick'");
    chooserRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChooserTextView target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hintView = null;
    target.valueView = null;

    // Removing the listeners stops clicks from reaching the target after unbinding.
    chooserLeftView.setOnClickListener(null);
    chooserLeftView = null;
    chooserRightView.setOnClickListener(null);
    chooserRightView = null;
  }
}
