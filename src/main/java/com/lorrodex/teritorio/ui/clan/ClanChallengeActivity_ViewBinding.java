/*
 * Connects ClanChallengeActivity's annotated fields to views in its layout by id, and wires the
 * title, history button and back button to the activity's click methods; unbind reverses all of
 * it. The constructor runs during ButterKnife.bind, so every field is set before onCreate goes on
 * to use them. Each lookup is required, so a layout missing any of these ids fails at bind time
 * with a message naming the field or method.
 */
package com.lorrodex.teritorio.ui.clan;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrodex.teritorio.R;

public class ClanChallengeActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind nulls it, which is how a second unbind is detected.
     */
    private ClanChallengeActivity target;

    /**
     * Views holding click listeners, kept separately so unbind can clear their listeners after the
     * activity's fields are nulled.
     */
    private View historyClickView;
    private View infoClickView;
    private View backClickView;

    public ClanChallengeActivity_ViewBinding(final ClanChallengeActivity target, View source) {
        this.target = target;

        target.timeContainer = Utils.findRequiredView(source, R.id.clan_challenge_time_container, "field 'timeContainer'");
        target.timeView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_time_value, "field 'timeView'", TextView.class);
        target.rewardContainer = Utils.findRequiredView(source, R.id.clan_challenge_reward_container, "field 'rewardContainer'");
        target.rewardView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_reward_amount, "field 'rewardView'", TextView.class);
        target.scoreContainer = Utils.findRequiredView(source, R.id.clan_challenge_score_container, "field 'scoreContainer'");
        target.leftClanContainer = Utils.findRequiredView(source, R.id.clan_challenge_left_clan, "field 'leftClanContainer'");
        target.rightClanContainer = Utils.findRequiredView(source, R.id.clan_challenge_right_clan, "field 'rightClanContainer'");
        target.totalScoreView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_total_score, "field 'totalScoreView'", TextView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.clan_challenge_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.historyLabel = Utils.findRequiredView(source, R.id.clan_challenge_history_label, "field 'historyLabel'");
        // The history view is both a field and a click target, so one lookup fills historyButton
        // and the listener reference.
        View view = Utils.findRequiredView(source, R.id.clan_challenge_history, "field 'historyButton' and method 'onHistoryClicked'");
        target.historyButton = view;
        historyClickView = view;
        // Debounced listeners drop a repeat click that arrives before the previous one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHistoryClicked();
            }
        });
        target.pairListView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_pair_list, "field 'pairListView'", RecyclerView.class);
        target.statusContainer = Utils.findRequiredView(source, R.id.clan_challenge_status_container, "field 'statusContainer'");
        target.statusTitleView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_status_title, "field 'statusTitleView'", TextView.class);
        target.statusButton = Utils.findRequiredViewAsType(source, R.id.clan_challenge_status_button, "field 'statusButton'", TextView.class);
        target.searchAnimation = Utils.findRequiredViewAsType(source, R.id.clan_challenge_search_animation, "field 'searchAnimation'", LottieAnimationView.class);
        target.searchOverlay = Utils.findRequiredView(source, R.id.clan_challenge_search_overlay, "field 'searchOverlay'");
        target.progressView = Utils.findRequiredView(source, R.id.clan_challenge_progress, "field 'progressView'");
        // The title and back button are bound only for clicks and have no matching field in the
        // activity.
        view = Utils.findRequiredView(source, R.id.clan_challenge_title, "method 'onInfoClicked'");
        infoClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onInfoClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.clan_challenge_toolbar_back, "method 'onBackClicked'");
        backClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ClanChallengeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.timeContainer = null;
        target.timeView = null;
        target.rewardContainer = null;
        target.rewardView = null;
        target.scoreContainer = null;
        target.leftClanContainer = null;
        target.rightClanContainer = null;
        target.totalScoreView = null;
        target.refreshLayout = null;
        target.historyLabel = null;
        target.historyButton = null;
        target.pairListView = null;
        target.statusContainer = null;
        target.statusTitleView = null;
        target.statusButton = null;
        target.searchAnimation = null;
        target.searchOverlay = null;
        target.progressView = null;

        historyClickView.setOnClickListener(null);
        historyClickView = null;
        infoClickView.setOnClickListener(null);
        infoClickView = null;
        backClickView.setOnClickListener(null);
        backClickView = null;
    }
}
