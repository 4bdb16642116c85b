/*
 * Fills a fields-section header holder with its title text view, show-all button and section label
 * string. The label is set here, before the holder's constructor uses it for the header text.
 * unbind clears only the two view fields and throws if called twice.
 */
package com.lorrodex.teritorio.ui.search;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class SearchFieldsAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private SearchFieldsAdapter.HeaderHolder target;

  public SearchFieldsAdapter$HeaderHolder_ViewBinding(SearchFieldsAdapter.HeaderHolder target,
      View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.show_all = Utils.findRequiredViewAsType(source, R.id.show_all, "field 'show_all'", Button.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.fieldsLabel = res.getString(R.string.search_fields);
  }

  @Override
  public void unbind() {
    SearchFieldsAdapter.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.show_all = null;
  }
}
