/*
 * Fills a location result row holder with its single title view, failing if the id is missing.
 * unbind clears it and throws if called twice.
 */
package com.lorrodex.teritorio.ui.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class SearchLocationAdapter$ItemHolder_ViewBinding implements Unbinder {
  private SearchLocationAdapter.ItemHolder target;

  public SearchLocationAdapter$ItemHolder_ViewBinding(SearchLocationAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchLocationAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
