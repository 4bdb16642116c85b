/*
 * Looks up the base fragment's list, empty-title and empty-message views and stores them in its
 * fields. unbind nulls them again and throws if called a second time.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class ClanMembersBaseFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind so a repeated call is detected.
   */
  private ClanMembersBaseFragment target;

  public ClanMembersBaseFragment_ViewBinding(ClanMembersBaseFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.clan_member_list, "field 'listView'", SuperRecyclerView.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitle'", TextView.class);
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    ClanMembersBaseFragment target = this.target;
    // Throws on a second unbind, after the fields have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyTitle = null;
    target.emptyMessage = null;
  }
}
