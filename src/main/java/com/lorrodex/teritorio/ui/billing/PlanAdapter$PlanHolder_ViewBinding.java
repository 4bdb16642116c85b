/*
 * Connects a PlanHolder to its item view. The constructor looks up the value, price and image
 * views by id and stores them in the holder's fields. It also gives the price view a debounced
 * click listener that calls onBuyClick. unbind undoes all of this once, clearing the fields and
 * the listener, and a second call throws.
 */
package com.lorrodex.teritorio.ui.billing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.GradientShadowText;

public class PlanAdapter$PlanHolder_ViewBinding implements Unbinder {
  private PlanAdapter.PlanHolder target;

  private View view;

  public PlanAdapter$PlanHolder_ViewBinding(final PlanAdapter.PlanHolder target, View source) {
    this.target = target;

    target.valueView = Utils.findRequiredViewAsType(source, R.id.plan_value, "field 'valueView'", GradientShadowText.class);
    // The description string names both the field and the click method, so a missing plan_price
    // view fails with a message that points at both.
    View view = Utils.findRequiredView(source, R.id.plan_price, "field 'priceView' and method 'onBuyClick'");
    target.priceView = Utils.castView(view, R.id.plan_price, "field 'priceView'", TextView.class);
    // The price view is kept in a field so that unbind can detach its click listener.
    this.view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyClick();
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.plan_image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlanAdapter.PlanHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valueView = null;
    target.priceView = null;
    target.imageView = null;

    view.setOnClickListener(null);
    view = null;
  }
}
