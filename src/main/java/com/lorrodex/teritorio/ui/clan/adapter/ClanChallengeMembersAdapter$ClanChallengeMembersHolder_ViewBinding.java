/*
 * Binds a challenge member row holder's index, avatar, name, title and toggle fields to views
 * under the given root. Clicks on the toggle reach the holder's onToggleClicked through a
 * debouncing listener. unbind clears the fields and detaches that listener, and it can run only
 * once.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanChallengeMembersAdapter$ClanChallengeMembersHolder_ViewBinding implements Unbinder {
  private ClanChallengeMembersAdapter.ClanChallengeMembersHolder target;

  /**
   * Kept separately so unbind can remove the click listener after the target's own reference has
   * been nulled.
   */
  private View toggleView;

  public ClanChallengeMembersAdapter$ClanChallengeMembersHolder_ViewBinding(final ClanChallengeMembersAdapter.ClanChallengeMembersHolder target,
      View source) {
    this.target = target;

    target.indexView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_member_index, "field 'indexView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_member_image, "field 'imageView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_member_name, "field 'nameView'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_member_title, "field 'titleView'", TextView.class);
    View view;
    // The toggle is looked up once as a plain View, so the same instance is cast for the field and
    // also receives the listener.
    view = Utils.findRequiredView(source, R.id.clan_challenge_member_toggle, "field 'toggleView' and method 'onToggleClicked'");
    target.toggleView = Utils.castView(view, R.id.clan_challenge_member_toggle, "field 'toggleView'", TextView.class);
    toggleView = view;
    // The debouncing listener drops rapid repeat clicks, so a fast double tap toggles only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToggleClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ClanChallengeMembersAdapter.ClanChallengeMembersHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indexView = null;
    target.imageView = null;
    target.nameView = null;
    target.titleView = null;
    target.toggleView = null;

    // Detaching the listener stops the view from calling back into a holder that is no longer
    // bound.
    toggleView.setOnClickListener(null);
    toggleView = null;
  }
}
