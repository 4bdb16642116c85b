/*
 * Drives the statistics screen under Robolectric against the server that StandIn.server() starts,
 * signed in as the veteran account. Each test opens the screen through open(), reads the rendered
 * text of whole containers with texts() and clicks views directly. The tests cover the current
 * season's podiums and award dialog, switching to a past season and to the hall of fame, the
 * headers that start StatsDetailsActivity, and sharing a podium. Started activities are read back
 * through Robolectric's shadow application, and each getNextStartedActivity call consumes the
 * intent it returns.
 */
package com.lorrodex.teritorio.ui.stats;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.chat.SocialSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.chat.SocialSteps;
import com.lorrodex.teritorio.ui.user.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix a screen 480dp wide and 2000dp tall for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class StatsTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /**
     * Signs in, then setup() takes the activity through create, start and resume.
     */
    private StatsActivity open() {
        SocialSteps.player("veteran-token");
        StatsActivity screen = Robolectric.buildActivity(StatsActivity.class).setup().get();
        // Polls until both containers show, so the assertions never read a screen that is still
        // loading.
        await(() -> screen.scrollContainer.isShown() && screen.seasonContainer.isShown());
        return screen;
    }

    @Test
    public void theSeasonsPodiumsShowTheTopThreeOfTheCountryWithTheirAwards() {
        StatsActivity screen = open();
        assertEquals("2", screen.seasonNumber.getText().toString());
        String stats = texts(screen.scrollContainer);
        // texts() joins the visible texts in view order, so each podium gives its three names,
        // then each score label with its value, then the Share label and the award amounts;
        // startsWith requires the league podium to be the first block.
        assertTrue(stats, stats.startsWith("Bosphorus League\nTop league players\nveteran\nplaymaker\nholdup\nScore\n120\nScore\n300\nScore\n90\nShare\n40\n80\n20\n"));
        assertTrue(stats, stats.contains("Top players\nveteran\nplaymaker\nholdup\nScore\n120\nScore\n300\nScore\n90\nShare\n250\n500\n100\n"));
        // Member counts are formatted with a thousands separator, so 1200 reads "1,200".
        assertTrue(stats, stats.contains("Top fans\nAnatolia United\nBosphorus Eagles\nAegean Stars\nMembers\n800\nMembers\n1,200\n"));
        assertTrue(stats, stats.contains("Top clans\nCorner Kings\nMidfield Masters\nGalata Guards\nPoints\n900\n"));
        screen.playersAwardsContainer.findViewById(R.id.stats_awards_info).performClick();
        assertTrue(dialogTexts().contains("At the end of the season the top three win diamonds."));

        // The picture in podium place 1 opens that player's page, and the intent carries userId
        // 301.
        screen.playersContainer.findViewById(R.id.stats_image_container_1).performClick();
        Intent winner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), winner.getComponent().getClassName());
        assertEquals(301, winner.getLongExtra("userId", -1));
    }

    @Test
    public void aPastSeasonHidesThinPodiumsAndTheHallOfFameShowsThemAgain() {
        StatsActivity screen = open();
        // Clicking the season bar opens the season list, and picking Season 1 reloads the screen.
        screen.seasonContainer.performClick();
        await(() -> texts(screen.seasonListView).contains("Season 1"));
        shown(screen.seasonListView, "Season 1").performClick();
        // In season 1 every podium is hidden, so the scroll container shows but yields no text at
        // all.
        await(() -> screen.scrollContainer.isShown() && !screen.playersContainer.isShown());
        assertEquals("1", screen.seasonNumber.getText().toString());
        assertEquals("", texts(screen.scrollContainer));

        StandIn.clickable();
        screen.seasonContainer.performClick();
        StandIn.clickable();
        // The hall of fame is chosen from the same season list, and "Hall of fame" then stands in
        // the seasonDuration view.
        screen.findViewById(R.id.stats_hall_of_fame).performClick();
        await(() -> screen.scrollContainer.isShown() && screen.playersContainer.isShown());
        assertEquals("Hall of fame", screen.seasonDuration.getText().toString());
        String stats = texts(screen.scrollContainer);
        assertTrue(stats, stats.contains("Top players\nveteran\nplaymaker\nholdup\nScore\n200\n"));
        assertTrue(stats, stats.contains("Top league players"));
    }

    @Test
    public void aHeaderOpensTheFullRankingOfTheSeason() {
        StatsActivity screen = open();
        // Each header starts StatsDetailsActivity with a ranking type as an extra (2 for players,
        // 4 for the league) and the season id 301; next() gives the started activity, whose list
        // and title are then checked.
        screen.findViewById(R.id.stats_players_header).performClick();
        StatsDetailsActivity details = next(StatsDetailsActivity.class);
        assertEquals(2, details.getIntent().getIntExtra("type", -1));
        assertEquals(301, details.getIntent().getLongExtra("season", -1));
        await(() -> texts(details.statsListView).contains("holdup"));
        assertEquals("Top players", details.titleView.getText().toString());

        screen.findViewById(R.id.stats_league_header).performClick();
        StatsDetailsActivity league = next(StatsDetailsActivity.class);
        assertEquals(4, league.getIntent().getIntExtra("type", -1));
        assertEquals("Bosphorus League", league.titleView.getText().toString());
    }

    @Test
    public void aPodiumIsSharedAsAPictureWithItsShareButtonBack() {
        StatsActivity screen = open();
        // SocialSteps.share must produce a non-empty result, and the share button must be visible
        // once the share has run.
        View share = screen.playersContainer.findViewById(R.id.stats_share);
        assertTrue(SocialSteps.share(screen, share).length > 0);
        assertEquals(View.VISIBLE, share.getVisibility());
    }
}
