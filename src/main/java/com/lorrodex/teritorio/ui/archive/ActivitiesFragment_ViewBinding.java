/*
 * Finds the spinner, list and empty-title views in the fragment's root view and stores them in the
 * fragment's fields, then clears those fields on unbind. Each lookup fails with an error naming
 * the field if its id is absent or of the wrong class, and a second unbind throws instead of
 * clearing again.
 */
package com.lorrodex.teritorio.ui.archive;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class ActivitiesFragment_ViewBinding implements Unbinder {
  private ActivitiesFragment target;

  public ActivitiesFragment_ViewBinding(ActivitiesFragment target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.activities_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.activities_list, "field 'listView'", SuperRecyclerView.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivitiesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.listView = null;
    target.emptyTitle = null;
  }
}
