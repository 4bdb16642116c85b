/*
 * Binds RegisterActivity's views. login_link, email_input and password_input are written into the
 * activity's fields. login_link, the Facebook and Google buttons and the submit button get
 * debounced click listeners that call startLoginActivity, fbRegisterClick, gpRegisterClick and
 * registerUser. The click targets are kept in fields so unbind can detach their listeners. unbind
 * clears the three activity fields and the four listeners and may run only once.
 */
package com.lorrodex.teritorio.ui.register;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View loginLinkView;

  private View fbLoginView;

  private View gpLoginView;

  private View registerSubmitView;

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // login_link is both a bound field and a click target, so one lookup serves both and the view
    // is kept in loginLinkView.
    view = Utils.findRequiredView(source, R.id.login_link, "field 'login_link' and method 'startLoginActivity'");
    target.login_link = Utils.castView(view, R.id.login_link, "field 'login_link'", TextView.class);
    loginLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startLoginActivity();
      }
    });
    // The inputs get no listeners, so findRequiredViewAsType looks them up and casts them in one
    // step; a missing id or wrong view type fails at bind time.
    target.email_input = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'email_input'", EditText.class);
    target.password_input = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'password_input'", EditText.class);
    view = Utils.findRequiredView(source, R.id.fb_login_btn, "method 'fbRegisterClick'");
    fbLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fbRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gp_login_btn, "method 'gpRegisterClick'");
    gpLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gpRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_submit_btn, "method 'registerUser'");
    registerSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.registerUser();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // The first unbind sets target to null, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.login_link = null;
    target.email_input = null;
    target.password_input = null;

    // Each listener captures target, so detaching them stops the views from keeping the activity
    // reachable after unbind.
    loginLinkView.setOnClickListener(null);
    loginLinkView = null;
    fbLoginView.setOnClickListener(null);
    fbLoginView = null;
    gpLoginView.setOnClickListener(null);
    gpLoginView = null;
    registerSubmitView.setOnClickListener(null);
    registerSubmitView = null;
  }
}
