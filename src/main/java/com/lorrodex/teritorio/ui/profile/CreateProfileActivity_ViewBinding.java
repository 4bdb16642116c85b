/*
 * Connects CreateProfileActivity to its layout. The constructor looks up four views by id and
 * assigns them to the activity's fields, attaches click listeners that forward to
 * onCountryClicked, sendData and onCodeInfoClicked, and resolves three strings from resources. The
 * clickable views are kept in fields so that unbind can detach their listeners; unbind also clears
 * the view fields and may run only once.
 */
package com.lorrodex.teritorio.ui.profile;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class CreateProfileActivity_ViewBinding implements Unbinder {
  private CreateProfileActivity target;

  private View countryButton;

  private View submitButton;

  private View codeInfoButton;

  public CreateProfileActivity_ViewBinding(final CreateProfileActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing from the layout or the view is not of the
    // requested type, so layout changes must keep these ids and types.
    target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
    target.username_input = Utils.findRequiredViewAsType(source, R.id.username_input, "field 'username_input'", EditText.class);
    target.country_value = Utils.findRequiredViewAsType(source, R.id.country_value, "field 'country_value'", TextView.class);
    target.codeInput = Utils.findRequiredViewAsType(source, R.id.create_profile_code_input, "field 'codeInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.country_button, "method 'onCountryClicked'");
    countryButton = view;
    // DebouncingOnClickListener suppresses clicks fired in quick succession before forwarding to
    // the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCountryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_btn, "method 'sendData'");
    submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendData();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_profile_code_info, "method 'onCodeInfoClicked'");
    codeInfoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCodeInfoClicked();
      }
    });

    // The strings are read from the source view's context, so they follow that context's
    // configuration, such as its locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.errorUsernameEmpty = res.getString(R.string.create_profile_error_username_empty);
    target.errorUsernameLength = res.getString(R.string.create_profile_error_username_length);
    target.errorCountry = res.getString(R.string.create_profile_error_country);
  }

  @Override
  public void unbind() {
    CreateProfileActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of detaching the listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.action_bar_title = null;
    target.username_input = null;
    target.country_value = null;
    target.codeInput = null;

    countryButton.setOnClickListener(null);
    countryButton = null;
    submitButton.setOnClickListener(null);
    submitButton = null;
    codeInfoButton.setOnClickListener(null);
    codeInfoButton = null;
  }
}
