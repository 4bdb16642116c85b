/*
 * Binds the view references of a field list row holder to the views of an inflated row layout, and
 * releases them again. The constructor looks up each view by resource id and assigns it to the
 * matching holder field. unbind clears them all and may run only once per binding.
 */
package com.lorrodex.teritorio.ui.fields;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.FieldUpgradeButtonSmall;

public class FieldsListAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Points to the holder whose fields are filled; it is set to null once unbind has run.
   */
  private FieldsListAdapter.ItemHolder target;

  /**
   * Each lookup uses ButterKnife's required-view helpers, which throw an exception naming the
   * quoted field when the id is absent from source. The typed variant also casts the view to the
   * given class.
   */
  public FieldsListAdapter$ItemHolder_ViewBinding(FieldsListAdapter.ItemHolder target, View source) {
    this.target = target;

    target.field_name = Utils.findRequiredViewAsType(source, R.id.field_name, "field 'field_name'", TextView.class);
    target.field_level = Utils.findRequiredViewAsType(source, R.id.field_level, "field 'field_level'", TextView.class);
    target.field_rating = Utils.findRequiredViewAsType(source, R.id.field_rating, "field 'field_rating'", RatingBar.class);
    target.field_distance = Utils.findRequiredViewAsType(source, R.id.field_distance, "field 'field_distance'", TextView.class);
    target.store_items_num = Utils.findRequiredViewAsType(source, R.id.store_items_num, "field 'store_items_num'", TextView.class);
    target.store_daily_income = Utils.findRequiredViewAsType(source, R.id.store_daily_income, "field 'store_daily_income'", TextView.class);
    target.upgrade_protection_level_btn = Utils.findRequiredViewAsType(source, R.id.upgrade_protection_level_btn, "field 'upgrade_protection_level_btn'", FieldUpgradeButtonSmall.class);
    // Left as a plain View because the holder only toggles its visibility.
    target.fan_store_details = Utils.findRequiredView(source, R.id.fan_store_details, "field 'fan_store_details'");
    target.store_item_views = Utils.findRequiredViewAsType(source, R.id.store_item_views, "field 'store_item_views'", RecyclerView.class);
    target.filed_add_bookmark = Utils.findRequiredViewAsType(source, R.id.filed_add_bookmark, "field 'filed_add_bookmark'", ImageView.class);
    target.field_icon = Utils.findRequiredViewAsType(source, R.id.field_icon, "field 'field_icon'", ImageView.class);
    // The resource ids for the instant-upgrade views carry an upgrade_protection_level_ prefix
    // that the holder field names drop.
    target.protection_instant_container = Utils.findRequiredView(source, R.id.upgrade_protection_level_instant_container,
            "field 'protection_instant_container'");
    target.protection_instant_text = Utils.findRequiredViewAsType(source, R.id.upgrade_protection_level_instant_text,
            "field 'protection_instant_text'", TextView.class);
    target.protection_instant_button = Utils.findRequiredViewAsType(source, R.id.upgrade_protection_level_instant_btn,
            "field 'protection_instant_button'", TextView.class);
    target.field_upgrade_container = Utils.findRequiredView(source, R.id.field_upgrade_container,
            "field 'field_upgrade_container'");
  }

  @Override
  public void unbind() {
    FieldsListAdapter.ItemHolder target = this.target;
    // A second unbind on the same binding fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every view field stops the holder from pointing at views of a discarded layout.
    target.field_name = null;
    target.field_level = null;
    target.field_rating = null;
    target.field_distance = null;
    target.store_items_num = null;
    target.store_daily_income = null;
    target.upgrade_protection_level_btn = null;
    target.fan_store_details = null;
    target.store_item_views = null;
    target.filed_add_bookmark = null;
    target.field_icon = null;
    target.protection_instant_container = null;
    target.protection_instant_text = null;
    target.protection_instant_button = null;
    target.field_upgrade_container = null;
  }
}
