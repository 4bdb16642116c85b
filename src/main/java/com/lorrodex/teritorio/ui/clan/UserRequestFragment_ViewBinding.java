/*
 * Connects a UserRequestFragment's list, empty-title and empty-message fields to views found by id
 * under the given root, and clears them on unbind. Each lookup is required and typed, so a missing
 * id or a wrong view class throws at construction instead of failing later.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class UserRequestFragment_ViewBinding implements Unbinder {
  private UserRequestFragment target;

  public UserRequestFragment_ViewBinding(UserRequestFragment target, View source) {
    // The target is kept so that unbind can clear the same fragment.
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.clan_request_list, "field 'listView'", SuperRecyclerView.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitle'", TextView.class);
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    UserRequestFragment target = this.target;
    // unbind can run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyTitle = null;
    target.emptyMessage = null;
  }
}
