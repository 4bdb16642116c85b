/*
 * Attaches ForgotPasswordActivity's view fields and click handlers to views found under a root
 * view, and undoes this in unbind. The constructor fills action_bar_title and email_input, then
 * routes clicks on actionbar_back to onHomeClicked and clicks on submit_btn to submitForm. The
 * clicked views are kept in fields so that unbind can detach their listeners.
 */
package com.lorrodex.teritorio.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ForgotPasswordActivity_ViewBinding implements Unbinder {
  private ForgotPasswordActivity target;

  /**
   * The back view is kept here only so unbind can remove its listener later.
   */
  private View viewActionbarBack;

  private View viewSubmitBtn;

  public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
    target.email_input = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'email_input'", EditText.class);
    // The description string only feeds the exception message that is thrown when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onHomeClicked'");
    viewActionbarBack = view;
    // DebouncingOnClickListener drops a click that follows another one too quickly, so a double
    // tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_btn, "method 'submitForm'");
    viewSubmitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitForm();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPasswordActivity target = this.target;
    // unbind works once per binding, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.action_bar_title = null;
    target.email_input = null;

    // Clearing the listener stops the view from holding a reference to the activity through the
    // anonymous listener.
    viewActionbarBack.setOnClickListener(null);
    viewActionbarBack = null;
    viewSubmitBtn.setOnClickListener(null);
    viewSubmitBtn = null;
  }
}
