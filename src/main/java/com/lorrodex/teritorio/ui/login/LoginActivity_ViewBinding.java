/*
 * Attaches LoginActivity's four view fields and six handlers to views under a root view, and
 * undoes them in unbind. password_input fills a field and also forwards editor actions to
 * loginDone. register_link and forgot_password_link fill fields and forward clicks. The submit,
 * Facebook and Google buttons only forward clicks. Every view that gets a listener is kept in a
 * field, so unbind can clear the activity fields, detach each listener and throw on a second call.
 */
package com.lorrodex.teritorio.ui.login;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Each view field below exists only so unbind can remove the listener it attached.
   */
  private View viewPasswordInput;

  private View viewRegisterLink;

  private View viewForgotPasswordLink;

  private View viewSubmitBtn;

  private View viewFbLoginBtn;

  private View viewGpLoginBtn;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.username_input = Utils.findRequiredViewAsType(source, R.id.username_input, "field 'username_input'", EditText.class);
    // One lookup serves both the field and the listener. The description names both so that a
    // missing view produces a clear exception message.
    view = Utils.findRequiredView(source, R.id.password_input, "field 'password_input' and method 'loginDone'");
    target.password_input = Utils.castView(view, R.id.password_input, "field 'password_input'", EditText.class);
    viewPasswordInput = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // loginDone's boolean is returned unchanged, so the editor treats the action as consumed
        // only when loginDone says so.
        return target.loginDone(v, actionId, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_link, "field 'register_link' and method 'startRegister'");
    target.register_link = Utils.castView(view, R.id.register_link, "field 'register_link'", TextView.class);
    viewRegisterLink = view;
    // The debouncing listener drops a second click that follows too quickly, so one tap does not
    // start registration twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password_link, "field 'forgot_password_link' and method 'startForgotPassword'");
    target.forgot_password_link = Utils.castView(view, R.id.forgot_password_link, "field 'forgot_password_link'", TextView.class);
    viewForgotPasswordLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startForgotPassword();
      }
    });
    // submit_btn has no field in the activity and only receives a click listener. The same holds
    // for the two social buttons below.
    view = Utils.findRequiredView(source, R.id.submit_btn, "method 'loginUser'");
    viewSubmitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_login_btn, "method 'fbLoginUser'");
    viewFbLoginBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fbLoginUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.gp_login_btn, "method 'gpLoginUser'");
    viewGpLoginBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gpLoginUser();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the cleanup, so any later unbind fails the check above.
    this.target = null;

    // The activity's bound fields are set back to null and must not be used after unbind.
    target.username_input = null;
    target.password_input = null;
    target.register_link = null;
    target.forgot_password_link = null;

    ((TextView) viewPasswordInput).setOnEditorActionListener(null);
    viewPasswordInput = null;
    // Each listener is removed before its reference is dropped, so the views no longer point at
    // the activity.
    viewRegisterLink.setOnClickListener(null);
    viewRegisterLink = null;
    viewForgotPasswordLink.setOnClickListener(null);
    viewForgotPasswordLink = null;
    viewSubmitBtn.setOnClickListener(null);
    viewSubmitBtn = null;
    viewFbLoginBtn.setOnClickListener(null);
    viewFbLoginBtn = null;
    viewGpLoginBtn.setOnClickListener(null);
    viewGpLoginBtn = null;
  }
}
