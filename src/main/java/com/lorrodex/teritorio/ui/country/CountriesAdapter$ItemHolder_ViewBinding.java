/*
 * Assigns a country row holder's name field from the row's name view, which must exist or the
 * lookup throws; unbind clears the field, and a second unbind call throws instead of repeating the
 * release.
 */
package com.lorrodex.teritorio.ui.country;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class CountriesAdapter$ItemHolder_ViewBinding implements Unbinder {
  private CountriesAdapter.ItemHolder target;

  public CountriesAdapter$ItemHolder_ViewBinding(CountriesAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    CountriesAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
