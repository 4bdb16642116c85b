/*
 * Fills a team row holder's photo and name fields from views found in the row, and clears them
 * again on unbind; each lookup throws if the layout lacks that id.
 */
package com.lorrodex.teritorio.ui.clubs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class TeamsAdapter$ItemHolder_ViewBinding implements Unbinder {
  private TeamsAdapter.ItemHolder target;

  public TeamsAdapter$ItemHolder_ViewBinding(TeamsAdapter.ItemHolder target, View source) {
    this.target = target;

    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    TeamsAdapter.ItemHolder target = this.target;
    // Clearing target first makes a second unbind call fail here rather than silently repeating
    // the release.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.name = null;
  }
}
