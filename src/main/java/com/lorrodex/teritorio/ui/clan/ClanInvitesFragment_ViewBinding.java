/*
 * Adds a debounced click binding from the invite button to onInviteClicked, on top of the list and
 * empty-state bindings set up by the parent binding.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanInvitesFragment_ViewBinding extends ClanMembersBaseFragment_ViewBinding {
  private ClanInvitesFragment target;

  private View inviteButton;

  public ClanInvitesFragment_ViewBinding(final ClanInvitesFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.clan_invites_button, "method 'onInviteClicked'");
    inviteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInviteClicked();
      }
    });
  }

  /**
   * Clears this class's own click listener first, then lets the parent clear the shared view
   * fields.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    inviteButton.setOnClickListener(null);
    inviteButton = null;

    super.unbind();
  }
}
