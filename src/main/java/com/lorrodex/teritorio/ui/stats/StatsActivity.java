/*
 * Shows the stats screen: five podium sections (league, players, fans, clubs, clans), each with
 * its top three entries, plus diamond award rows and a season picker. onCreate requests stats with
 * no season and, at the same time, requests the season list; the first season returned becomes the
 * selection. Picking a season or the hall of fame updates the header, folds the picker and
 * schedules a debounced reload through scheduleStatsLoad, which calls loadStats. loadStats reads
 * the shared selectedSeason and hallOfFame state, cancels any reply still in flight and rebinds
 * every section from the new StatsGlobal. Header taps open StatsDetailsActivity with a numeric
 * type code and the same season state.
 */
package com.lorrodex.teritorio.ui.stats;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Season;
import com.lorrodex.teritorio.data.models.StatsAward;
import com.lorrodex.teritorio.data.models.StatsFan;
import com.lorrodex.teritorio.data.models.StatsGlobal;
import com.lorrodex.teritorio.data.models.StatsItem;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.stats.adapter.StatsSeasonAdapter;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.util.ShareHelper;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableSingleObserver;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class StatsActivity extends BaseActivity implements StatsSeasonAdapter.SeasonListener
{

    /**
     * Season whose stats are shown; null before the season list arrives and while the hall of fame
     * is selected. loadStats and openStatsDetails both read it.
     */
    private Season selectedSeason;
    /**
     * True while the hall of fame is selected; onHallOfFameClicked clears selectedSeason and
     * showSeason clears this flag, so the two are never set together.
     */
    private boolean hallOfFame;
    /**
     * League name from the last stats reply that had a league podium, passed to the league details
     * screen; null until such a reply arrives, and a later reply without the league section leaves
     * the old value.
     */
    private String leagueName;
    /**
     * Debounce timer started by scheduleStatsLoad.
     */
    private Disposable pendingStatsLoad;
    /**
     * Stats request in flight; loadStats disposes it before starting another, so a slower, older
     * reply cannot overwrite newer data.
     */
    private Disposable statsRequest;

    @BindView(R.id.stats_scroll_container) View scrollContainer;
    @BindView(R.id.stats_progress) View progressView;

    @BindView(R.id.stats_league_container) ViewGroup leagueContainer;
    @BindView(R.id.stats_league_awards) View leagueAwardsContainer;

    @BindView(R.id.stats_players_container) ViewGroup playersContainer;
    @BindView(R.id.stats_players_awards) View playersAwardsContainer;

    @BindView(R.id.stats_fans_container) ViewGroup fansContainer;

    @BindView(R.id.stats_clubs_container) ViewGroup clubsContainer;

    @BindView(R.id.stats_clans_container) ViewGroup clansContainer;
    @BindView(R.id.stats_clans_awards) View clansAwardsContainer;

    /**
     * Season header row; hidden until a non-empty season list loads.
     */
    @BindView(R.id.stats_season_container) View seasonContainer;
    /**
     * toggleSeasonList never touches child 0; the children from index 1 up are shown and hidden
     * together.
     */
    @BindView(R.id.stats_season_list) ViewGroup seasonList;
    @BindView(R.id.stats_season_list_view) RecyclerView seasonListView;

    @BindView(R.id.stats_season_current_text) TextView seasonDuration;
    @BindView(R.id.stats_season_number) TextView seasonNumber;
    @BindView(R.id.stats_season_label) View seasonLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        ButterKnife.bind(this);
        // This runs before the season list is back, so the first request goes out with a null
        // season and no hall-of-fame flag.
        loadStats();
        loadSeasons();
        // The tutorial is keyed by "stats"; centerCircle receives 640/2 = 320 dp, converted to
        // pixels for the device density.
        if(TutorialManager.getInstance().shouldShowShowcase(this, "stats"))
        {
            TutorialManager.getInstance().createBuilder(this, "stats")
                    .setLayout(R.layout.tutorial_stats)
                    .centerCircle(UiUtils.dpToPx(this, 640/2))
                    .setDelay(200)
                    .show();
        }
    }

    @Override
    public void onSeasonSelected(Season season)
    {
        // showSeason updates the state that loadStats reads. The picker was open for the tap, so
        // toggleSeasonList folds it. scheduleStatsLoad debounces, so several quick picks end in
        // one request.
        showSeason(season);
        toggleSeasonList();
        scheduleStatsLoad();
    }

    @OnClick(R.id.stats_season_container)
    void toggleSeasonList()
    {
        // The new state is the opposite of child 1's, and every child from index 1 up is set to
        // it, so they always end in the same state. This requires at least two children.
        int visibility = seasonList.getChildAt(1).getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
        int count = seasonList.getChildCount();
        for(int i = count - 1; i >= 1; i--)
        {
            seasonList.getChildAt(i).setVisibility(visibility);
        }
    }

    @OnClick(R.id.stats_hall_of_fame)
    void onHallOfFameClicked()
    {

        // With selectedSeason cleared, loadStats sends a null season id with the flag set, and
        // openStatsDetails sends "hof" instead of a season.
        hallOfFame = true;
        selectedSeason = null;
        // The season badge swaps to the hall-of-fame drawable with no text; showSeason puts the
        // season background back.
        seasonNumber.setBackgroundResource(R.drawable.stats_hall_of_fame);
        seasonNumber.setText("");
        seasonLabel.setVisibility(View.GONE);
        seasonDuration.setText(R.string.stats_season_hall_of_fame);
        toggleSeasonList();
        scheduleStatsLoad();
    }

    /**
     * Waits 600 ms before reloading. Each call queues its own load, and an earlier pending load is
     * cancelled.
     */
    private void scheduleStatsLoad()
    {
        if(pendingStatsLoad != null)
        {
            pendingStatsLoad.dispose();
        }
        // Completable.timer fires on RxJava's computation scheduler by default, so observeOn moves
        // loadStats back to the main thread, where it touches views.
        pendingStatsLoad = Completable.timer(600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        loadStats();
                    }
                });
        addDisposable(pendingStatsLoad);
    }

    @OnClick(R.id.stats_back)
    void onBackClick()
    {
        playBackSound();
        finish();
    }

    /**
     * Type codes passed to StatsDetailsActivity: 0 clubs, 1 clans, 2 players, 3 fans, 4 league.
     */
    @OnClick(R.id.stats_clans_header)
    void onClanStatsMoreClick()
    {
        App.getInstance().trackClick("stats_full_clans");
        openStatsDetails(1, "stats_detail_clans");
    }

    @OnClick(R.id.stats_clubs_header)
    void onClubStatsMoreClick()
    {
        App.getInstance().trackClick("stats_full_clubs");
        openStatsDetails(0, "stats_detail_clubs");
    }

    @OnClick(R.id.stats_fans_header)
    void onFansStatsMoreClick()
    {
        App.getInstance().trackClick("stats_full_fans");
        openStatsDetails(3, "stats_detail_fans");
    }

    @OnClick(R.id.stats_players_header)
    void onPlayerStatsMoreClick()
    {
        App.getInstance().trackClick("stats_full_players");
        openStatsDetails(2, "stats_detail_players");
    }

    @OnClick(R.id.stats_league_header)
    void onLeagueStatsMoreClick()
    {
        App.getInstance().trackClick("stats_full_league");
        // The league screen gets the league name from the last reply instead of season or
        // hall-of-fame extras. It also skips the click sound and trackEvent that openStatsDetails
        // adds.
        Intent intent = new Intent(this, StatsDetailsActivity.class);
        intent.putExtra("league", leagueName);
        intent.putExtra("type", 4);
        startActivity(intent);
    }

    private void openStatsDetails(int type, String event)
    {
        playClickSound();
        App.getInstance().trackEvent(event);
        Intent intent = new Intent(this, StatsDetailsActivity.class);
        intent.putExtra("type", type);
        // Hall of fame takes precedence. With neither set, for example before the season list
        // loads, no season extra is sent.
        if(hallOfFame)
        {
            intent.putExtra("hof", true);
        }
        else if(selectedSeason != null)
        {
            intent.putExtra("season", selectedSeason.getId());
        }
        startActivity(intent);
    }

    /**
     * Fills one podium column's figures. Fan entries hide the sort value and its label. Other
     * items show getCountLabel, and the label switches to the points string only when usePoints is
     * true; otherwise the layout's own text stays. A members count of -1 hides the members figure
     * and its label.
     */
    private void bindStatsSummary(View view, StatsItem item)
    {
        TextView label = (TextView) view.findViewById(R.id.stats_sort_value_label);
        TextView text = (TextView) view.findViewById(R.id.stats_sort_value_count);
        TextView size = (TextView) view.findViewById(R.id.stats_members_count);
        if(item instanceof StatsFan)
        {
            label.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
        }
        else
        {
            if(item.usePoints())
            {
                label.setText(R.string.stats_points);
            }
            text.setText(item.getCountLabel());
        }
        if(item.getMembersCount() == -1)
        {
            size.setVisibility(View.GONE);
            view.findViewById(R.id.stats_members_label).setVisibility(View.GONE);
        }
        else
        {
            size.setText(item.getMembersCountLabel());
        }
    }

    private void bindStatsItem(View view, final StatsItem item, int position)
    {
        TextView name = (TextView) view.findViewById(R.id.stats_name);
        ImageView image = (ImageView) view.findViewById(R.id.stats_image);
        name.setText(item.getName());
        // A new transformation is built for each bind; border width 2 and ring width 3 apply to
        // every position.
        AvatarTransformation transformation = new AvatarTransformation(this);
        transformation.setBorderWidth(this, 2);
        transformation.setRingWidth(this, 3);
        // Position 0 is the winner: its avatar loses its padding and gets a gold border and a gold
        // shadow of radius 3 with no vertical offset. Positions 1 and 2 get no shadow.
        if(position == 0)
        {
            image.setPadding(0, 0, 0, 0);
            int color = ContextCompat.getColor(this, R.color.gold);
            transformation.setBorderColor(color);
            transformation.setShadowColor(color);
            transformation.setShadowRadius(this, 3);
            transformation.setShadowOffsetY(0);
        }
        else
        {
            transformation.setShadowRadius(this, 0);
        }
        // Glide shows default_avatar until the image arrives.
        GlideApp.with(this)
                .load(item.getImageUrl())
                .transform(transformation)
                .placeholder(R.drawable.default_avatar)
                .into(image);
        // A listener is set only for clickable items, and the item itself decides what happens,
        // given this activity.
        if(item.isClickable())
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    item.onClick(StatsActivity.this);
                }
            });
        }
    }

    /**
     * Makes the awards row visible and fills up to three podium slots with each place's diamond
     * prize. Callers pass at least three awards.
     */
    private void bindAwards(View view, List<StatsAward> awards)
    {
        view.setVisibility(View.VISIBLE);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.stats_awards_list);
        // Indexed by slot, not by place: slot 0 (second place) gets reward_2, slot 1 (winner) gets
        // reward_1 and slot 2 gets reward_3.
        int[] drawables = new int[]{R.drawable.ic_stats_reward_2,
                R.drawable.ic_stats_reward_1,
                R.drawable.ic_stats_reward_3};
        for(StatsAward award : awards)
        {
            // Places beyond 3 have no slot. Any place that passes this check and is not 1 or 2
            // goes to slot 2.
            if(award.getPosition() > 3)
            {
                continue;
            }
            // Podium slots: second place first, winner in the middle, third place last
            int position = award.getPosition() == 2 ? 0 : (award.getPosition() == 1 ? 1 : 2);
            View child = container.getChildAt(position);
            TextView text = (TextView) child.findViewById(R.id.stats_award_item_text);
            // Formatted with the default locale's grouping, e.g. 12500 shows as 12,500 in an
            // English locale.
            text.setText(DecimalFormat.getInstance().format(award.getDiamonds()));
            text.setCompoundDrawablesWithIntrinsicBounds(drawables[position], 0, R.drawable.ic_diamond_tiny, 0);
        }
        view.findViewById(R.id.stats_awards_info).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showMessageDialog(getString(R.string.stats_awards_description));
            }
        });
    }

    /**
     * Binds the top three entries into a section's fixed slots. Callers ensure statsItems has at
     * least three entries, because get(2) needs them. playable swaps in the low podium image
     * (league, players, fans); clubs and clans keep the layout's image.
     */
    private void bindPodium(final ViewGroup container, final List<? extends StatsItem> statsItems, boolean playable, final int header, final String event)
    {
        if(playable)
        {
            ((ImageView)container.findViewById(R.id.stats_podium)).setImageResource(R.drawable.stats_podium_low);
        }
        // Slot n+1 gets entry n, so container_1 always holds the first entry, which bindStatsItem
        // styles as the winner.
        bindStatsItem(container.findViewById(R.id.stats_image_container_1), statsItems.get(0), 0);
        bindStatsItem(container.findViewById(R.id.stats_image_container_2), statsItems.get(1), 1);
        bindStatsItem(container.findViewById(R.id.stats_image_container_3), statsItems.get(2), 2);
        bindStatsSummary(container.findViewById(R.id.stats_data_container_1), statsItems.get(0));
        bindStatsSummary(container.findViewById(R.id.stats_data_container_2), statsItems.get(1));
        bindStatsSummary(container.findViewById(R.id.stats_data_container_3), statsItems.get(2));

        container.findViewById(R.id.stats_share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                App.getInstance().trackEvent(event);
                // Shares the whole section titled with the header string plus " stats", passing
                // the tapped share view along with it.
                ShareHelper.shareViewHidingControl(StatsActivity.this, container, getString(header) + " stats", v);
            }
        });
    }

    private void loadSeasons()
    {
        // Hidden until a non-empty list arrives. After an error or an empty list it stays hidden,
        // and the screen keeps the stats loaded with no season.
        seasonContainer.setVisibility(View.GONE);
        addDisposable(ApiClient.getService().getSeasons()
                .subscribeWith(new DisposableSingleObserver<List<Season>>()
                {
                    @Override
                    public void onSuccess(List<Season> seasons)
                    {
                        if(seasons != null && !seasons.isEmpty())
                        {
                            showSeasons(seasons);
                        }
                    }

                    @Override
                    public void onError(Throwable e){}
                }));
    }

    private void showSeasons(List<Season> seasons)
    {
        seasonContainer.setVisibility(View.VISIBLE);
        seasonListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity as its SeasonListener, which is how onSeasonSelected is
        // reached.
        seasonListView.setAdapter(new StatsSeasonAdapter(this, seasons));
        // The first entry becomes the selection. This only updates the header and state; it starts
        // no stats load, but from here on detail screens receive this season's id.
        showSeason(seasons.get(0));
    }

    private void showSeason(Season season)
    {
        selectedSeason = season;
        hallOfFame = false;
        seasonNumber.setBackgroundResource(R.drawable.stats_season_bg);
        seasonNumber.setText(String.valueOf(season.getOrdinal()));
        seasonLabel.setVisibility(View.VISIBLE);
        if(season.isActive())
        {
            // Time left is floored to whole hours and then to whole days, and one is added to the
            // unit shown. So 30 h left gives days 1 and shows 2 days, while 5 h 30 min gives hours
            // 5, days 0 and shows 6 hours.
            long millis = season.getEndDate().getMillis() - DateTime.now().getMillis();
            long hours = millis/(60 * 60 * 1000);
            long days = hours/24;
            if(days < 1)
            {
                Resources resources = getResources();
                int h = (int) (hours + 1);
                // getQuantityString picks the plural form for h and formats h into it.
                String hourString = resources.getQuantityString(R.plurals.hours, h, h);
                seasonDuration.setText(getString(R.string.stats_season_end, hourString));
            }
            else
            {
                Resources resources = getResources();
                int d = (int) (days + 1);
                String daysString = resources.getQuantityString(R.plurals.days, d, d);
                seasonDuration.setText(getString(R.string.stats_season_end, daysString));
            }
        }
        else
        {
            // Inactive seasons show a fixed finished text with no remaining time.
            seasonDuration.setText(R.string.stats_season_finished);
        }
    }

    private void loadStats()
    {
        // Content stays hidden while loading. onSuccess fades it back in, but onError only hides
        // the spinner.
        progressView.setVisibility(View.VISIBLE);
        scrollContainer.setVisibility(View.GONE);
        User user = CacheManager.getInstance().getUser();
        // Country is the cached user's geo country id, or null when there is no user or no
        // country.
        Long country = user != null && user.getCountry() != null ? user.getCountry().getGeoCountryId() : null;
        // Null both before seasons load and in hall-of-fame mode; the hallOfFame flag sent with it
        // tells the two apart.
        Long seasonId = selectedSeason != null ? selectedSeason.getId() : null;
        if(statsRequest != null)
        {
            statsRequest.dispose();
        }
        statsRequest = ApiClient.getService().getGlobalStats(country, seasonId, hallOfFame)
                .subscribeWith(new DisposableSingleObserver<StatsGlobal>()
                {
                    @Override
                    public void onSuccess(StatsGlobal stats)
                    {
                        // A section hidden for an earlier season or the hall of fame shows again
                        // when this reply fills it.
                        for(View section : new View[]{leagueContainer, playersContainer, fansContainer, clubsContainer, clansContainer,
                                findViewById(R.id.stats_league_header), findViewById(R.id.stats_players_header), findViewById(R.id.stats_fans_header),
                                findViewById(R.id.stats_clubs_header), findViewById(R.id.stats_clans_header)})
                        {
                            section.setVisibility(View.VISIBLE);
                        }
                        // Each section needs at least three entries to fill its podium; otherwise
                        // the section, its award row and its header are hidden. Award rows also
                        // need at least three entries and appear only with their section.
                        if(stats.getTopLeagueUsers() != null
                                && stats.getTopLeagueUsers().getTopUsers() != null
                                && stats.getTopLeagueUsers().getTopUsers().size() >= 3)
                        {
                            bindPodium(leagueContainer, stats.getTopLeagueUsers().getTopUsers(), true, R.string.stats_top_league_players, "stats_share_league");
                            // Saved for onLeagueStatsMoreClick.
                            leagueName = stats.getTopLeagueUsers().getLeagueName();
                            ((TextView)findViewById(R.id.stats_league_name)).setText(leagueName);
                            if(stats.getTopLeagueUsersAwards() != null && stats.getTopLeagueUsersAwards().size() >= 3)
                            {
                                bindAwards(leagueAwardsContainer, stats.getTopLeagueUsersAwards());
                            }
                            else
                            {
                                leagueAwardsContainer.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            leagueContainer.setVisibility(View.GONE);
                            leagueAwardsContainer.setVisibility(View.GONE);
                            findViewById(R.id.stats_league_header).setVisibility(View.GONE);
                        }

                        if(stats.getTopUsers() != null && stats.getTopUsers().size() >= 3)
                        {
                            bindPodium(playersContainer, stats.getTopUsers(), true, R.string.stats_top_players, "stats_share_players");
                            if(stats.getTopUsersAwards() != null && stats.getTopUsersAwards().size() >= 3)
                            {
                                bindAwards(playersAwardsContainer, stats.getTopUsersAwards());
                            }
                            else
                            {
                                playersAwardsContainer.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            playersContainer.setVisibility(View.GONE);
                            playersAwardsContainer.setVisibility(View.GONE);
                            findViewById(R.id.stats_players_header).setVisibility(View.GONE);
                        }

                        // Fans and clubs have no award rows.
                        if(stats.getFavouriteTeams() != null && stats.getFavouriteTeams().size() >= 3)
                        {
                            bindPodium(fansContainer, stats.getFavouriteTeams(), true, R.string.stats_top_fans, "stats_share_fans");
                        }
                        else
                        {
                            fansContainer.setVisibility(View.GONE);
                            findViewById(R.id.stats_fans_header).setVisibility(View.GONE);
                        }

                        if(stats.getTopTeams() != null && stats.getTopTeams().size() >= 3)
                        {
                            // false keeps the layout's podium image for clubs and clans.
                            bindPodium(clubsContainer, stats.getTopTeams(), false, R.string.stats_top_clubs, "stats_share_clubs");
                        }
                        else
                        {
                            clubsContainer.setVisibility(View.GONE);
                            findViewById(R.id.stats_clubs_header).setVisibility(View.GONE);
                        }

                        if(stats.getTopClans() != null && stats.getTopClans().size() >= 3)
                        {
                            bindPodium(clansContainer, stats.getTopClans(), false, R.string.stats_top_clans, "stats_share_clans");
                            if(stats.getTopClansAwards() != null && stats.getTopClansAwards().size() >= 3)
                            {
                                bindAwards(clansAwardsContainer, stats.getTopClansAwards());
                            }
                            else
                            {
                                clansAwardsContainer.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            clansContainer.setVisibility(View.GONE);
                            clansAwardsContainer.setVisibility(View.GONE);
                            findViewById(R.id.stats_clans_header).setVisibility(View.GONE);
                        }

                        // Alpha is reset to 0 before each fade. Without this, a reload would not
                        // animate, since alpha is left at 1 after the previous fade.
                        scrollContainer.setVisibility(View.VISIBLE);
                        scrollContainer.setAlpha(0);
                        scrollContainer.animate().alpha(1).setDuration(600).start();
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // scrollContainer stays gone, as loadStats set it at the start.
                        progressView.setVisibility(View.GONE);
                    }
                });
        // Held in statsRequest for the early dispose above, and also handed to addDisposable.
        addDisposable(statsRequest);
    }
}
