/*
 * Binds ClanChallengeHistoryActivity's progress view and list by id and routes clicks on the close
 * view to onCloseClicked; unbind nulls both fields and removes that listener. A missing id fails
 * at bind time with a message naming the field or method.
 */
package com.lorrodex.teritorio.ui.clan;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanChallengeHistoryActivity_ViewBinding implements Unbinder {
    private ClanChallengeHistoryActivity target;

    private View closeClickView;

    public ClanChallengeHistoryActivity_ViewBinding(final ClanChallengeHistoryActivity target, View source) {
        this.target = target;

        target.progressView = Utils.findRequiredView(source, R.id.clan_challenge_history_progress, "field 'progressView'");
        target.listView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_history_list, "field 'listView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.clan_challenge_history_close, "method 'onCloseClicked'");
        closeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ClanChallengeHistoryActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.progressView = null;
        target.listView = null;

        closeClickView.setOnClickListener(null);
        closeClickView = null;
    }
}
