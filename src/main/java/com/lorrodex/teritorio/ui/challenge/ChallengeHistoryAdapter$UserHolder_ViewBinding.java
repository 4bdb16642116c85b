/*
 * Connects one ChallengeHistoryAdapter.UserHolder to the views inside a player container. The
 * constructor looks up eight child views by id and casts each into the holder's fields, and unbind
 * clears them again. The binding keeps its target only until unbind runs, so unbind can succeed
 * only once.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

public class ChallengeHistoryAdapter$UserHolder_ViewBinding implements Unbinder {
  private ChallengeHistoryAdapter.UserHolder target;

  /**
   * Each lookup is required. If source lacks the id, or the view has a different type, Butter
   * Knife throws, and the quoted field name appears in the message.
   */
  public ChallengeHistoryAdapter$UserHolder_ViewBinding(ChallengeHistoryAdapter.UserHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.challenge_image, "field 'image'", UserAvatarView.class);
    target.teamImage = Utils.findRequiredViewAsType(source, R.id.challenge_team_photo, "field 'teamImage'", ImageView.class);
    target.titleName = Utils.findRequiredViewAsType(source, R.id.challenge_title_name, "field 'titleName'", TextView.class);
    target.winnerLabel = Utils.findRequiredViewAsType(source, R.id.challenge_winner_label, "field 'winnerLabel'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.challenge_user_name, "field 'username'", TextView.class);
    target.team = Utils.findRequiredViewAsType(source, R.id.challenge_team_name, "field 'team'", TextView.class);
    target.clan = Utils.findRequiredViewAsType(source, R.id.challenge_clan, "field 'clan'", TextView.class);
    target.coins = Utils.findRequiredViewAsType(source, R.id.challenge_coins, "field 'coins'", TextView.class);
  }

  @Override
  public void unbind() {
    ChallengeHistoryAdapter.UserHolder target = this.target;
    // A second unbind finds target already null and throws rather than passing silently. Setting
    // this.target to null before clearing the fields is what makes that check work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.teamImage = null;
    target.titleName = null;
    target.winnerLabel = null;
    target.username = null;
    target.team = null;
    target.clan = null;
    target.coins = null;
  }
}
