/*
 * Drives the clan page as a member or an outsider sees it, on a Robolectric device against the
 * server started before each test. The page is opened either with the player's clan as a
 * parcelable, as the map does, or by clan id alone, in which case it loads the clan from the
 * server first. The tests then check the header and members, the member search, joining, asking to
 * join, and leaving. They also check the cached user and the result intent that the page sets for
 * its caller.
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
import android.view.View;
import android.widget.EditText;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.stats.StatsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The clan page as a member or an outsider sees it: header, members, join, request, leave. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ClanPageTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** As the map opens it: the player's own clan, or one picked from a list. */
    static ClanActivity open(User user) {
        Intent intent = new Intent(App.getInstance(), ClanActivity.class).putExtra("clan", user.getClan());
        return Robolectric.buildActivity(ClanActivity.class, intent).setup().get();
    }

    /**
     * Only the id is passed, so the page must load the clan before it can decide whether to show
     * the join button.
     */
    static ClanActivity openById(long clanId) {
        Intent intent = new Intent(App.getInstance(), ClanActivity.class).putExtra("clan_id", clanId);
        return Robolectric.buildActivity(ClanActivity.class, intent).setup().get();
    }

    /** The join button shows and may be tapped (the clan by id is still loading before). */
    static boolean joinable(ClanActivity clan) {
        // The toggle may be missing or disabled while the clan is loading; both cases count as not
        // joinable.
        View toggle = clan.findViewById(R.id.clan_member_toggle);
        return toggle != null && toggle.isEnabled();
    }

    @Test
    public void aMemberSeesTheClanAndItsMembersAndLeaves() {
        ClanActivity clan = open(player("winger-token"));
        // The header joins the name, a second title line, the country, the member count, the
        // points with thousands separators, and the season award; member rows begin with their
        // rank.
        see(clan, "Golden Horn\nBosphorus Eagles\nTurkey\nMembers\n3\nPoints\n4,200\nSeason award\n3\nLeave clan",
                "1.\ncaptain\nRookie\nLeader\n2,500\n2\n2.\ndeputy", "3.\nwinger");

        ((EditText) clan.findViewById(R.id.clan_members_search_input)).setText("wing");
        // The search filters the list, and the numbering restarts at 1 for the filtered rows;
        // clearing the query brings the full list back with captain first.
        await(() -> !texts(clan).contains("captain"));
        see(clan, "1.\nwinger");
        ((EditText) clan.findViewById(R.id.clan_members_search_input)).setText("");
        see(clan, "1.\ncaptain");

        tap(clan.getWindow().getDecorView(), "Leave clan");
        // Leaving turns the button into "Join clan", clears the cached user's clan, and removes
        // winger from the member list.
        await(() -> texts(clan).contains("Join clan"));
        await(() -> CacheManager.getInstance().getUser().getClan() == null);
        await(() -> !texts(clan).contains("winger"));
    }

    @Test
    public void aClanOnTheStatsPodiumOpensItsPage() {
        player("veteran-token");
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        see(stats, "Top clans");
        // The second podium image among the top clans opens the page of Corner Kings.
        click(stats.findViewById(R.id.stats_clans_container).findViewById(R.id.stats_image_container_2));
        see(Robolectric.buildActivity(ClanActivity.class, started(ClanActivity.class)).setup().get(), "Corner Kings");
    }

    @Test
    public void anOutsiderOfTheClubJoinsAnOpenClan() {
        player("striker-token");
        ClanActivity clan = openById(200);
        see(clan, "Join clan");
        // The text "Join clan" can show before the clan has loaded, so the test also waits for the
        // toggle to be enabled before it taps.
        await(() -> joinable(clan));
        tap(clan.getWindow().getDecorView(), "Join clan");
        await(() -> texts(clan).contains("striker"));
        assertTrue(texts(clan).contains("Leave clan"));
        // Joining an open clan must update the cached user to clan 200 and set RESULT_OK with
        // invitation_only false; the default read here is true, so the extra must really be set to
        // false.
        await(() -> CacheManager.getInstance().getUser().getClan() != null);
        assertEquals(200, CacheManager.getInstance().getUser().getClan().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(clan).getResultCode());
        assertFalse(shadowOf(clan).getResultIntent().getBooleanExtra("invitation_only", true));
    }

    @Test
    public void anOutsiderAsksToJoinAClanByInvitationOnly() {
        player("striker-token");
        ClanActivity clan = openById(201);
        await(() -> joinable(clan));
        assertTrue(texts(clan).contains("International"));
        tap(clan.getWindow().getDecorView(), "Join clan");
        // For an invitation-only clan the tap sends a request instead of joining, and the result
        // intent carries invitation_only true against a default of false.
        await(() -> texts(clan).contains("Your request to join was sent"));
        assertTrue(texts(clan).contains("Request pending"));
        assertTrue(shadowOf(clan).getResultIntent().getBooleanExtra("invitation_only", false));

        ClanActivity again = openById(201);
        await(() -> texts(again).contains("Request pending"));
        // A reopened page must know of the pending request and keep the toggle disabled.
        assertFalse(again.findViewById(R.id.clan_member_toggle).isEnabled());
    }

    @Test
    public void aPlayerOfAnotherClubGetsNoJoinButton() {
        player("captain-token");
        ClanActivity clan = openById(203);
        await(() -> texts(clan).contains("Thames Foxes"));
        // captain already belongs to clan 200, so clan 203's page offers him no join button.
        assertFalse(texts(clan).contains("Join clan"));
    }

    @Test
    public void aPlayerAlreadyInAClanIsToldWhyHeCannotAskToJoinAnother() {
        player("captain-token");
        ClanActivity clan = openById(201);
        await(() -> joinable(clan));
        tap(clan.getWindow().getDecorView(), "Join clan");
        // The server refuses this request, and the page shows the server's message as a toast; the
        // cached user stays in clan 200.
        await(() -> "already requested or in a clan".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> CacheManager.getInstance().getUser().getClan() != null);
        assertEquals(200, CacheManager.getInstance().getUser().getClan().getId());
    }
}
