/*
 * Tests the map's search screen for a signed-in player. The search helper signs in, builds
 * SearchActivity and types a query, then the grouped results are checked. Picking a place, or a
 * player through the details screen, finishes the search with RESULT_OK and the choice in the
 * result intent. Each group's "Show all" starts SearchDetailsActivity with its own search_action
 * value, and emptying the text empties the list.
 */
package com.lorrodex.teritorio.ui.search;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.click;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.player;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.see;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.started;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.clan.ClanSteps;
import com.lorrodex.teritorio.data.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map's search: places, territories and players in one list, and one kind in full. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchTest {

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

    /**
     * Signs in, then sets the query after setup through the same EditText a user types into.
     */
    private static SearchActivity search(String text) {
        player("captain-token");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText(text);
        return search;
    }

    @Test
    public void aPlaceFoundGoesBackToTheMap() {
        SearchActivity search = search("gala");
        see(search, "Places", "Galata Tower, Istanbul", "Galata Bridge, Istanbul", "Territories", "Galata");
        // "gala" matches no player, so no Players group is shown.
        assertFalse(texts(search).contains("Players"));
        tap(search.getWindow().getDecorView(), "Galata Bridge, Istanbul");
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Only the latitude is checked, with a delta of 0, so the bridge must come back as exactly
        // 41.02.
        assertEquals(41.02, shadowOf(search).getResultIntent().getDoubleExtra("latitude", 0), 0);
    }

    @Test
    public void showAllListsEveryPlaceOrEveryTerritoryFound() {
        SearchActivity search = search("gala");
        see(search, "Places", "Territories");
        // The group header is found by its text, and its parent holds that group's show_all
        // button, so the button of the right group is clicked.
        click(((View) ClanSteps.find(search.getWindow().getDecorView(), "Places").getParent()).findViewById(R.id.show_all));
        Intent places = started(SearchDetailsActivity.class);
        // search_action tells the details screen which group to list: 0 for places here, 1 for
        // territories, 2 for players in the next test.
        assertEquals(0, places.getIntExtra("search_action", -1));
        click(((View) ClanSteps.find(search.getWindow().getDecorView(), "Territories").getParent()).findViewById(R.id.show_all));
        Intent fields = started(SearchDetailsActivity.class);
        assertEquals(1, fields.getIntExtra("search_action", -1));
        // The territories intent captured above is reused to build the details screen, which must
        // show the query.
        see(Robolectric.buildActivity(SearchDetailsActivity.class, fields).setup().get(), "Results for \"gala\"", "Galata");
    }

    @Test
    public void aPlayerPickedFromAllPlayersFoundGoesBackToTheMap() {
        SearchActivity search = search("capt");
        see(search, "Players", "captain");
        // Tapping "Show all" by its text is expected to hit the players group, as the 2 asserted
        // next confirms.
        tap(search.getWindow().getDecorView(), "Show all");
        Intent all = started(SearchDetailsActivity.class);
        assertEquals(2, all.getIntExtra("search_action", -1));
        SearchDetailsActivity details = Robolectric.buildActivity(SearchDetailsActivity.class, all).setup().get();
        see(details, "Results for \"capt\"", "captain");
        tap(details.getWindow().getDecorView(), "captain");
        assertTrue(details.isFinishing());

        // The two activities were built apart, so the details result is passed to the search
        // screen by hand; the search must then finish with the picked user.
        shadowOf(search).receiveResult(all, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertTrue(search.isFinishing());
        // The picked player comes back as a Parcelable extra named "user".
        assertEquals("captain", ((User) shadowOf(search).getResultIntent().getParcelableExtra("user")).getUsername());
    }

    @Test
    public void clearingTheTextClearsTheListAndNothingFoundSaysSo() {
        SearchActivity search = search("zzz");
        see(search, "Nothing found");
        ((EditText) search.findViewById(R.id.search_input)).setText("");
        // Emptying the text must clear the "Nothing found" message as well as real results, as
        // checked again below.
        await(() -> !texts(search).contains("Nothing found"));
        ((EditText) search.findViewById(R.id.search_input)).setText("gala");
        see(search, "Galata Tower, Istanbul");
        ((EditText) search.findViewById(R.id.search_input)).setText("");
        await(() -> !texts(search).contains("Galata"));
    }
}
