/*
 * Attaches RecoverPasswordActivity's three view fields and its submit handler to views under a
 * root view, and undoes them in unbind. Only submit_btn gets a listener, so it is the only view
 * the binding keeps. unbind clears the activity fields, detaches that listener and throws if it is
 * called a second time.
 */
package com.lorrodex.teritorio.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class RecoverPasswordActivity_ViewBinding implements Unbinder {
  private RecoverPasswordActivity target;

  private View viewSubmitBtn;

  public RecoverPasswordActivity_ViewBinding(final RecoverPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
    // The field is typed as a plain View, so no cast is needed after the lookup.
    target.actionbar_back = Utils.findRequiredView(source, R.id.actionbar_back, "field 'actionbar_back'");
    target.password_input = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'password_input'", EditText.class);
    // submit_btn has no field in the activity and only receives the debounced click listener.
    view = Utils.findRequiredView(source, R.id.submit_btn, "method 'submitData'");
    viewSubmitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitData();
      }
    });
  }

  @Override
  public void unbind() {
    RecoverPasswordActivity target = this.target;
    // A second unbind call throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.action_bar_title = null;
    target.actionbar_back = null;
    target.password_input = null;

    // Removing the listener drops the view's reference to the activity before the view reference
    // itself is cleared.
    viewSubmitBtn.setOnClickListener(null);
    viewSubmitBtn = null;
  }
}
