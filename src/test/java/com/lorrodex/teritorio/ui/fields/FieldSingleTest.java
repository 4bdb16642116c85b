/*
 * Exercises FieldSingleActivity against the game server from StandIn.server, which is kept in a
 * field for the test that moves an upgrade's end. open signs a player in through MapSteps.player,
 * builds the screen for a field's coordinates and waits until a distance in km is drawn. Each test
 * then acts through the MapSteps click and dialog helpers and reads the outcome back from the
 * server with field() and me(), so balances and field flags are checked as the server stores them.
 */
package com.lorrodex.teritorio.ui.fields;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.ui.map.MapSteps.click;
import static com.lorrodex.teritorio.ui.map.MapSteps.confirm;
import static com.lorrodex.teritorio.ui.map.MapSteps.dialogShows;
import static com.lorrodex.teritorio.ui.map.MapSteps.field;
import static com.lorrodex.teritorio.ui.map.MapSteps.me;
import static com.lorrodex.teritorio.ui.map.MapSteps.see;
import static com.lorrodex.teritorio.ui.map.MapSteps.tapInDialog;
import static com.lorrodex.teritorio.ui.map.MapSteps.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.push.PushMessagingService;
import com.lorrodex.teritorio.ui.map.MapSteps;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One field: what its owner changes on it, and a visitor's attack. */
@RunWith(RobolectricTestRunner.class)
public class FieldSingleTest {

    /**
     * Kept so that endsIn can act on this same server instance.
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

    /** The field's screen as openFieldSingle starts it, for the signed-in player at the point. */
    static FieldSingleActivity open(String token, double latitude, double longitude) {
        MapSteps.player(token);
        Intent intent = new Intent(App.getInstance(), FieldSingleActivity.class)
                .putExtra("latitude", latitude).putExtra("longitude", longitude);
        FieldSingleActivity screen = MapSteps.open(FieldSingleActivity.class, intent, 41.01, 28.97);
        // Waiting for " km" makes sure the screen has drawn the field's distance before the tests
        // act on it.
        see(screen, " km");
        return screen;
    }

    @Test
    public void theOwnerRenamesAndBookmarksTheField() {
        FieldSingleActivity screen = open("veteran-token", 41.012, 28.97);
        see(screen, "Galata");
        click(screen, R.id.rename_btn);
        typeInDialog(R.id.name_input, "Galata Tower");
        tapInDialog(R.id.ok_btn);
        see(screen, "Galata Tower");
        click(screen, R.id.filed_add_bookmark);
        await(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // Read back from the server, so both the new name and the bookmark must have been stored
        // there, not only shown.
        Field field = field(41.012, 28.97);
        assertEquals("Galata Tower", field.getName());
        assertTrue(field.isFavourite());
    }

    @Test
    public void theOwnerTurnsBoostAndTimeoutOnAndOff() {
        FieldSingleActivity screen = open("veteran-token", 41.012, 28.97);
        click(screen, R.id.field_boost_container);
        dialogShows("Activate for 30");
        confirm();
        await(() -> field(41.012, 28.97).isBoostActive());
        click(screen, R.id.field_timeout_container);
        dialogShows("8 hours for 50");
        tapInDialog(R.id.timeout_long_button);
        await(() -> field(41.012, 28.97).isTimeoutActive());
        // The veteran's 2000 tokens less 30 for the boost and 50 for the 8-hour timeout.
        assertEquals(2000 - 30 - 50, me().getTokens());

        // Turning each one off asks only for a confirmation, and the server flag must clear.
        click(screen, R.id.field_boost_container);
        confirm();
        await(() -> !field(41.012, 28.97).isBoostActive());
        click(screen, R.id.field_timeout_container);
        confirm();
        await(() -> !field(41.012, 28.97).isTimeoutActive());
    }

    @Test
    public void theOwnerStartsCancelsAndBuysAProtectionUpgrade() {
        FieldSingleActivity screen = open("veteran-token", 41.012, 28.97);
        click(screen, R.id.upgrade_protection_level_btn);
        dialogShows("Upgrade for 300");
        confirm();
        await(() -> field(41.012, 28.97).isProtectionUpgradeInProgress());
        // Starting the upgrade costs 300 (2000 to 1700); cancelling it refunds the full amount,
        // back to 2000.
        assertEquals(1700, me().getTokens());
        click(screen, R.id.upgrade_protection_level_btn);
        confirm();
        await(() -> !field(41.012, 28.97).isProtectionUpgradeInProgress());
        assertEquals(2000, me().getTokens());

        // The instant upgrade is paid in diamonds: 20 less 15 leaves 5, and the protection level
        // goes straight to 5.
        click(screen, R.id.upgrade_protection_level_instant_btn);
        confirm();
        await(() -> field(41.012, 28.97).getCurrentProtectionLevel() == 5);
        assertEquals(20 - 15, me().getDiamonds());
    }

    @Test
    public void theOwnerBuildsTheFanStore() {
        FieldSingleActivity screen = open("veteran-token", 41.012, 28.97);
        await(() -> screen.findViewById(R.id.store_item_views).isShown());
        android.support.v7.widget.RecyclerView store = screen.findViewById(R.id.store_item_views);
        // Position 1 is the second store item; waiting for its view holder means the list has been
        // laid out.
        await(() -> store.findViewHolderForAdapterPosition(1) != null);
        click(store.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.upgrade_profit_button));
        dialogShows("Upgrade the fan store with Fan shop?");
        tapInDialog(R.id.confirm_action_2);
        await(() -> field(41.012, 28.97).isProfitUpgradeInProgress());
        // 2000 less 200 for the fan store upgrade chosen through the second action.
        assertEquals(1800, me().getTokens());
    }

