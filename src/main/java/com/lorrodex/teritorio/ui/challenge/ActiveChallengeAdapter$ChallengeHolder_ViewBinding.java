/*
 * Wires an active-challenge row holder to its layout. The constructor looks up each required child
 * view by id, casts it to the field's type and stores it on the holder. Taps on the action view go
 * through a debouncing listener to the holder's start handler. unbind reverses this only once: it
 * clears every holder field and the listener, and a second call throws.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

public class ActiveChallengeAdapter$ChallengeHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields get filled; unbind sets this to null, which is how it detects a repeated
     * call.
     */
    private ActiveChallengeAdapter.ChallengeHolder target;

    /**
     * Kept so unbind can detach the click listener from the same view it was set on.
     */
    private View clickView;

    public ActiveChallengeAdapter$ChallengeHolder_ViewBinding(final ActiveChallengeAdapter.ChallengeHolder target, View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.challenge_image, "field 'image'", UserAvatarView.class);
        target.teamImage = Utils.findRequiredViewAsType(source, R.id.challenge_team_photo, "field 'teamImage'", ImageView.class);
        target.titleName = Utils.findRequiredViewAsType(source, R.id.challenge_title_name, "field 'titleName'", TextView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.challenge_user_name, "field 'username'", TextView.class);
        target.team = Utils.findRequiredViewAsType(source, R.id.challenge_team_name, "field 'team'", TextView.class);
        target.clan = Utils.findRequiredViewAsType(source, R.id.challenge_clan, "field 'clan'", TextView.class);
        target.score = Utils.findRequiredViewAsType(source, R.id.challenge_score, "field 'score'", TextView.class);
        // Fetched once as a plain View so it serves as the click source and, after the cast below,
        // as the holder's TextView field; a missing view throws with the description shown.
        clickView = Utils.findRequiredView(source, R.id.challenge_action, "field 'actionView' and method 'onStartClicked'");
        target.actionView = Utils.castView(clickView, R.id.challenge_action, "field 'actionView'", TextView.class);
        // ButterKnife's debouncing listener filters out rapid repeat taps before the holder's
        // handler runs.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onStartClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ActiveChallengeAdapter.ChallengeHolder target = this.target;
        // A null target means unbind already ran on this binding.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.teamImage = null;
        target.titleName = null;
        target.username = null;
        target.team = null;
        target.clan = null;
        target.score = null;
        target.actionView = null;

        // Detaching the listener drops the anonymous class's reference to the holder, so the
        // holder is no longer reachable through the view.
        clickView.setOnClickListener(null);
        clickView = null;
    }
}
