/*
 * Assigns ChallengeReceivedViewHolder's seven bound view fields from the source view and sets them
 * to null on unbind. It registers no listeners, since the holder wires its play button itself.
 * ButterKnife.bind in the holder's constructor creates it. Each lookup throws, naming the field,
 * when the id is missing or the view has the wrong type.
 */
package com.lorrodex.teritorio.ui.attack;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

public class ChallengeReceivedViewHolder_ViewBinding implements Unbinder {
  private ChallengeReceivedViewHolder target;

  public ChallengeReceivedViewHolder_ViewBinding(ChallengeReceivedViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.challenge_image, "field 'image'", UserAvatarView.class);
    target.teamImage = Utils.findRequiredViewAsType(source, R.id.challenge_team_photo, "field 'teamImage'", ImageView.class);
    target.titleName = Utils.findRequiredViewAsType(source, R.id.challenge_title_name, "field 'titleName'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.challenge_user_name, "field 'username'", TextView.class);
    target.team = Utils.findRequiredViewAsType(source, R.id.challenge_team_name, "field 'team'", TextView.class);
    target.clan = Utils.findRequiredViewAsType(source, R.id.challenge_clan, "field 'clan'", TextView.class);
    target.results = Utils.findRequiredViewAsType(source, R.id.challenge_results_value, "field 'results'", TextView.class);
  }

  @Override
  public void unbind() {
    ChallengeReceivedViewHolder target = this.target;
    // Only one unbind is allowed; target doubles as the still-bound marker and is cleared before
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.teamImage = null;
    target.titleName = null;
    target.username = null;
    target.team = null;
    target.clan = null;
    target.results = null;
  }
}