    @Test
    public void aVisitorAttacksTheFieldAndPlaysTheConquest() {
        FieldSingleActivity screen = open("raven-token", 41.012, 28.97);
        see(screen, "Attack for 100");
        click(screen, R.id.attack_btn);
        // Peek waits without consuming, so the get below still returns the conquest intent.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent unity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(unity.getStringExtra("conquer_response"));
        Field field = field(41.012, 28.97);
        assertTrue(field.isBesieged());
        assertEquals("raven", field.getAttacker().getUsername());
        // 900 tokens left after the 100 shown on the attack button.
        assertEquals(900, me().getTokens());
    }

    @Test
    public void theBesiegedOwnerSeesTheAttackerCallsTheClanAndLeavesWithTheField() {
        FieldSingleActivity screen = open("raven-token", 41.024, 28.98);
        see(screen, "anchor");
        click(screen, R.id.fs_clan_help_btn);
        await(() -> "Your clan was called for help".equals(ShadowToast.getTextOfLatestToast()));
        click(screen, R.id.avatar);
        assertEquals(com.lorrodex.teritorio.ui.profile.MyProfileActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.show_on_map_btn);
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.lorrodex.teritorio.ui.map.MapDialogActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Hill Top", ((Field) map.getParcelableExtra("field")).getName());
        // Finishing sets the field as the result, so the caller gets Hill Top back.
        screen.finish();
        assertEquals("Hill Top", ((Field) shadowOf(screen).getResultIntent().getParcelableExtra("field")).getName());
    }

    @Test
    public void aStoreUpgradeIsCancelledAndUpgradesStartedElsewhereAreShownAndEnd() {
        MapSteps.player("veteran-token");
        // setFieldProfit with false is sent before the screen opens; confirming on the store item
        // then leaves no profit upgrade running and the balance at 2000.
        MapSteps.call(() -> ApiClient.getService().setFieldProfit("41.012,28.97", false).blockingGet());
        FieldSingleActivity screen = open("veteran-token", 41.012, 28.97);
        android.support.v7.widget.RecyclerView store = screen.findViewById(R.id.store_item_views);
        await(() -> store.findViewHolderForAdapterPosition(1) != null);
        click(store.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.upgrade_profit_button));
        confirm();
        await(() -> !field(41.012, 28.97).isProfitUpgradeInProgress());
        assertEquals(2000, me().getTokens());

        // started on another device; the screen still offers the upgrade, which the server refuses
        MapSteps.call(() -> ApiClient.getService().setFieldProtection("41.012,28.97", false).blockingGet());
        MapSteps.endsIn(server, 103, "protectionActivation", 2);
        click(screen, R.id.upgrade_protection_level_btn);
        confirm();
        // LEVEL 4 shows and the balance stays at 1700, so the refused tap costs nothing beyond the
        // 300 paid for the upgrade started elsewhere.
        see(screen, "LEVEL 4");
        assertEquals(1700, me().getTokens());
    }

    @Test
    public void inTrainingTheOwnerIsPointedAtTheProtectionUpgrade() {
        MapSteps.player("rookie-token");
        // Set after the player is cached but before the screen is built, so the screen opens in
        // training mode.
        CacheManager.getInstance().setTrainingMode(true);
        FieldSingleActivity screen = open("rookie-token", 40.418, -3.702);
        await(() -> TutorialManager.getInstance().isTutorialShowing(screen));
    }

    @Test
    public void anAttackPushedWhileTheFieldIsShownShowsTheAttacker() {
        FieldSingleActivity screen = open("veteran-token", 41.012, 28.97);
        // The attack is made as raven through the API; veteran is then signed back in so the push
        // is handled for the owner.
        StandIn.signedIn("raven-token");
        MapSteps.call(() -> ApiClient.getService().attackField("41.012,28.97", "41.012,28.97").blockingGet());
        StandIn.signedIn("veteran-token");
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("action", "FIELD_BESEIGED");
        push.put("target", "41.012,28.97");
        push.put("attackerId", "100");
        push.put("attackerUsername", "raven");
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        // MapSteps.call takes a block that returns a value, hence the return null around
        // onMessageReceived.
        MapSteps.call(() -> {
            service.onMessageReceived(new RemoteMessage.Builder("x").setData(push).build());
            return null;
        });
        await(() -> screen.findViewById(R.id.field_attack_info_view).isShown());
        see(screen, "raven");
    }
}
