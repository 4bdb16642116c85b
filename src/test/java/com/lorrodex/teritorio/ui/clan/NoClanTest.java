/*
 * Drives the no-clan screen under Robolectric against the server that StandIn.server starts before
 * each test, with StandIn.closeAll run after each. Each test signs a seeded player in through open
 * and then acts through the ClanSteps helpers, which tap views by their visible text and wait for
 * the screen to catch up. Tabs are looked up by fragment class, so each check reads the text of
 * one tab rather than the whole pager. Results are checked in three places: on the screen, on the
 * intent of the next started activity, and on the player as cached and as the server returns it.
 */
package com.lorrodex.teritorio.ui.clan;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.choose;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.click;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.option;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.player;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.see;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.started;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Clan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The clan screen of a player without a clan: top clans, own invitations and requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NoClanTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /**
     * Caches the player first, then lets setup create, start and resume the activity; the
     * show_invitations extra is what aPlayerAcceptsAnInvitation checks when it expects pager page
     * 1.
     */
    static NoClanActivity open(String token, boolean showInvitations) {
        player(token);
        Intent intent = new Intent(App.getInstance(), NoClanActivity.class).putExtra("show_invitations", showInvitations);
        return Robolectric.buildActivity(NoClanActivity.class, intent).setup().get();
    }

    /**
     * Matches the class exactly, so subclasses do not count, and fails the test instead of
     * returning null so that later text checks never read a null view.
     */
    private static View tab(NoClanActivity screen, Class<?> kind) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == kind) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + kind);
    }

    @Test
    public void aPlayerSearchesAndFiltersClansAndOpensOne() {
        NoClanActivity noClan = open("striker-token", false);
        see(noClan, "Golden Horn", "Harbour Guard", "Anatolia Wolves", "Thames Foxes");
        ((EditText) noClan.findViewById(R.id.clan_search_input)).setText("hor");
        // The search box filters the top-clans tab: "hor" keeps Golden Horn and drops Thames
        // Foxes; (?s) lets .* run across line breaks in the collected text.
        await(() -> texts(tab(noClan, TopClansFragment.class)).matches("(?s).*Golden Horn.*") && !texts(tab(noClan, TopClansFragment.class)).contains("Thames Foxes"));
        ((EditText) noClan.findViewById(R.id.clan_search_input)).setText("");
        await(() -> texts(tab(noClan, TopClansFragment.class)).contains("Thames Foxes"));

        tap(tab(noClan, TopClansFragment.class), "Filter");
        Dialog filter = ShadowDialog.getLatestDialog();
        // Turkey plus two presses on the right arrow of the from picker must leave Golden Horn
        // alone; the regex fails if any of the other three seeded clans is still shown.
        choose(filter.findViewById(R.id.clan_search_filter_location), "Turkey");
        click(filter.findViewById(R.id.clan_search_filter_from).findViewById(R.id.number_picker_right));
        click(filter.findViewById(R.id.clan_search_filter_from).findViewById(R.id.number_picker_right));
        click(filter.findViewById(R.id.clan_search_filter_apply));
        await(() -> texts(tab(noClan, TopClansFragment.class)).contains("Golden Horn")
                && !texts(tab(noClan, TopClansFragment.class)).matches("(?s).*(Anatolia Wolves|Harbour Guard|Thames Foxes).*"));
        tap(tab(noClan, TopClansFragment.class), "Filter");
        // getLatestDialog is read again after Filter is reopened, so clear and apply act on the
        // dialog shown at that moment.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.clan_search_filter_clear));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.clan_search_filter_apply));
        await(() -> texts(tab(noClan, TopClansFragment.class)).contains("Thames Foxes"));

        tap(tab(noClan, TopClansFragment.class), "Golden Horn");
        // started only records the intent, so the clan it carries is read straight from the
        // parcelable extra; Golden Horn is id 200.
        Clan clan = started(ClanActivity.class).getParcelableExtra("clan");
        assertEquals(200, clan.getId());
    }

    @Test
    public void aPlayerAcceptsAnInvitation() {
        NoClanActivity noClan = open("striker-token", true);
        // Page 1 of the pager is current because the screen was opened with show_invitations set
        // to true.
        assertEquals(1, ((ViewPager) noClan.findViewById(R.id.no_clan_pager)).getCurrentItem());
        see(noClan, "Anatolia Wolves");
        tap(tab(noClan, UserInvitesFragment.class), "Harbour Guard");
        option("Accept invitation");
        await(noClan::isFinishing);
        assertEquals(201, ((Clan) started(ClanActivity.class).getParcelableExtra("clan")).getId());
        // Clan id 201 must match in the cache, and also in a fresh fetch from the server, which
        // caches the player again.
        assertEquals(201, CacheManager.getInstance().getUser().getClan().getId());
        assertEquals(201, player("striker-token").getClan().getId());
    }

    @Test
    public void aPlayerDeclinesAnInvitationAndCancelsARequest() {
        NoClanActivity noClan = open("striker-token", false);
        see(noClan, "Anatolia Wolves");
        tap(tab(noClan, UserInvitesFragment.class), "Harbour Guard");
        option("Decline invitation");
        await(() -> !texts(tab(noClan, UserInvitesFragment.class)).contains("Harbour Guard"));
        tap(tab(noClan, UserRequestFragment.class), "Anatolia Wolves");
        option("Cancel request");
        await(() -> !texts(tab(noClan, UserRequestFragment.class)).contains("Anatolia Wolves"));

        // A second screen loads both lists from the server again, so the removals must have been
        // stored there; waiting for Thames Foxes first makes sure loading has finished before the
        // negative checks.
        NoClanActivity again = open("striker-token", false);
        see(again, "Thames Foxes");
        assertFalse(texts(tab(again, UserInvitesFragment.class)).contains("Harbour Guard"));
        assertFalse(texts(tab(again, UserRequestFragment.class)).contains("Anatolia Wolves"));
        click(again.findViewById(R.id.clan_create_button));
        started(CreateClanActivity.class);
    }

    @Test
    public void aRequestSentFromAClanPageIsListedAndJoiningClosesTheScreen() {
        NoClanActivity noClan = open("striker-token", false);
        see(noClan, "Harbour Guard");
        tap(tab(noClan, TopClansFragment.class), "Harbour Guard");
        Intent request = started(ClanActivity.class);
        // The clan page is built from the recorded intent by hand, because started does not launch
        // it.
        ClanActivity clan = Robolectric.buildActivity(ClanActivity.class, request).setup().get();
        await(() -> ClanPageTest.joinable(clan));
        tap(clan.getWindow().getDecorView(), "Join clan");
        await(() -> shadowOf(clan).getResultIntent() != null);
        // The clan page's result goes back to the no-clan screen by hand, paired with the intent
        // that started the page.
        shadowOf(noClan).receiveResult(request, shadowOf(clan).getResultCode(), shadowOf(clan).getResultIntent());
        await(() -> texts(tab(noClan, UserRequestFragment.class)).contains("Harbour Guard"));
        // A join request only adds a row to the requests tab; the screen stays open.
        assertFalse(noClan.isFinishing());

        tap(tab(noClan, TopClansFragment.class), "Golden Horn");
        Intent join = started(ClanActivity.class);
        // A RESULT_OK carrying invitation_only false makes the screen finish, unlike the request
        // result above.
        shadowOf(noClan).receiveResult(join, Activity.RESULT_OK, new Intent().putExtra("invitation_only", false));
        assertTrue(noClan.isFinishing());
    }

    @Test
    public void moreInvitationsAndRequestsLoadPageByPageAndOpenTheirClan() {
        // The fan player's invitations and requests both list Full House; tap waits until it is
        // shown before it opens the popup.
        NoClanActivity noClan = open("fan-token", true);
        tap(tab(noClan, UserInvitesFragment.class), "Full House");
        option("View clan");
        assertEquals(212, ((Clan) started(ClanActivity.class).getParcelableExtra("clan")).getId());
        tap(tab(noClan, UserRequestFragment.class), "Full House");
        option("View clan");
        assertEquals(212, ((Clan) started(ClanActivity.class).getParcelableExtra("clan")).getId());
    }

    @Test
    public void moreClansLoadPageByPage() {
        // Two waits in turn, each with its own full time from StandIn.await: Bench 6 first, then
        // Bench 8.
        NoClanActivity noClan = open("striker-token", false);
        see(noClan, "Bench 6");
        see(noClan, "Bench 8");
    }
}
