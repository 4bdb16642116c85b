/*
 * Looks up the fragment's five views by id when its view is created and assigns them to its
 * fields, throwing if any required view is missing. unbind clears them all; it may run only once
 * and throws if the bindings were already cleared. No click handlers are attached, so only the
 * field references need releasing.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ActiveChallengesFragment_ViewBinding implements Unbinder {
    private ActiveChallengesFragment target;

    public ActiveChallengesFragment_ViewBinding(ActiveChallengesFragment target, View source) {
        this.target = target;

        target.progressView = Utils.findRequiredView(source, R.id.challenges_progress, "field 'progressView'");
        target.headerView = Utils.findRequiredView(source, R.id.challenge_header, "field 'headerView'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.challenges_list, "field 'recyclerView'", RecyclerView.class);
        target.emptyLayout = Utils.findRequiredView(source, R.id.challenges_empty, "field 'emptyLayout'");
        target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
    }

    @Override
    public void unbind() {
        ActiveChallengesFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first marks the binding as cleared for any later unbind call.
        this.target = null;

        target.progressView = null;
        target.headerView = null;
        target.recyclerView = null;
        target.emptyLayout = null;
        target.emptyMessage = null;
    }
}
