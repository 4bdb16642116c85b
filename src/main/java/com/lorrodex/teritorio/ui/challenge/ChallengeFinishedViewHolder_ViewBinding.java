/*
 * Binds the result view's score, draw, close and rematch views by id onto a
 * ChallengeFinishedViewHolder, throwing if any is missing. unbind nulls them only once and throws
 * on a second call. The participant panels are bound by their own class, not here.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ChallengeFinishedViewHolder_ViewBinding implements Unbinder {
    private ChallengeFinishedViewHolder target;

    public ChallengeFinishedViewHolder_ViewBinding(ChallengeFinishedViewHolder target, View source) {
        this.target = target;

        target.scoreView = Utils.findRequiredViewAsType(source, R.id.challenge_score, "field 'scoreView'", TextView.class);
        target.drawView = Utils.findRequiredView(source, R.id.challenge_draw, "field 'drawView'");
        target.closeView = Utils.findRequiredView(source, R.id.challenge_close, "field 'closeView'");
        target.rematchView = Utils.findRequiredView(source, R.id.challenge_rematch, "field 'rematchView'");
    }

    @Override
    public void unbind() {
        ChallengeFinishedViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first is what makes a second unbind throw.
        this.target = null;

        target.scoreView = null;
        target.drawView = null;
        target.closeView = null;
        target.rematchView = null;
    }
}
