/*
 * Fills a field result row holder with its name, level and rating views, each looked up by id in
 * the row view. Binding fails if any of them is missing. unbind sets the three fields back to
 * null, and a second unbind throws because the target reference is already cleared.
 */
package com.lorrodex.teritorio.ui.search;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class SearchFieldsAdapter$ItemHolder_ViewBinding implements Unbinder {
  private SearchFieldsAdapter.ItemHolder target;

  public SearchFieldsAdapter$ItemHolder_ViewBinding(SearchFieldsAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.field_name = Utils.findRequiredViewAsType(source, R.id.field_name, "field 'field_name'", TextView.class);
    target.field_level = Utils.findRequiredViewAsType(source, R.id.field_level, "field 'field_level'", TextView.class);
    target.field_rating = Utils.findRequiredViewAsType(source, R.id.field_rating, "field 'field_rating'", RatingBar.class);
  }

  @Override
  public void unbind() {
    SearchFieldsAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.field_name = null;
    target.field_level = null;
    target.field_rating = null;
  }
}
