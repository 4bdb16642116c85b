/*
 * Connects ClanCRUDActivity's form fields and its back and change-photo controls to the activity's
 * views, and releases them in unbind. Every lookup is required, so each layout returned by
 * getLayoutId must contain all these ids, or binding fails with a message naming the missing field
 * or method. Both clicks go through debounced listeners that forward to the activity.
 */
package com.lorrodex.teritorio.ui.clan;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.ChooserTextView;

public class ClanCRUDActivity_ViewBinding implements Unbinder {
  private ClanCRUDActivity target;

  /**
   * Held so unbind can detach the two click listeners set in the constructor.
   */
  private View backView;

  private View photoChangeView;

  public ClanCRUDActivity_ViewBinding(final ClanCRUDActivity target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'imageView'", ImageView.class);
    target.nameInput = Utils.findRequiredViewAsType(source, R.id.clan_name_input, "field 'nameInput'", EditText.class);
    target.nameError = Utils.findRequiredViewAsType(source, R.id.clan_name_error, "field 'nameError'", TextView.class);
    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.clan_country_input, "field 'countrySpinner'", AppCompatSpinner.class);
    target.countryProgress = Utils.findRequiredView(source, R.id.clan_country_progress, "field 'countryProgress'");
    target.countryError = Utils.findRequiredViewAsType(source, R.id.clan_country_error, "field 'countryError'", TextView.class);
    target.typeInput = Utils.findRequiredViewAsType(source, R.id.clan_type_input, "field 'typeInput'", ChooserTextView.class);
    view = Utils.findRequiredView(source, R.id.clan_toolbar_back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    // The change-photo control has no field; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.clan_image_change, "method 'onAddPhotoClick'");
    photoChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPhotoClick();
      }
    });
  }

  @Override
  public void unbind() {
    ClanCRUDActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.nameInput = null;
    target.nameError = null;
    target.countrySpinner = null;
    target.countryProgress = null;
    target.countryError = null;
    target.typeInput = null;

    backView.setOnClickListener(null);
    backView = null;

    photoChangeView.setOnClickListener(null);
    photoChangeView = null;
  }
}
