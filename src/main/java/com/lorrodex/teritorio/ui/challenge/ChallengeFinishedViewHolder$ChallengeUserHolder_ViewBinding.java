/*
 * Fills one participant panel of the finished-challenge view from the container passed in: avatar,
 * team photo, title, winner label, name, team, clan and coins. Each view is looked up by id, cast
 * to the field's type, and a missing one throws. Both the challenger and challengee containers are
 * bound with the same ids, so searching only the given container keeps each panel's lookups local.
 * unbind clears all eight fields once; a second call throws.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

public class ChallengeFinishedViewHolder$ChallengeUserHolder_ViewBinding implements Unbinder {
    private ChallengeFinishedViewHolder.ChallengeUserHolder target;

    /**
     * source is the panel container, not the whole result view.
     */
    public ChallengeFinishedViewHolder$ChallengeUserHolder_ViewBinding(ChallengeFinishedViewHolder.ChallengeUserHolder target,
                                                                       View source) {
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
        ChallengeFinishedViewHolder.ChallengeUserHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first is what makes a second unbind throw.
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
