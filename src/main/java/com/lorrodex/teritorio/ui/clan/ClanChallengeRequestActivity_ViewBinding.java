/*
 * Connects the request screen's layout to its fields and click handlers, and disconnects them
 * again. The constructor looks up each view by id and fails at once if a required one is missing;
 * the start button is stored in a field and also forwards clicks to onStartClick, while the
 * previous, next and close buttons only forward clicks. The listener views are kept so unbind can
 * detach them after clearing the activity's fields.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class ClanChallengeRequestActivity_ViewBinding implements Unbinder {
    private ClanChallengeRequestActivity target;

    private View startView;
    private View nextView;
    private View prevView;
    private View closeView;

    /**
     * Every click goes through a debouncing listener, which drops taps arriving right after
     * another bound click.
     */
    public ClanChallengeRequestActivity_ViewBinding(final ClanChallengeRequestActivity target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_member_list, "field 'listView'", SuperRecyclerView.class);
        target.countContainer = Utils.findRequiredView(source, R.id.clan_challenge_request_count_container, "field 'countContainer'");
        target.countView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_request_selected_count, "field 'countView'", TextView.class);
        target.memberStatusView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_request_member_status, "field 'memberStatusView'", TextView.class);

        // One lookup serves both the field and the click binding, so the same view is cast into
        // startButton and given the listener.
        View view = Utils.findRequiredView(source, R.id.clan_challenge_request_button, "field 'startButton' and method 'onStartClick'");

        target.startButton = Utils.castView(view, R.id.clan_challenge_request_button, "field 'startButton'", TextView.class);
        this.startView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStartClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.clan_challenge_request_count_previous, "method 'onPreviousCountClicked'");

        this.prevView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPreviousCountClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.clan_challenge_request_count_next, "method 'onNextCountClicked'");

        this.nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextCountClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.clan_challenge_request_close, "method 'onCloseClicked'");

        this.closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ClanChallengeRequestActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.listView = null;
        target.countContainer = null;
        target.countView = null;
        target.memberStatusView = null;
        target.startButton = null;

        // Removing the listeners stops the views from calling into the activity after unbinding.
        this.startView.setOnClickListener(null);
        this.startView = null;
        this.prevView.setOnClickListener(null);
        this.prevView = null;
        this.nextView.setOnClickListener(null);
        this.nextView = null;
        this.closeView.setOnClickListener(null);
        this.closeView = null;
    }
}
