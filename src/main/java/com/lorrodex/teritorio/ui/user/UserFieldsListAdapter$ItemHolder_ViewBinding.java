/*
 * Finds each view of a field list row by id and stores it on the row's holder; unbind nulls them
 * again. The holder's constructor in UserFieldsListAdapter runs this binding before it sets
 * visibility or listeners, so those views must all exist in user_field_list_item.
 */
package com.lorrodex.teritorio.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class UserFieldsListAdapter$ItemHolder_ViewBinding implements Unbinder {
  private UserFieldsListAdapter.ItemHolder target;

  public UserFieldsListAdapter$ItemHolder_ViewBinding(UserFieldsListAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or the view has another type.
    target.field_name = Utils.findRequiredViewAsType(source, R.id.field_name, "field 'field_name'", TextView.class);
    target.field_level = Utils.findRequiredViewAsType(source, R.id.field_level, "field 'field_level'", TextView.class);
    target.field_rating = Utils.findRequiredViewAsType(source, R.id.field_rating, "field 'field_rating'", RatingBar.class);
    target.field_distance = Utils.findRequiredViewAsType(source, R.id.field_distance, "field 'field_distance'", TextView.class);
    target.attack_btn = Utils.findRequiredViewAsType(source, R.id.attack_btn, "field 'attack_btn'", Button.class);
    target.filed_stadium = Utils.findRequiredViewAsType(source, R.id.filed_stadium, "field 'filed_stadium'", ImageView.class);
    target.attack_price = Utils.findRequiredViewAsType(source, R.id.attack_price, "field 'attack_price'", TextView.class);
  }

  @Override
  public void unbind() {
    UserFieldsListAdapter.ItemHolder target = this.target;
    // Throws on a second unbind, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.field_name = null;
    target.field_level = null;
    target.field_rating = null;
    target.field_distance = null;
    target.attack_btn = null;
    target.filed_stadium = null;
    target.attack_price = null;
  }
}
