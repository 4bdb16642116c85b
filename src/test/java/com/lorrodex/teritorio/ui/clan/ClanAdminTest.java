/*
 * Drives the clan page of its owner and admins on a Robolectric device against the server that
 * StandIn.server() starts before each test. Each test signs a seeded player in by token, opens
 * ClanActivity with that player's clan, and acts through the ClanSteps helpers (tap a row, pick a
 * popup option, confirm). It then checks the visible texts, the screens started, and what a fresh
 * load from the server returns. Reopening the page with open() reads the server again, which is
 * how a test proves that a change was stored and not only drawn.
 */
package com.lorrodex.teritorio.ui.clan;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.confirm;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.option;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.player;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.see;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.started;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.user.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The clan page of its owner and admins: member roles, invitations, join requests, challenge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ClanAdminTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /**
     * Signs the player in first, because player(token) also supplies the clan that goes into the
     * "clan" extra. The show_requests flag is passed as given; setup() takes the activity through
     * its creation and resume steps, so its views exist when this returns.
     */
    static ClanActivity open(String token, boolean showRequests) {
        Intent intent = new Intent(App.getInstance(), ClanActivity.class)
                .putExtra("clan", player(token).getClan()).putExtra("show_requests", showRequests);
        return Robolectric.buildActivity(ClanActivity.class, intent).setup().get();
    }

    /**
     * Reads the latest popup window of the application, which is the options menu that a tap on a
     * member row opens; its texts are joined as texts() joins them, for example "captain\nView
     * profile\n".
     */
    private static String popupTexts() {
        return texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    @Test
    public void theOwnerPromotesDemotesAndRemovesMembers() {
        ClanActivity clan = open("captain-token", false);
        // Member rows show "rank.\nname\nlevel\n" followed by a role label, so "Admin" after
        // deputy marks his role, and winger's row ends bare while he is a plain member.
        see(clan, "Settings", "2.\ndeputy\nRookie\nAdmin", "3.\nwinger\nRookie\n");
        tap(clan.findViewById(R.id.clan_pager), "winger");
        option("Make admin");
        confirm();
        see(clan, "3.\nwinger\nRookie\nAdmin");
        tap(clan.findViewById(R.id.clan_pager), "deputy");
        option("Remove admin");
        confirm();
        // Once deputy loses his role, his row shows his points, 1,200, where the Admin label
        // stood.
        see(clan, "2.\ndeputy\nRookie\n1,200");

        // A fresh page from the server lists winger second and deputy third, so the rank order
        // follows the roles saved by the steps above.
        ClanActivity again = open("captain-token", false);
        see(again, "2.\nwinger\nRookie\nAdmin", "3.\ndeputy\nRookie\n1,200");
        tap(again.findViewById(R.id.clan_pager), "deputy");
        option("Remove from clan");
        confirm();
        // Removal is asynchronous, so the test waits for the row to go before it opens a new page,
        // which must count two members.
        await(() -> !texts(again).contains("deputy"));
        see(open("captain-token", false), "Members\n2\n");
    }

    @Test
    public void anAdminManagesOnlyPlainMembersAndLeaves() {
        ClanActivity clan = open("deputy-token", false);
        see(clan, "Leave clan", "winger");
        // An admin gets "Leave clan" but no Settings; the popup texts below show that he may
        // remove a plain member and may only view the owner.
        assertFalse(texts(clan).contains("Settings"));
        tap(clan.findViewById(R.id.clan_pager), "captain");
        assertEquals("captain\nView profile\n", popupTexts());
        tap(clan.findViewById(R.id.clan_pager), "winger");
        assertEquals("winger\nRemove from clan\nView profile\n", popupTexts());
        option("View profile");
        started(UserActivity.class);

        tap(clan.getWindow().getDecorView(), "Leave clan");
        confirm();
        // Leaving must return to the map with FLAG_ACTIVITY_CLEAR_TOP set, and the server must
        // then report no clan for deputy.
        assertTrue((started(MapActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(player("deputy-token").getClan());
    }

    /** The view of the admin page's tab of this kind. */
    private static View tab(ClanActivity clan, Class<?> kind) {
        // The tabs are child fragments of the first fragment in the activity's manager. The class
        // is matched exactly with ==, so a subclass is not found; if the pager has not attached
        // the tab yet, the loop ends and the assertion below fails.
        for (Fragment fragment : clan.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (fragment.getClass() == kind) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + kind);
    }

    @Test
    public void theOwnerOfAClanByInvitationHandlesRequestsAndInvitations() {
        // Opening with show_requests true must start the pager on its third tab, index 2, which is
        // the requests tab of a clan that joins by invitation.
        ClanActivity clan = open("keeper-token", true);
        see(clan, "Members", "Invites", "Requests", "libero", "stopper", "striker", "winger", "Start challenge");
        assertEquals(2, ((ViewPager) clan.findViewById(R.id.clan_pager)).getCurrentItem());
        tap(tab(clan, ClanRequestsFragment.class), "libero");
        option("Approve");
        await(() -> texts(tab(clan, ClanMembersFragment.class)).contains("libero"));
        tap(tab(clan, ClanRequestsFragment.class), "stopper");
        option("Deny");
        await(() -> !texts(tab(clan, ClanRequestsFragment.class)).contains("stopper"));
        // Approving libero moves him into the members tab and out of the requests tab; denying
        // stopper only removes him from the requests.
        assertFalse(texts(tab(clan, ClanRequestsFragment.class)).contains("libero"));

        tap(tab(clan, ClanInvitesFragment.class), "striker");
        option("Cancel invitation");
        await(() -> !texts(tab(clan, ClanInvitesFragment.class)).contains("striker"));
        tap(tab(clan, ClanInvitesFragment.class), "Invite players");
        Intent invite = started(ClanInviteMembersActivity.class);
        // With striker's invitation cancelled, the invite screen receives clan 201 and the one id
        // still invited, 203, so it can leave out players who are already invited.
        assertEquals(201, invite.getLongExtra("clanId", 0));
        assertArrayEquals(new long[]{203}, invite.getLongArrayExtra("invitedUsers"));
        boolean[] invited = new boolean[1];
        // The invite screen itself is not run, so the test sends the invitation through the API
        // and waits for success. It then hands RESULT_OK back, and the invites tab must reload to
        // show the new entry.
        ApiClient.getService().sendClanInvitation(201, 210).subscribe(response -> invited[0] = response.isSuccessful());
        await(() -> invited[0]);
        shadowOf(clan).receiveResult(invite, Activity.RESULT_OK, null);
        await(() -> texts(tab(clan, ClanInvitesFragment.class)).contains("stopper"));

        tap(clan.getWindow().getDecorView(), "Start challenge");
        started(ClanChallengeRequestActivity.class);
        // Approving libero raises the stored member count to 3.
        see(open("keeper-token", false), "Members\n3\n");
    }

    @Test
    public void longListsOfMembersInvitationsAndRequestsLoadPageByPage() {
        ClanActivity clan = open("host-token", false);
        // Rank 11 and the entries named fan11 are checked so that each list must load past its
        // first page; the team picker started from this page must also reach squad10.
        see(clan, "11.\nsquad10");
        await(() -> texts(tab(clan, ClanInvitesFragment.class)).contains("fan11")
                && texts(tab(clan, ClanRequestsFragment.class)).contains("fan11"));
        tap(clan.getWindow().getDecorView(), "Start challenge");
        see(Robolectric.buildActivity(ClanChallengeRequestActivity.class, started(ClanChallengeRequestActivity.class)).setup().get(), "squad10");
    }

    @Test
    public void theOwnerChecksTheRunningChallenge() {
        ClanActivity clan = open("captain-token", false);
        see(clan, "Check challenge");
        tap(clan.getWindow().getDecorView(), "Check challenge");
        started(ClanChallengeActivity.class);
    }
}
