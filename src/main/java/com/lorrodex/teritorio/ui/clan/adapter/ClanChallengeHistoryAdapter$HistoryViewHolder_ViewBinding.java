/*
 * Binds the score text field of a challenge history row from the given root and clears it on
 * unbind. The two clan sides of the row are bound separately by their own holders.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanChallengeHistoryAdapter$HistoryViewHolder_ViewBinding implements Unbinder {
  private ClanChallengeHistoryAdapter.HistoryViewHolder target;

  public ClanChallengeHistoryAdapter$HistoryViewHolder_ViewBinding(ClanChallengeHistoryAdapter.HistoryViewHolder target,
      View source) {
    this.target = target;

    target.scoreView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_score, "field 'scoreView'", TextView.class);
  }

  @Override
  public void unbind() {
    ClanChallengeHistoryAdapter.HistoryViewHolder target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scoreView = null;
  }
}
