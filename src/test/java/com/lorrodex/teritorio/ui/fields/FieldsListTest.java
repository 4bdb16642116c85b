/*
 * Drives the territories list screen with Robolectric, signing in the seeded veteran account and
 * placing the device at a fixed point before the screen is built. The helpers open, names, shows
 * and row read the list through the SuperRecyclerView's inner RecyclerView, so assertions see only
 * rows that are laid out. Actions go through MapSteps (click, confirm, dialog taps), and results
 * are checked both on screen and by asking the server again with MapSteps.field and MapSteps.me,
 * whose requests run off the main thread. Every test but the training one starts from open(), so
 * it begins at a list that already shows "Fener".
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.ui.map.MapDialogActivity;
import com.lorrodex.teritorio.ui.map.MapSteps;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.widget.FieldUpgradeButtonSmall;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The player's territories: sorting, favourites, upgrades from the list, opening a field. */
@RunWith(RobolectricTestRunner.class)
public class FieldsListTest {

    /**
     * Set anew before each test and kept so a test can rewrite the server's held state through
     * MapSteps.endsIn.
     */
    private standin.server.GameServer server;

    @Before
    public void server() {
        server = StandIn.server();
    }

    /**
     * JUnit runs this even when a test fails, so StandIn.closeAll is reached after every test.
     */
    @After
    public void close() {
        StandIn.closeAll();
    }

    /**
     * Signs in veteran and opens the list with the device at 41.01, 28.97; waiting for "Fener"
     * means the first answer from the server is drawn before a test touches rows. Tests that
     * change the server first call MapSteps.player themselves, and open() then signs in again.
     */
    static FieldsListActivity open() {
        MapSteps.player("veteran-token");
        FieldsListActivity screen = MapSteps.open(FieldsListActivity.class, null, 41.01, 28.97);
        see(screen, "Fener");
        return screen;
    }

