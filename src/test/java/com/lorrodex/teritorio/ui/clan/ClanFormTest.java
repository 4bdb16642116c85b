/*
 * Drives the clan forms on a Robolectric device against the server started before each test:
 * creating a clan, editing it from its page, disbanding it, handing it to another member, inviting
 * players, and sending a cropped photo. Each test caches a seeded player, builds the form with
 * open(), fills its fields with type(), and taps buttons by their text. It then checks the screens
 * started, the result intents, the cached user, and what the server returns through player(token)
 * or the API.
 */
package com.lorrodex.teritorio.ui.clan;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.choose;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.confirm;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.player;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.see;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.started;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.ui.map.MapSteps;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.map.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Creating a clan, editing it, handing it over or disbanding it, and inviting players. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ClanFormTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /**
     * setClass points the intent at the screen, so a test can pass either an empty intent or one
     * taken from started().
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(App.getInstance(), screen)).setup().get();
    }

    /**
     * Sets the text directly, so the field's text watchers fire once with the whole value rather
     * than once per key.
     */
    private static void type(Activity screen, int input, String text) {
        ((EditText) screen.findViewById(input)).setText(text);
    }

    @Test
    public void aPlayerWithoutAClanCreatesOne() {
        player("striker-token");
        CreateClanActivity create = open(CreateClanActivity.class, new Intent());
        // The country spinner fills asynchronously; the test waits for its 4 entries before it
        // picks Spain.
        await(() -> ((Spinner) create.findViewById(R.id.clan_country_input)).getCount() == 4);
        tap(create.getWindow().getDecorView(), "Create clan");
        see(create, "Please enter a clan name");
        type(create, R.id.clan_name_input, "golden horn");
        tap(create.getWindow().getDecorView(), "Create clan");
        // An empty name is refused before any request is sent; "golden horn" is refused as already
        // taken even though its case differs from the existing clan's name.
        see(create, "A clan with this name already exists");

        type(create, R.id.clan_name_input, "Striker Squad");
        choose(create.findViewById(R.id.clan_country_input), "Spain");
        // The right side of the chooser leaves the clan open to all, which the isInvitationOnly()
        // check on the created clan confirms.
        create.findViewById(R.id.chooser_right).performClick();
        tap(create.getWindow().getDecorView(), "Create clan");
        // Creating the clan starts both its page and the map; the cached user must become its
        // OWNER, and the server must report the same clan id for this player.
        Clan clan = started(ClanActivity.class).getParcelableExtra("clan");
        started(MapActivity.class);
        User user = CacheManager.getInstance().getUser();
        assertEquals("Striker Squad", user.getClan().getName());
        assertEquals("OWNER", user.getClanRole());
        assertEquals("Spain", clan.getCountryName());
        assertFalse(clan.isInvitationOnly());
        assertEquals(clan.getId(), player("striker-token").getClan().getId());
    }

    @Test
    public void theOwnerEditsTheClanFromItsPage() {
        ClanActivity page = open(ClanActivity.class, new Intent().putExtra("clan", player("captain-token").getClan()));
        tap(page.getWindow().getDecorView(), "Settings");
        Intent edit = started(ClanSettingsActivity.class);
        ClanSettingsActivity settings = Robolectric.buildActivity(ClanSettingsActivity.class, edit).setup().get();
        // The settings screen loads the clan's country asynchronously, so the test waits for
        // Turkey to be selected before it edits anything.
        await(() -> "Turkey".equals(((Spinner) settings.findViewById(R.id.clan_country_input)).getSelectedItem()));
        see(settings, "Open to all");
        type(settings, R.id.clan_name_input, "Harbour Guard");
        tap(settings.getWindow().getDecorView(), "Save changes");
        // A name that another clan already has is refused by the server, and its message is shown
        // as a toast.
        await(() -> "name exists".equals(ShadowToast.getTextOfLatestToast()));

        // Selection 0 clears the country, which the page later shows as "International", and the
        // left side of the chooser makes the clan invitation-only.
        type(settings, R.id.clan_name_input, "Golden Horn FC");
        ((Spinner) settings.findViewById(R.id.clan_country_input)).setSelection(0);
        settings.findViewById(R.id.chooser_left).performClick();
        tap(settings.getWindow().getDecorView(), "Save changes");
        await(settings::isFinishing);
        // The edited clan comes back in the result intent; the cache and another member's server
        // view must both carry the new name.
        Clan clan = shadowOf(settings).getResultIntent().getParcelableExtra("clan");
        assertEquals("Golden Horn FC", clan.getName());
        assertTrue(clan.isInvitationOnly());
        assertNull(clan.getCountry());
        assertEquals("Golden Horn FC", CacheManager.getInstance().getUser().getClan().getName());
        assertEquals("Golden Horn FC", player("winger-token").getClan().getName());
        // The page must not show the Requests tab until it receives the settings result; once it
        // does, the clan is invitation-only and the Invites and Requests tabs appear.
        assertFalse(texts(page).contains("Requests"));
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        see(page, "Golden Horn FC\n", "International", "Invites", "Requests");
    }

    @Test
    public void theOwnerDisbandsTheClan() {
        ClanSettingsActivity settings = open(ClanSettingsActivity.class, new Intent().putExtra("clan", player("captain-token").getClan()));
        tap(settings.getWindow().getDecorView(), "Leave clan");
        // "Leave clan" opens a dialog for the owner; choosing to disband returns to the map with
        // FLAG_ACTIVITY_CLEAR_TOP set, leaves both members without a clan, and makes the clan
        // impossible to find by name.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Disband the clan");
        assertTrue((started(MapActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(player("winger-token").getClan());
        assertNull(player("captain-token").getClan());
        assertTrue(MapSteps.call(() -> ApiClient.getService().searchClans("Golden", null, null, null, 1).blockingGet()).isEmpty());
    }

    @Test
    public void theOwnerHandsTheClanOverAndLeaves() {
        ClanSettingsActivity settings = open(ClanSettingsActivity.class, new Intent().putExtra("clan", player("captain-token").getClan()));
        tap(settings.getWindow().getDecorView(), "Leave clan");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose a new leader");
        // The new-leader list leaves out the owner himself; after the choice is confirmed, the old
        // owner has no clan and winger holds the OWNER role.
        ClanChangeOwnerActivity owner = open(ClanChangeOwnerActivity.class, started(ClanChangeOwnerActivity.class));
        see(owner, "deputy", "winger");
        assertFalse(texts(owner).contains("captain"));
        tap(owner.getWindow().getDecorView(), "winger");
        confirm();
        started(MapActivity.class);
        assertNull(player("captain-token").getClan());
        assertEquals("OWNER", player("winger-token").getClanRole());
    }

    @Test
    public void anAdminInvitesPlayersFoundByNameOrCountry() {
        player("keeper-token");
        // The screen receives the clan id and the ids already invited, 205 and 203, as
        // ClanAdminTest's open page passes them.
        ClanInviteMembersActivity invite = open(ClanInviteMembersActivity.class,
                new Intent().putExtra("clanId", 201L).putExtra("invitedUsers", new long[]{205, 203}));
        // Two queries are typed one after the other, and the player list must show libero for the
        // second, longer one.
        type(invite, R.id.clan_invite_members_search, "li");
        type(invite, R.id.clan_invite_members_search, "lib");
        see(invite, "libero");
        tap(invite.getWindow().getDecorView(), "libero");
        ClanSteps.option("Invite");
        await(() -> !texts(invite).contains("libero"));
        // Inviting removes libero from the results and sets RESULT_OK, so the clan page knows to
        // reload its invites.
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());

        type(invite, R.id.clan_invite_members_search, "");
        // With the name query cleared, the country filter for Turkey must show veteran, and none
        // of striker, libero (just invited) or keeper (the admin signed in here).
        choose(invite.findViewById(R.id.country_spinner), "Turkey");
        see(invite, "veteran");
        assertFalse(texts(invite).contains("striker"));
        assertFalse(texts(invite).contains("libero"));
        assertFalse(texts(invite).contains("keeper"));
    }

    @Test
    public void theCroppedPhotoIsSentWithTheNewClan() throws Exception {
        player("striker-token");
        CreateClanActivity create = open(CreateClanActivity.class, new Intent());
        tap(create.getWindow().getDecorView(), "Change photo");
        // Only the chooser's dialog is checked and then dismissed; the test supplies the cropped
        // image itself.
        assertTrue(StandIn.dialogTexts().contains("Choose from gallery"));
        ShadowDialog.getLatestDialog().dismiss();
        // the photo picker's gallery and camera run through Dexter, which Robolectric cannot load:
        // the crop screen hands the cropped file back
        File cropped = new File(create.getCacheDir(), "clan.png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // The 30 by 30 bitmap is written as a PNG file into the screen's cache directory.
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result is delivered with request code 3 and an intent whose action string is
        // the cropped file's path.
        shadowOf(create).callOnActivityResult(3, Activity.RESULT_OK, new Intent(cropped.getPath()));

        type(create, R.id.clan_name_input, "Striker Squad");
        tap(create.getWindow().getDecorView(), "Create clan");
        Clan clan = started(ClanActivity.class).getParcelableExtra("clan");
        // The created clan's icon URL must end with "clans/icon-" and the new clan's id, which
        // shows that the photo was uploaded for this clan.
        assertTrue(clan.getIconUrl(), clan.getIconUrl().endsWith("clans/icon-" + clan.getId()));
    }
}
