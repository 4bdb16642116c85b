/*
 * Connects StatsActivity to its inflated layout. The constructor looks up each required view in
 * source, assigns it to the matching activity field, and attaches click listeners that call the
 * activity's click methods. Views that carry a listener are also kept in this object's own fields
 * so unbind can detach them. unbind clears every activity field and listener and may run only once
 * after construction; a second call throws.
 */
package com.lorrodex.teritorio.ui.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class StatsActivity_ViewBinding implements Unbinder
{
    /**
     * Set to null by unbind, which is how a repeat call is detected.
     */
    private StatsActivity target;

    /**
     * Clickable views kept only for unbind. Of these, only the season container is also stored on
     * the activity.
     */
    private View seasonContainerView;
    private View hallOfFameView;
    private View clubsHeaderView;
    private View clansHeaderView;
    private View playersHeaderView;
    private View fansHeaderView;
    private View leagueHeaderView;
    private View backView;

    public StatsActivity_ViewBinding(final StatsActivity target, View source)
    {
        this.target = target;

        View view;
        // ButterKnife's findRequiredView throws an IllegalStateException naming the field when the
        // id is absent from source, so a layout missing any of these ids fails at bind time.
        target.scrollContainer = Utils.findRequiredView(source, R.id.stats_scroll_container, "field 'scrollContainer'");
        target.progressView = Utils.findRequiredView(source, R.id.stats_progress, "field 'progressView'");
        // findRequiredViewAsType also casts the view, so this id must be a ViewGroup.
        target.leagueContainer = Utils.findRequiredViewAsType(source, R.id.stats_league_container, "field 'leagueContainer'", ViewGroup.class);
        target.leagueAwardsContainer = Utils.findRequiredView(source, R.id.stats_league_awards, "field 'leagueAwardsContainer'");
        target.playersContainer = Utils.findRequiredViewAsType(source, R.id.stats_players_container, "field 'playersContainer'", ViewGroup.class);
        target.playersAwardsContainer = Utils.findRequiredView(source, R.id.stats_players_awards, "field 'playersAwardsContainer'");
        target.fansContainer = Utils.findRequiredViewAsType(source, R.id.stats_fans_container, "field 'fansContainer'", ViewGroup.class);
        target.clubsContainer = Utils.findRequiredViewAsType(source, R.id.stats_clubs_container, "field 'clubsContainer'", ViewGroup.class);
        target.clansContainer = Utils.findRequiredViewAsType(source, R.id.stats_clans_container, "field 'clansContainer'", ViewGroup.class);
        target.clansAwardsContainer = Utils.findRequiredView(source, R.id.stats_clans_awards, "field 'clansAwardsContainer'");
        // This view is both an activity field and a click target, so it is assigned to both
        // places.
        view = Utils.findRequiredView(source, R.id.stats_season_container, "field 'seasonContainer' and method 'toggleSeasonList'");
        target.seasonContainer = view;
        seasonContainerView = view;
        // ButterKnife's DebouncingOnClickListener ignores clicks that arrive before the next frame
        // after an accepted one. A double tap therefore toggles the season list once instead of
        // folding it straight back.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toggleSeasonList();
            }
        });
        target.seasonList = Utils.findRequiredViewAsType(source, R.id.stats_season_list, "field 'seasonList'", ViewGroup.class);
        target.seasonListView = Utils.findRequiredViewAsType(source, R.id.stats_season_list_view, "field 'seasonListView'", RecyclerView.class);
        target.seasonDuration = Utils.findRequiredViewAsType(source, R.id.stats_season_current_text, "field 'seasonDuration'", TextView.class);
        target.seasonNumber = Utils.findRequiredViewAsType(source, R.id.stats_season_number, "field 'seasonNumber'", TextView.class);
        target.seasonLabel = Utils.findRequiredView(source, R.id.stats_season_label, "field 'seasonLabel'");
        // The hall-of-fame, header and back views are looked up only to attach listeners; the
        // activity keeps no fields for them.
        view = Utils.findRequiredView(source, R.id.stats_hall_of_fame, "method 'onHallOfFameClicked'");
        hallOfFameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHallOfFameClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.stats_clubs_header, "method 'onClubStatsMoreClick'");
        clubsHeaderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClubStatsMoreClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.stats_clans_header, "method 'onClanStatsMoreClick'");
        clansHeaderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClanStatsMoreClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.stats_players_header, "method 'onPlayerStatsMoreClick'");
        playersHeaderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlayerStatsMoreClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.stats_fans_header, "method 'onFansStatsMoreClick'");
        fansHeaderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFansStatsMoreClick();
            }
        });
        // Each header listener calls the activity method that opens the matching details screen.
        view = Utils.findRequiredView(source, R.id.stats_league_header, "method 'onLeagueStatsMoreClick'");
        leagueHeaderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeagueStatsMoreClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.stats_back, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind()
    {
        // target is copied and nulled first, so a second unbind reaches the throw below.
        StatsActivity target = this.target;
        if(target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Drops the activity's references to the view hierarchy.
        target.scrollContainer = null;
        target.progressView = null;
        target.leagueContainer = null;
        target.leagueAwardsContainer = null;
        target.playersContainer = null;
        target.playersAwardsContainer = null;
        target.fansContainer = null;
        target.clubsContainer = null;
        target.clansContainer = null;
        target.clansAwardsContainer = null;
        target.seasonContainer = null;
        target.seasonList = null;
        target.seasonListView = null;
        target.seasonDuration = null;
        target.seasonNumber = null;
        target.seasonLabel = null;

        // Listeners are removed before the references are dropped, so the views stop holding the
        // anonymous listeners that refer to the activity.
        seasonContainerView.setOnClickListener(null);
        seasonContainerView = null;
        hallOfFameView.setOnClickListener(null);
        hallOfFameView = null;
        clubsHeaderView.setOnClickListener(null);
        clubsHeaderView = null;
        clansHeaderView.setOnClickListener(null);
        clansHeaderView = null;
        playersHeaderView.setOnClickListener(null);
        playersHeaderView = null;
        fansHeaderView.setOnClickListener(null);
        fansHeaderView = null;
        leagueHeaderView.setOnClickListener(null);
        leagueHeaderView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
