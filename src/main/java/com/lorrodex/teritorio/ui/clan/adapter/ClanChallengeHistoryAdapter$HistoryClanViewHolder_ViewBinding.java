/*
 * Fills the view fields for one clan side of a challenge history row from views found by id under
 * the given root. On unbind it nulls those fields so the holder no longer references the views.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanChallengeHistoryAdapter$HistoryClanViewHolder_ViewBinding implements Unbinder {
  private ClanChallengeHistoryAdapter.HistoryClanViewHolder target;

  public ClanChallengeHistoryAdapter$HistoryClanViewHolder_ViewBinding(ClanChallengeHistoryAdapter.HistoryClanViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if the id is absent under source or the view is not of the named
    // class, and the error message names the field.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.clan_image, "field 'imageView'", ImageView.class);
    target.teamImageView = Utils.findRequiredViewAsType(source, R.id.clan_team_image, "field 'teamImageView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.clan_name, "field 'nameView'", TextView.class);
    target.teamNameView = Utils.findRequiredViewAsType(source, R.id.clan_team_name, "field 'teamNameView'", TextView.class);
    target.rewardView = Utils.findRequiredViewAsType(source, R.id.clan_reward, "field 'rewardView'", TextView.class);
    // The winner label is bound as a plain View because the holder only shows or hides it.
    target.winnerView = Utils.findRequiredView(source, R.id.clan_winner_label, "field 'winnerView'");
  }

  @Override
  public void unbind() {
    ClanChallengeHistoryAdapter.HistoryClanViewHolder target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.teamImageView = null;
    target.nameView = null;
    target.teamNameView = null;
    target.rewardView = null;
    target.winnerView = null;
  }
}
