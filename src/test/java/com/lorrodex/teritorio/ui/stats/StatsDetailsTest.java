/*
 * Tests the ranking screen on a tall, 480dp-wide layout. open() signs in a player, starts
 * StatsDetailsActivity with a type and a season, and waits until a known last row shows and the
 * country spinner has an adapter. The tests then read the activity's fields directly: they switch
 * the type with the pager, the country with the spinner and the place through StatsFilterActivity,
 * whose result is passed back by hand. They check the rows, the player's own rank, the awards
 * popup or toast, paging, league mode, sharing and opening a player.
 */
package com.lorrodex.teritorio.ui.stats;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.chat.SocialSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.chat.SocialSteps;
import com.lorrodex.teritorio.ui.user.UserActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class StatsDetailsTest {

    /**
     * Each test starts from the StandIn.server() state and closeAll runs after it.
     */
    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** The ranking of one kind as the stats screen opens it for the current season. */
    private StatsDetailsActivity open(int type, String lastRow) {
        SocialSteps.player("veteran-token");
        Intent intent = new Intent(App.getInstance(), StatsDetailsActivity.class).putExtra("type", type).putExtra("season", 301L);
        StatsDetailsActivity screen = Robolectric.buildActivity(StatsDetailsActivity.class, intent).setup().get();
        await(() -> texts(screen.statsListView).contains(lastRow) && screen.countrySpinner.getAdapter() != null);
        return screen;
    }

    @Test
    public void thePlayersOfTheOwnCountryAreRankedByTheChosenTypeWithTheOwnRank() {
        StatsDetailsActivity screen = open(2, "holdup");
        // The player's own country is selected first.
        assertEquals("Turkey", screen.countrySpinner.getSelectedItem());
        // Each row is joined as name, value and label, each ending in a newline; type 2 ranks
        // veteran second of three.
        assertEquals("playmaker\n300\nMVP\nveteran\n120\nMVP\nholdup\n90\nMVP\n", texts(screen.statsListView));
        await(() -> "Your rank: 2".contentEquals(screen.rankView.getText()));

        // One page on, the pager ranks by territories, where holdup passes veteran and the own
        // rank becomes 3.
        screen.typePager.setCurrentItem(screen.typePager.getCurrentItem() + 1);
        await(() -> texts(screen.statsListView).startsWith("playmaker\n6\nTerritories\nholdup\n3\n"));
        await(() -> "Your rank: 3".contentEquals(screen.rankView.getText()));
    }

    @Test
    public void anyCountryWidensTheRankingAndAPlaceFilterNarrowsIt() {
        StatsDetailsActivity screen = open(2, "holdup");
        // Position 0 widens to any country, bringing in raider, and the place filter is disabled
        // there.
        screen.countrySpinner.setSelection(0);
        await(() -> texts(screen.statsListView).contains("raider\n150\n"));
        assertFalse(screen.filterButton.isEnabled());

        // Turkey is found by scanning the items, so the test does not rely on its position.
        for (int i = 0; i < screen.countrySpinner.getCount(); i++) {
            if ("Turkey".equals(screen.countrySpinner.getItemAtPosition(i))) {
                screen.countrySpinner.setSelection(i);
            }
        }
        await(() -> !texts(screen.statsListView).contains("raider"));
        screen.filterButton.performClick();
        StatsFilterActivity filter = next(StatsFilterActivity.class);
        // The filter is opened with the selected country's id.
        assertEquals(90, filter.getIntent().getLongExtra("countryId", -1));
        assertEquals("Search in Turkey", filter.countryLabel.getText().toString());
        ((EditText) filter.findViewById(R.id.stats_filter_search_input)).setText("Ist");
        await(() -> texts(filter.searchListView).contains("Istanbul Province"));
        assertFalse(texts(filter.searchListView).contains("Izmir"));
        shown(filter.searchListView, "Istanbul").performClick();
        assertTrue(filter.isFinishing());
        // Picking Istanbul returns the type "city".
        assertEquals("city", shadowOf(filter).getResultIntent().getStringExtra("type"));

        // The filter result is delivered by hand; the Istanbul filter keeps playmaker and veteran
        // and drops holdup.
        shadowOf(screen).receiveResult(filter.getIntent(), Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> texts(screen.statsListView).equals("playmaker\n300\nMVP\nveteran\n120\nMVP\n"));

        ((EditText) filter.findViewById(R.id.stats_filter_search_input)).setText("Besik");
        await(() -> texts(filter.searchListView).contains("Besiktas"));
        shown(filter.searchListView, "Besiktas").performClick();
        shadowOf(screen).receiveResult(filter.getIntent(), Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        await(() -> texts(screen.statsListView).equals("playmaker\n300\nMVP\n"));
    }

    @Test
    public void theSeasonsAwardsShowInAPopupOrSayThereAreNone() {
        StatsDetailsActivity players = open(2, "holdup");
        await(players.awardsInfoView::isShown);
        players.awardsInfoView.performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The popup lists the three award values in order: 200, 100, 50.
        assertEquals("200\n100\n50\n", texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));

        StatsDetailsActivity clans = open(1, "Galata Guards");
        // Type 1 ranks clans, with member count and points per row.
        assertTrue(texts(clans.statsListView), texts(clans.statsListView).startsWith("Midfield Masters\n5\nMembers\n1,400\nPoints\nCorner Kings\n"));
        StandIn.clickable();
        clans.awardsInfoView.performClick();
        // Clans have no awards this season, so a toast replaces the popup.
        await(() -> "No awards for this season".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLongRankingLoadsItsNextPageAtItsEnd() {
        StatsDetailsActivity clans = open(1, "Galata Guards");
        for (int i = 0; i < clans.countrySpinner.getCount(); i++) {
            if ("England".equals(clans.countrySpinner.getItemAtPosition(i))) {
                // The selection is set without animation, then the main looper runs 100 ms ahead
                // so work posted by the change can run.
                clans.countrySpinner.setSelection(i, false);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> texts(clans.statsListView).startsWith("Thames Foxes"));
        // Scrolling to index 9 must grow the adapter to 11 items. Scrolling to index 10 then must
        // bring in Harbour Guard.
        clans.statsListView.getRecyclerView().scrollToPosition(9);
        await(() -> clans.statsListView.getAdapter().getItemCount() == 11);
        clans.statsListView.getRecyclerView().scrollToPosition(10);
        await(() -> texts(clans.statsListView).contains("Harbour Guard"));
    }

    @Test
    public void aLeagueRanksItsPlayersWithoutACountryAndFansRankClubsByMembers() {
        SocialSteps.player("veteran-token");
        // This intent carries a league name and no season.
        Intent intent = new Intent(App.getInstance(), StatsDetailsActivity.class).putExtra("type", 4).putExtra("league", "Bosphorus League");
        StatsDetailsActivity league = Robolectric.buildActivity(StatsDetailsActivity.class, intent).setup().get();
        await(() -> texts(league.statsListView).equals("playmaker\n300\nMVP\nveteran\n120\nMVP\nholdup\n90\nMVP\n"));
        assertEquals("Bosphorus League", league.titleView.getText().toString());
        // In league mode the title shows the league and the country picker is hidden.
        assertEquals(View.GONE, league.findViewById(R.id.stats_country_picker).getVisibility());

        StatsDetailsActivity fans = open(3, "Aegean Stars");
        // Type 3 has no type pager and ranks clubs by members, 1,200 before 800.
        assertEquals(View.GONE, fans.typePager.getVisibility());
        assertTrue(texts(fans.statsListView).startsWith("Bosphorus Eagles\n1,200\nMembers\nAnatolia United\n800\n"));
    }

    @Test
    public void theRankingIsSharedAsAPictureAndARowOpensItsPlayer() {
        StatsDetailsActivity screen = open(2, "holdup");
        // Sharing the ranking must produce a non-empty result.
        assertTrue(SocialSteps.share(screen, screen.findViewById(R.id.stats_share)).length > 0);

        shown(screen.statsListView, "holdup").performClick();
        // Tapping a row opens UserActivity.
        assertEquals(UserActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
