/*
 * Exercises MapActivity with Robolectric for the seeded raven account at 41.02, 28.98: occupying
 * and opening fields by tapping markers, collecting gold, the nearest-field and location buttons,
 * search results, bar buttons, geo links, update prompts, badges kept in CacheManager, tutorials,
 * pushed attacks and the zoomed-out team view. Server changes are made either through the API via
 * MapSteps.call, sometimes after switching the signed-in token with StandIn.signedIn, or by
 * editing the server's bootstrap JSON before the screen opens. Tests that need a second launch
 * call StandIn.closeAll and open again. Camera checks compare the target exactly against the
 * coordinates given or seeded.
 */
package com.lorrodex.teritorio.ui.map;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.ui.map.MapSteps.assertOwner;
import static com.lorrodex.teritorio.ui.map.MapSteps.click;
import static com.lorrodex.teritorio.ui.map.MapSteps.confirm;
import static com.lorrodex.teritorio.ui.map.MapSteps.dialogShows;
import static com.lorrodex.teritorio.ui.map.MapSteps.field;
import static com.lorrodex.teritorio.ui.map.MapSteps.map;
import static com.lorrodex.teritorio.ui.map.MapSteps.me;
import static com.lorrodex.teritorio.ui.map.MapSteps.see;
import static com.lorrodex.teritorio.ui.map.MapSteps.tapField;
import static com.lorrodex.teritorio.ui.map.MapSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.push.PushMessagingService;
import com.lorrodex.teritorio.ui.archive.ArchiveActivity;
import com.lorrodex.teritorio.ui.attack.UnderAttackActivity;
import com.lorrodex.teritorio.ui.chat.ConversationsActivity;
import com.lorrodex.teritorio.ui.search.SearchActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.marker.FieldMarker;
import com.mapbox.mapboxsdk.camera.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main map: fields around the player, occupying, opening a field, gold, nearest fields. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Kept so tests can edit the server's bootstrap values before the map opens.
     */
    private standin.server.GameServer server;

    @Before
    public void server() {
        server = StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** The map as the launcher opens it, once its intro has brought in the bars and buttons. */
    private static MapActivity open() {
        MapSteps.player("raven-token");
        MapActivity screen = MapSteps.open(MapActivity.class, null, 41.02, 28.98);
        // Waits until fab_search is VISIBLE, taken as the end of the intro, before any test acts.
        await(() -> screen.findViewById(R.id.fab_search).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void aFreeFieldIsOccupiedFromTheMap() {
        BaseMapFragment map = map(open());
        // The free field under the player costs 100: after confirming, raven owns it and the
        // server reports 900, so raven starts with 1000.
        tapField(map, 41.02, 28.98);
        dialogShows("Occupy for 100");
        confirm();
        await(() -> ShadowToast.getLatestToast() != null);
        assertOwner("raven", field(41.02, 28.98));
        assertEquals(900, me().getTokens());
    }

    @Test
    public void anotherPlayersFieldOpensOnTap() {
        BaseMapFragment map = map(open());
        tapField(map, 41.012, 28.97);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FieldSingleActivity.class.getName(), opened.getComponent().getClassName());
        // The field screen gets the tapped field's centre as latitude and longitude extras.
        assertEquals(41.012, opened.getDoubleExtra("latitude", 0), 0);
        assertEquals(28.97, opened.getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void goldIsCollectedAndAWatchedVideoAddsMore() {
        MapActivity screen = open();
        map(screen);
        click(screen, R.id.actionbar_collect_gold_item);
        // From 1000, collecting shows 1250, and the watched video adds 50 more, so the server then
        // reports 1300.
        see(screen, "1250");
        tapInDialog(R.id.dialog_reward_video_watch);
        await(() -> "You got 50 gold".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1300, me().getTokens());
    }

    @Test
    public void theNearestFieldButtonsMoveTheCamera() {
        MapActivity screen = open();
        BaseMapFragment map = map(screen);
        click(screen, R.id.fab_field_nearest_occupied);
        // The nearest occupied field is seeded at 41.014, 28.968, and the camera must target it
        // exactly.
        await(() -> map.map.getCameraPosition().target.getLatitude() == 41.014);
        assertEquals(28.968, map.map.getCameraPosition().target.getLongitude(), 0);
        // The fix moves to 41.0201, 28.9821 so the nearest free cell is sought from a new point;
        // the chosen cell must be unowned and exactly 0.0005, one grid step of 1/2000 degree, from
        // 41.02, 28.982.
        StandIn.fix(screen, 41.0201, 28.9821);
        click(screen, R.id.fab_field_nearest_free);
        await(() -> map.map.getCameraPosition().target.getLatitude() != 41.014);
        CameraPosition camera = map.map.getCameraPosition();
        assertEquals(null, field(camera.target.getLatitude(), camera.target.getLongitude()).getOwner());
        assertEquals(0.0005, Math.hypot(camera.target.getLatitude() - 41.02, camera.target.getLongitude() - 28.982), 0.00001);
    }

    @Test
    public void searchResultsMoveTheMapOrOpenThePlayerAndBackAsksBeforeLeaving() {
        MapActivity screen = open();
        BaseMapFragment map = map(screen);
        click(screen, R.id.fab_search);
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // A result with latitude and longitude moves the map; a result carrying a user opens that
        // player's screen with userId 100, raven's id as me() returns it.
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 41.014).putExtra("longitude", 28.968));
        await(() -> map.map.getCameraPosition().target.getLatitude() == 41.014);
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("user", MapSteps.me()));
        assertEquals(100, shadowOf(screen).getNextStartedActivity().getLongExtra("userId", 0));

        click(screen, R.id.nav_clan);
        // The clan button starts a screen with raven's Clan, Steppe Riders, as a parcel.
        assertEquals("Steppe Riders", ((Clan) shadowOf(screen).getNextStartedActivity().getParcelableExtra("clan")).getName());

        // Back arrives as a key-down; the map asks "Leave?" and finishes only after confirming.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialogShows("Leave?");
        confirm();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBarButtonsOpenTheirScreensAndTheLocationButtonAndAGeoLinkMoveTheMap() {
        // A latest-news date in bootstrap makes the activity alert show on the bar.
        MapSteps.bootstrap(server).addProperty("latestNewsDate", "2026-01-01T00:00:00Z");
        MapActivity screen = open();
        BaseMapFragment map = map(screen);
        await(() -> screen.findViewById(R.id.nav_activity_alert).isShown());
        click(screen, R.id.fab_activity);
        Intent archive = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArchiveActivity.class.getName(), archive.getComponent().getClassName());
        // The activity button opens the archive on tab 1.
        assertEquals(1, archive.getIntExtra("initial_tab", 0));
        click(screen, R.id.actionbar_attack_item);
        assertEquals(UnderAttackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.nav_chat);
        assertEquals(ConversationsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A geo link given to onNewIntent centres the map on its coordinates; fab_location then
        // brings the camera back to the fix at 41.02, 28.98.
        screen.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:41.014,28.968?z=14")));
        await(() -> map.map.getCameraPosition().target.getLatitude() == 41.014);
        click(screen, R.id.fab_location);
        await(() -> map.map.getCameraPosition().target.getLatitude() == 41.02);
        assertEquals(28.98, map.map.getCameraPosition().target.getLongitude(), 0);
    }

    /** The dialog showing this text (another may have opened over it). */
    private static android.app.Dialog dialog(String text) {
        // On each round of the wait every dialog Robolectric recorded as shown is checked, and the
        // last showing match wins; the one-element array lets the lambda hand the dialog out.
        android.app.Dialog[] found = new android.app.Dialog[1];
        await(() -> {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && StandIn.texts(dialog.getWindow().getDecorView()).contains(text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aNewerVersionIsOfferedAndAMandatoryOneLeavesOnlyUpdateOrExit() {
        JsonObject version = new JsonObject();
        version.addProperty("version", 92);
        MapSteps.bootstrap(server).add("newestAppVersion", version);
        MapActivity screen = open();
        // With newestAppVersion 92 in bootstrap an update is offered at start; choosing Later
        // keeps the map open with nothing started.
        click(dialog("Later").findViewById(R.id.cancel_btn));
        assertFalse(screen.isFinishing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // closeAll ends the first launch; version is the same JsonObject already added to
        // bootstrap, so marking it mandatory changes what the second launch reads.
        StandIn.closeAll();

        version.addProperty("mandatoryUpdate", true);
        MapActivity again = open();
        click(dialog("Exit").findViewById(R.id.confirm_btn));
        assertEquals("market://details?id=com.lorrodex.teritorio", shadowOf(again).getNextStartedActivity().getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theBadgesAndCountersFollowWhatTheServerKeeps() {
        open();
        // one of raven's fields is under siege; no favourite, challenge or video yet
        await(() -> CacheManager.getInstance().hasAttackReceived());
        assertFalse(CacheManager.getInstance().hasChallengeReceived());
        assertEquals(0, CacheManager.getInstance().getFavoriteCount());
        // A second launch is needed because the badges are read from the server at start.
        StandIn.closeAll();

        // raven defends that field, marks another and watches a video; veteran challenges raven
        MapSteps.call(() -> ApiClient.getService().setFieldProtection("41.024,28.98", false).blockingGet());
        MapSteps.call(() -> ApiClient.getService().updateField("41.02,28.982", "Red Gate", true).blockingGet());
        MapSteps.call(() -> ApiClient.getService().submitTokenReward("verified").blockingGet());
        // Switches to veteran to create a challenge against user 100, raven; open() then signs
        // raven in again.
        StandIn.signedIn("veteran-token");
        MapSteps.call(() -> ApiClient.getService().createChallenge(100).blockingGet());
        open();
        // The second launch shows the changes: a challenge, no attack after the defence, one
        // favourite from Red Gate and one rewarded video counted.
        await(() -> CacheManager.getInstance().hasChallengeReceived());
        assertFalse(CacheManager.getInstance().hasAttackReceived());
        assertEquals(1, CacheManager.getInstance().getFavoriteCount());
        assertEquals(1, CacheManager.getInstance().getRwDailyCount());
    }

    @Test
    public void anAttackedPlayerIsShownTheAttackButtonThenTheDefenceSkill() {
        MapSteps.player("raven-token");
        // claimEarnings runs as raven before the map opens; the attack hint is closed through
        // TrainingMapTest.closeTutorial on the attack button, and the next launch moves on to the
        // defence skill hint.
        MapSteps.call(() -> ApiClient.getService().claimEarnings().blockingGet());
        MapActivity screen = open();
        see(screen, "You are under attack! Tap here to see who attacks you.");
        TrainingMapTest.closeTutorial(screen, screen.findViewById(R.id.actionbar_attack_item));
        StandIn.closeAll();
        see(open(), "Upgrade your defence skill to protect your territories better.");
    }

    @Test
    public void anAttackPushedWhileTheMapIsOpenRedrawsTheFieldsInView() {
        BaseMapFragment map = map(open());
        // the free cell north of the player (the server's grid), then taken
        await(() -> MapSteps.marker(map, 41.02 + 1 / 2000.0, 28.98) != null);
        // anchor takes two cells through the API: the free one north of raven and raven's field at
        // 41.02, 28.982.
        StandIn.signedIn("anchor-token");
        MapSteps.call(() -> ApiClient.getService().attackField("41.0205,28.98", "41.0205,28.98").blockingGet());
        MapSteps.call(() -> ApiClient.getService().attackField("41.02,28.982", "41.02,28.982").blockingGet());
        StandIn.signedIn("raven-token");
        // The push names raven's field as target and anchor as attacker, and is delivered off the
        // main thread; the check is on the other cell, so the map must redraw every field in view,
        // not only the target.
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("action", "FIELD_BESEIGED");
        push.put("target", "41.02,28.982");
        push.put("attackerId", "101");
        push.put("attackerUsername", "anchor");
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        MapSteps.call(() -> {
            service.onMessageReceived(new RemoteMessage.Builder("x").setData(push).build());
            return null;
        });
        await(() -> MapSteps.marker(map, 41.0205, 28.98) != null);
        assertEquals("anchor", MapSteps.marker(map, 41.0205, 28.98).getField().getOwner().getUsername());
    }

    @Test
    public void zoomedOutTheMapShowsTheLeadingTeamsAndSharesThem() {
        BaseMapFragment map = map(open());
        // Zooming out to level 10 shows team markers; exactly one is expected, listing Bosphorus
        // Eagles at 60% and Anatolia United at 40%.
        map.animateCamera(41.02, 28.98, 10f);
        await(() -> map.teamMarkers.size() == 1 && map.map.getMarkerViewManager().getView(map.teamMarkers.get(0)) != null);
        View teams = map.map.getMarkerViewManager().getView(map.teamMarkers.get(0));
        String shown = StandIn.texts(teams);
        assertTrue(shown, shown.contains("Bosphorus Eagles\n60%") && shown.contains("Anatolia United\n40%"));
        // The share button first starts the permission activity of the Dexter library, whose class
        // name is asserted.
        click(teams.findViewById(R.id.map_teams_share));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.karumi.dexter.DexterActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
