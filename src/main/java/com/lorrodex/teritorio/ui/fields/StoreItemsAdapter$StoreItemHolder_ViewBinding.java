/*
 * Binds a store-item holder's views from an inflated store item layout and loads the shop item
 * names array from resources. unbind clears the view fields once and throws on a second call.
 */
package com.lorrodex.teritorio.ui.fields;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.UpgradeBtnSmall;

public class StoreItemsAdapter$StoreItemHolder_ViewBinding implements Unbinder {
  private StoreItemsAdapter.StoreItemHolder target;

  public StoreItemsAdapter$StoreItemHolder_ViewBinding(StoreItemsAdapter.StoreItemHolder target,
      View source) {
    this.target = target;

    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", TextView.class);
    // The holder's shirt_icon comes from the dres_icon id.
    target.shirt_icon = Utils.findRequiredViewAsType(source, R.id.dres_icon, "field 'shirt_icon'", ImageView.class);
    // lock_icon and item_price_daily stay plain Views because the holder only changes their
    // visibility.
    target.lock_icon = Utils.findRequiredView(source, R.id.lock_icon, "field 'lock_icon'");
    target.item_price_daily = Utils.findRequiredView(source, R.id.item_price_daily, "field 'item_price_daily'");
    target.item_price = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'item_price'", TextView.class);
    target.upgrade_profit_button = Utils.findRequiredViewAsType(source, R.id.upgrade_profit_button, "field 'upgrade_profit_button'", UpgradeBtnSmall.class);
    // Read once per holder from the view's resources. It is not a view, so unbind leaves it in
    // place.
    target.itemNames = source.getContext().getResources().getStringArray(R.array.field_shop_items);
  }

  @Override
  public void unbind() {
    StoreItemsAdapter.StoreItemHolder target = this.target;
    // A repeated unbind fails rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_name = null;
    target.shirt_icon = null;
    target.lock_icon = null;
    target.item_price_daily = null;
    target.item_price = null;
    target.upgrade_profit_button = null;
  }
}
