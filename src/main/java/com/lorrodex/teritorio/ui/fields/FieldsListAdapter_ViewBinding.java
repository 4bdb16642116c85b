/*
 * Fills the adapter's DEFAULT_NAME from the string resource using the given context. No views are
 * bound, so unbind has nothing to release.
 */
package com.lorrodex.teritorio.ui.fields;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import com.lorrodex.teritorio.R;

public class FieldsListAdapter_ViewBinding implements Unbinder {
  @Deprecated
  public FieldsListAdapter_ViewBinding(FieldsListAdapter target, View source) {
    // Only the view's context is used.
    this(target, source.getContext());
  }

  public FieldsListAdapter_ViewBinding(FieldsListAdapter target, Context context) {
    target.DEFAULT_NAME = context.getResources().getString(R.string.field_default_name);
  }

  @Override
  public void unbind() {
  }
}
