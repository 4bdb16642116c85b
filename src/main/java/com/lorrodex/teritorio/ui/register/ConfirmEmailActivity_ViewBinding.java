/*
 * Binds ConfirmEmailActivity's views. The constructor looks up resend_btn and go_to_app in the
 * source view, writes resend_btn into the activity's field, and sends clicks on both to the
 * activity's methods through DebouncingOnClickListener. unbind may run only once: it clears the
 * activity field and both listeners so the views stop referencing the activity.
 */
package com.lorrodex.teritorio.ui.register;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ConfirmEmailActivity_ViewBinding implements Unbinder {
  private ConfirmEmailActivity target;

  private View resendButtonView;

  private View goToAppView;

  public ConfirmEmailActivity_ViewBinding(final ConfirmEmailActivity target, View source) {
    this.target = target;

    View view;
    // If the layout lacks this id, findRequiredView throws with the given description, so the
    // failure shows up at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.resend_btn, "field 'resend_btn' and method 'onResendClick'");
    target.resend_btn = Utils.castView(view, R.id.resend_btn, "field 'resend_btn'", TextView.class);
    resendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_to_app, "method 'onGoToAppClick'");
    goToAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoToAppClick();
      }
    });
  }

  @Override
  public void unbind() {
    ConfirmEmailActivity target = this.target;
    // The first unbind sets target to null, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resend_btn = null;

    resendButtonView.setOnClickListener(null);
    resendButtonView = null;
    goToAppView.setOnClickListener(null);
    goToAppView = null;
  }
}