    /** The field names in the order the list shows them. */
    static String names(FieldsListActivity screen) {
        // Positions are read from the plain RecyclerView inside the SuperRecyclerView wrapper.
        RecyclerView list = ((SuperRecyclerView) screen.findViewById(R.id.list)).getRecyclerView();
        StringBuilder names = new StringBuilder();
        // Stops at the first position with no bound view holder, so only rows laid out now are
        // read; on an empty or not yet drawn list the result is the empty string.
        for (int i = 0; list.findViewHolderForAdapterPosition(i) != null; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Names are joined by single spaces: rows Galata then Fener give "Galata Fener".
            names.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.field_name)).getText());
        }
        return names.toString();
    }

    /** Lets a picked criterion take effect, then waits for the list it asked for, in this order. */
    static void shows(FieldsListActivity screen, String names) {
        // Advances the main looper's clock by 100 ms first, so work the screen posts with a short
        // delay after a pick or a sort tap gets to run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // Checking the names alone could pass on the old order while a reload is still under
            // way, as when the expected order equals the current one; hence the wait for no
            // running HTTP calls and a visible list as well.
            await(() -> ApiClient.getClient().dispatcher().runningCallsCount() == 0
                    && ((SuperRecyclerView) screen.findViewById(R.id.list)).getRecyclerView().isShown()
                    && names(screen).equals(names));
            // One more idle of the main looper after the wait, then the order is asserted again,
            // so a late rebind that changes the rows still fails the test.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names, names(screen));
        } catch (AssertionError e) {
            // Replaces both an await timeout and an assertion failure with a message naming the
            // wanted and the shown orders.
            throw new AssertionError("wanted " + names + ", shown " + names(screen));
        }
    }

    /**
     * Waits until the row at this adapter position is laid out and returns its item view.
     */
    static View row(FieldsListActivity screen, int position) {
        RecyclerView list = ((SuperRecyclerView) screen.findViewById(R.id.list)).getRecyclerView();
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theListIsSortedByTheChosenCriterionAndDirection() {
        FieldsListActivity screen = open();
        shows(screen, "Galata Fener");
        AppCompatSpinner criteria = screen.findViewById(R.id.criteria_spinner);
        // Spinner positions stand for criteria; with animate false, position 3 reverses the
        // initial order to Fener Galata and shows the favourites container.
        criteria.setSelection(3, false);
        shows(screen, "Fener Galata");
        assertTrue(screen.findViewById(R.id.field_list_favorites_container).isShown());
        criteria.setSelection(2, false);
        shows(screen, "Galata Fener");
        // The sort button flips the direction for the current criterion: under position 2, Galata
        // Fener becomes Fener Galata.
        click(screen, R.id.sort_btn);
        shows(screen, "Fener Galata");
        criteria.setSelection(1, false);
        shows(screen, "Fener Galata");
        click(screen, R.id.sort_btn);
        shows(screen, "Galata Fener");
        assertFalse(screen.findViewById(R.id.field_list_favorites_container).isShown());
        // onPause is called directly; the choice left by the last steps, spinner position 1
        // followed by one tap of the sort button, then reads back from CacheManager under a null
        // key as INCOME and ASC.
        screen.onPause();
        assertEquals("INCOME", CacheManager.getInstance().getFieldSortValue(null));
        assertEquals("ASC", CacheManager.getInstance().getFieldSortDirection(null));
    }

    @Test
    public void aFieldIsBookmarkedFromTheList() {
        FieldsListActivity screen = open();
        // Row 0 is the field centred at 41.012, 28.97; after the toast, both the server's copy and
        // CacheManager's favourite count show the bookmark.
        click(row(screen, 0).findViewById(R.id.filed_add_bookmark));
        await(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(field(41.012, 28.97).isFavourite());
        assertEquals(1, CacheManager.getInstance().getFavoriteCount());
    }

    @Test
    public void protectionAndStoreUpgradesStartFromARow() {
        FieldsListActivity screen = open();
        click(row(screen, 0).findViewById(R.id.upgrade_protection_level_btn));
        // The confirm dialog quotes 300; after confirming, the screen shows 1700, and after the
        // store upgrade the server reports 1500, so the store upgrade costs 200 more.
        dialogShows("Upgrade for 300");
        confirm();
        await(() -> field(41.012, 28.97).isProtectionUpgradeInProgress());
        see(screen, "1700");

        // After list_btn, row 0 holds a nested RecyclerView, store_item_views, whose item 1
        // carries the profit upgrade button.
        click(screen, R.id.list_btn);
        RecyclerView store = row(screen, 0).findViewById(R.id.store_item_views);
        await(() -> store.findViewHolderForAdapterPosition(1) != null);
        click(store.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.upgrade_profit_button));
        // This dialog is confirmed through confirm_action_2, not the confirm_btn that
        // MapSteps.confirm presses.
        tapInDialog(R.id.confirm_action_2);
        await(() -> field(41.012, 28.97).isProfitUpgradeInProgress());
        assertEquals(1500, me().getTokens());
    }

    @Test
    public void aRowOpensItsFieldAndItsDistanceTheMap() {
        FieldsListActivity screen = open();
        click(row(screen, 0));
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // intent started by the distance tap.
        Intent single = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FieldSingleActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(41.012, single.getDoubleExtra("latitude", 0), 0);
        // Tapping row 1's distance, Fener's, opens MapDialogActivity with the whole Field
        // parcelled under "field" instead of the field screen.
        click(row(screen, 1).findViewById(R.id.field_distance));
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapDialogActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Fener", ((Field) map.getParcelableExtra("field")).getName());
    }

    @Test
    public void anUpgradeStartedElsewhereReloadsTheListInsteadOfCharging() {
        FieldsListActivity screen = open();
        // Changes the field's protection on the server outside the screen, so row 0 is stale when
        // its button is pressed.
        MapSteps.call(() -> ApiClient.getService().setFieldProtection("41.012,28.97", false).blockingGet());
        click(row(screen, 0).findViewById(R.id.upgrade_protection_level_btn));
        confirm();
        // The button goes pending and the list reloads in the same order; the balance is 1700, the
        // figure the first upgrade test reaches with one charge of 300, so the tap itself charged
        // nothing.
        await(() -> ((FieldUpgradeButtonSmall) row(screen, 0).findViewById(R.id.upgrade_protection_level_btn)).isUpgradePending());
        shows(screen, "Galata Fener");
        assertEquals(1700, me().getTokens());
    }

    @Test
    public void runningUpgradesAreCancelledFromARowAndProtectionIsBoughtAtOnce() {
        MapSteps.player("veteran-token");
        // Both upgrades are changed through the API before the screen opens, so the rows first
        // show them as running.
        MapSteps.call(() -> ApiClient.getService().setFieldProtection("41.012,28.97", false).blockingGet());
        MapSteps.call(() -> ApiClient.getService().setFieldProfit("41.012,28.97", false).blockingGet());
        FieldsListActivity screen = open();
        click(row(screen, 0).findViewById(R.id.upgrade_protection_level_btn));
        confirm();
        // Confirming on a running protection upgrade ends it on the server.
        await(() -> !field(41.012, 28.97).isProtectionUpgradeInProgress());

        click(screen, R.id.list_btn);
        RecyclerView store = row(screen, 0).findViewById(R.id.store_item_views);
        await(() -> store.findViewHolderForAdapterPosition(1) != null);
        click(store.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.upgrade_profit_button));
        confirm();
        await(() -> !field(41.012, 28.97).isProfitUpgradeInProgress());
        // With both upgrades cancelled the balance is 2000, the figure the upgrade test implies
        // before any charge.
        assertEquals(2000, me().getTokens());

        click(screen, R.id.list_btn);
        // Row 1's instant button, after confirming, raises the field at 41.008, 28.974 straight to
        // protection level 5.
        click(row(screen, 1).findViewById(R.id.upgrade_protection_level_instant_btn));
        confirm();
        await(() -> field(41.008, 28.974).getCurrentProtectionLevel() == 5);
    }

    @Test
    public void upgradesEndingWhileTheListIsOpenShowTheNewLevels() {
        MapSteps.player("veteran-token");
        MapSteps.call(() -> ApiClient.getService().setFieldProtection("41.012,28.97", false).blockingGet());
        MapSteps.call(() -> ApiClient.getService().setFieldProfit("41.012,28.97", false).blockingGet());
        // Rewrites the server's held state so seeded field 103's protection upgrade ends 2 seconds
        // from now and its profit upgrade 5 seconds from now, both while the list is open.
        MapSteps.endsIn(server, 103, "protectionActivation", 2);
        MapSteps.endsIn(server, 103, "profitActivation", 5);
        FieldsListActivity screen = open();
        click(screen, R.id.list_btn);
        // Row 0's level is read from its view, while the profit level position is read from the
        // adapter's field, as both change after the upgrades end.
        await(() -> "3".equals(((TextView) row(screen, 0).findViewById(R.id.field_level)).getText().toString()));
        FieldsListAdapter adapter = (FieldsListAdapter) ((SuperRecyclerView) screen.findViewById(R.id.list)).getAdapter();
        await(() -> adapter.getField(0).getCurrentProfitLevelPosition() == 1);
    }

    @Test
    public void aFieldRenamedOnItsScreenIsRenamedInTheListOnReturn() {
        FieldsListActivity screen = open();
        click(row(screen, 0));
        // Robolectric only records the started intent, so FieldSingleActivity is built by hand
        // from it, and its result intent is fed back to the list through receiveResult.
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        FieldSingleActivity single = Robolectric.buildActivity(FieldSingleActivity.class, opened.intent).setup().get();
        see(single, "Galata");
        click(single, R.id.rename_btn);
        MapSteps.typeInDialog(R.id.name_input, "Galata Tower");
        MapSteps.tapInDialog(R.id.ok_btn);
        see(single, "Galata Tower");
        single.finish();
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(single).getResultIntent());
        // The new name is asserted at once without a wait, so the list must update while handling
        // the result.
        assertEquals("Galata Tower Fener", names(screen));
    }

    @Test
    public void inTrainingTheListPointsAtAProtectionUpgrade() {
        MapSteps.player("rookie-token");
        // Training mode is set in CacheManager before the screen is built; with the rookie account
        // at 40.42, -3.7 the tutorial must appear once "Plaza" is listed.
        CacheManager.getInstance().setTrainingMode(true);
        FieldsListActivity screen = MapSteps.open(FieldsListActivity.class, null, 40.42, -3.7);
        see(screen, "Plaza");
        await(() -> TutorialManager.getInstance().isTutorialShowing(screen));
    }
}
