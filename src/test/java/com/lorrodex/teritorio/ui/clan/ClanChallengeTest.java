/*
 * Drives the clan challenge screens on a Robolectric device against the server started before each
 * test: the running challenge with its pairs and history, the empty state, and the team picker
 * that starts a challenge. Each test first caches a seeded player with player(token), and the
 * screens are then built with no extras, so each one draws on the signed-in player alone. The
 * tests check the texts shown, the screens started, the toasts, and the parameters handed to the
 * penalty game.
 */
package com.lorrodex.teritorio.ui.clan;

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
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.unity.UnityNewProcessPlayerActivity;
import com.unity.plugins.PenaltyPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Clan challenges: the running one and its pairs, the history, and picking a team to start one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ClanChallengeTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /**
     * No intent extras are passed, so each screen works only from the signed-in player set by
     * player(token).
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void aMemberFollowsTheRunningChallengeAndPlaysHisPair() {
        player("captain-token");
        ClanChallengeActivity challenge = open(ClanChallengeActivity.class);
        see(challenge, "Golden Horn", "Thames Foxes", "1 : 2", "Time left", "50", "1.\ncaptain\n", "fox\n", "2.\nwinger\n", "cub");
        // lastGame is a static field, so the test clears it before the tap; the wait below can
        // then only end on the parameters of the game this tap starts.
        PenaltyPlugin.lastGame = null;
        click(challenge.findViewById(R.id.clan_challenge_pair_attack));
        Intent play = started(UnityNewProcessPlayerActivity.class);
        // The attack button starts the game screen with the running challenge's id, 202, and the
        // game's JSON parameters below must carry the same id under "challenge_id" with type
        // "clanChallenge".
        assertEquals(202, play.getLongExtra("clan_challenge_id", 0));
        ActivityController<UnityNewProcessPlayerActivity> game = Robolectric.buildActivity(UnityNewProcessPlayerActivity.class, play).setup();
        await(() -> PenaltyPlugin.lastGame != null);
        // Once the plugin has its parameters, the game activity is paused, stopped and destroyed
        // so that it does not outlive the test.
        game.pause().stop().destroy();
        JsonObject params = new JsonParser().parse(PenaltyPlugin.lastGame).getAsJsonObject();
        assertEquals("clanChallenge", params.get("type").getAsString());
        assertEquals(202, params.get("challenge_id").getAsLong());

        click(challenge.findViewById(R.id.clan_challenge_title));
        // Tapping the title explains clan challenges in a dialog, and tapping history opens a
        // screen that shows past scores such as "3 : 1" and pair scores with penalties in
        // brackets, "2 (5) : 2 (7)".
        assertTrue(StandIn.dialogTexts().contains("In a clan challenge the members of two clans play against each other"));
        click(challenge.findViewById(R.id.clan_challenge_history));
        ClanChallengeHistoryActivity history = Robolectric.buildActivity(ClanChallengeHistoryActivity.class,
                started(ClanChallengeHistoryActivity.class)).setup().get();
        see(history, "3 : 1", "Golden Horn", "Winner", "+40", "Thames Foxes", "2 (5) : 2 (7)");
    }

    @Test
    public void withoutAChallengeAdminsStartOneAndPlayersWithoutAClanFindOne() {
        player("keeper-token");
        ClanChallengeActivity challenge = open(ClanChallengeActivity.class);
        see(challenge, "There is no active clan challenge", "Start challenge");
        tap(challenge.getWindow().getDecorView(), "Start challenge");
        started(ClanChallengeRequestActivity.class);

        // Signing in as striker replaces the cached player, so the same screen built again shows
        // the state for a player without a clan.
        player("striker-token");
        ClanChallengeActivity outsider = open(ClanChallengeActivity.class);
        see(outsider, "Join a clan to take part in clan challenges");
        tap(outsider.getWindow().getDecorView(), "Find a clan");
        started(NoClanActivity.class);
    }

    @Test
    public void anAdminPicksTheTeamAndStartsAChallenge() {
        player("keeper-token");
        ClanChallengeRequestActivity request = open(ClanChallengeRequestActivity.class);
        // The team size starts at 2 and the start button stays disabled while no member is
        // selected; next raises the size to 3, and previous brings it back to 2.
        see(request, "2\n", "0 of 2 members selected", "keeper", "goalie");
        assertFalse(request.findViewById(R.id.clan_challenge_request_button).isEnabled());
        click(request.findViewById(R.id.clan_challenge_request_count_next));
        see(request, "3\n", "0 of 3 members selected");
        click(request.findViewById(R.id.clan_challenge_request_count_previous));
        RecyclerView members = ((com.malinskiy.superrecyclerview.SuperRecyclerView) request.findViewById(R.id.clan_challenge_member_list)).getRecyclerView();
        // The member list loads asynchronously, so the test waits for both rows before it taps
        // their toggles.
        await(() -> members.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            click(members.getChildAt(i).findViewById(R.id.clan_challenge_member_toggle));
        }
        see(request, "2 of 2 members selected");
        click(request.findViewById(R.id.clan_challenge_request_button));
        started(ClanChallengeActivity.class);
        ClanChallengeActivity challenge = open(ClanChallengeActivity.class);
        // A fresh challenge screen shows the request just sent as a search for an opponent.
        see(challenge, "Searching for an opponent clan…");
    }

    @Test
    public void theTeamIsLimitedToItsSizeAndPairResultsShowOnTap() {
        player("captain-token");
        ClanChallengeRequestActivity request = open(ClanChallengeRequestActivity.class);
        see(request, "0 of 2 members selected", "winger");
        RecyclerView members = ((com.malinskiy.superrecyclerview.SuperRecyclerView) request.findViewById(R.id.clan_challenge_member_list)).getRecyclerView();
        // Three toggles against a team size of 2: the third is refused with a toast and the count
        // stays at 2 of 2.
        for (int i = 0; i < 3; i++) {
            click(members.getChildAt(i).findViewById(R.id.clan_challenge_member_toggle));
        }
        assertEquals("Max members selected", ShadowToast.getTextOfLatestToast());
        see(request, "2 of 2 members selected");
        click(request.findViewById(R.id.clan_challenge_request_button));
        // The server refuses this request because a challenge is already running or requested, and
        // its message is shown as a toast.
        await(() -> "a clan challenge is running or requested".equals(ShadowToast.getTextOfLatestToast()));

        // A tap on the row itself, not on its toggle, opens a popup with that member's pair
        // results.
        click(members.getChildAt(0));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Results of captain\ncaptain | fox\n4:2\n", texts(popup));
        // A won pair's score such as 4:2 is drawn in the score_win colour.
        assertEquals(ContextCompat.getColor(request, R.color.score_win),
                ((TextView) popup.findViewById(R.id.pair_history_score)).getCurrentTextColor());
    }
}
