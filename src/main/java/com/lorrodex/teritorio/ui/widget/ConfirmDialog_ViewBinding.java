/*
 * Binds a ConfirmDialog to the views found under source. The title, description, button label and
 * icon go straight into the dialog's fields. The confirm and cancel views are also stored in
 * fields and get click listeners that call onConfirmClicked and onCancelClicked. This class keeps
 * its own references to those two views so unbind can remove their listeners after clearing the
 * dialog's fields. Every lookup is required, so a layout missing any of these ids fails at bind
 * time.
 */
package com.lorrodex.teritorio.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ConfirmDialog_ViewBinding implements Unbinder {
  private ConfirmDialog target;

  private View confirmButtonView;

  private View cancelButtonView;

  public ConfirmDialog_ViewBinding(final ConfirmDialog target, View source) {
    this.target = target;

    View view;
    target.popup_title = Utils.findRequiredViewAsType(source, R.id.popup_title, "field 'popup_title'", TextView.class);
    target.popup_description = Utils.findRequiredViewAsType(source, R.id.popup_description, "field 'popup_description'", TextView.class);
    // confirm_btn is stored as a plain View because only its visibility and clicks are used; its
    // label lives in button_text.
    view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'confirm_btn' and method 'onConfirmClicked'");
    target.confirm_btn = view;
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClicked();
      }
    });
    target.button_text = Utils.findRequiredViewAsType(source, R.id.button_text, "field 'button_text'", TextView.class);
    target.button_drawable = Utils.findRequiredViewAsType(source, R.id.button_drawable, "field 'button_drawable'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancel_btn' and method 'onCancelClicked'");
    // castView checks that the found view is a Button, since the dialog calls setText on it, and
    // names the field if it is not.
    target.cancel_btn = Utils.castView(view, R.id.cancel_btn, "field 'cancel_btn'", Button.class);
    cancelButtonView = view;
    // Like the confirm listener, this debounced listener ignores quick repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ConfirmDialog target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.popup_title = null;
    target.popup_description = null;
    target.confirm_btn = null;
    target.button_text = null;
    target.button_drawable = null;
    target.cancel_btn = null;

    // Listeners are removed through this class's own references, because the dialog's fields were
    // nulled just above.
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
