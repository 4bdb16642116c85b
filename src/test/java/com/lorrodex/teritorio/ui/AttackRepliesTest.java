/*
 * Tests how an attack from a field's screen ends for different signed-in players: attacks used up
 * with a video left, none left, too little gold, and in timeout. galata() signs a player in, opens
 * the field screen with the device just south of the field, and waits until the attack price
 * shows. Each test then taps attack and follows the dialog or toast the server's reply brings up.
 */
package com.lorrodex.teritorio.ui;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.CoreSteps.click;
import static com.lorrodex.teritorio.ui.CoreSteps.nextIntent;
import static com.lorrodex.teritorio.ui.CoreSteps.signedInAs;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.ui.billing.PurchaseActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.MapSteps;
import com.lorrodex.teritorio.ui.unity.UnityNewProcessPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** BaseActivity's handling of the server's reply to an attack, seen on a field's screen. */
@RunWith(RobolectricTestRunner.class)
public class AttackRepliesTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** Galata, another club's field next to the device, as openFieldSingle shows it. */
    private static FieldSingleActivity galata(String token) {
        signedInAs(token);
        // The field is at 41.012,28.97 and the device at 41.01,28.97, close enough to attack.
        FieldSingleActivity screen = MapSteps.open(FieldSingleActivity.class, new Intent(App.getInstance(), FieldSingleActivity.class)
                .putExtra("latitude", 41.012).putExtra("longitude", 28.97), 41.01, 28.97);
        // Waits until the server's field data has filled the screen before any tap.
        await(() -> texts(screen).contains("Attack for 100"));
        return screen;
    }

    @Test
    public void atTheAttackLimitAWatchedVideoGivesOneMoreAttack() {
        FieldSingleActivity screen = galata("worn-token");
        // the map has stored the day's video limit from the start data
        CacheManager.getInstance().setRwDailyLimit(5);
        // With the video limit set to 5, running out of attacks offers a reward video in the
        // dialog.
        click(screen.findViewById(R.id.attack_btn));
        await(() -> dialogTexts().contains("Out of attacks"));
        tapInDialog(R.id.dialog_reward_video_watch);
        await(() -> "You got one more attack.".equals(ShadowToast.getTextOfLatestToast()));
        // The watched video counts once toward the day's limit.
        assertEquals(1, CacheManager.getInstance().getRwDailyCount());

        click(screen.findViewById(R.id.attack_btn));
        // The next tap goes through and starts the game screen with the server's conquer response.
        assertNotNull(nextIntent(UnityNewProcessPlayerActivity.class).getStringExtra("conquer_response"));
    }

    @Test
    public void atTheAttackLimitWithNoVideoLeftTheLimitIsShown() {
        // Here no video limit was set, so no video is offered.
        FieldSingleActivity screen = galata("worn-token");
        click(screen.findViewById(R.id.attack_btn));
        // The limit message comes as a toast whose view is a TextView, so the test waits for that
        // kind of toast before reading its text.
        await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() instanceof TextView);
        assertEquals("No attacks left for today.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The cached user shows the day's 10 attacks used.
        assertEquals(10, CacheManager.getInstance().getUser().getConquersDailyCount());
    }

    @Test
    public void anAttackWithoutEnoughGoldOffersToBuyGold() {
        FieldSingleActivity screen = galata("pauper-token");
        click(screen.findViewById(R.id.attack_btn));
        await(() -> dialogTexts().contains("Buy"));
        // The buy button opens the purchase screen.
        tapInDialog(R.id.no_gold_buy);
        nextIntent(PurchaseActivity.class);
    }

    @Test
    public void aPlayerInTimeoutIsToldWhatComesBackAndConfirmsThePriceBeforeAttacking() {
        // A player in timeout confirms twice: first ending the timeout with 50 gold back, then the
        // attack price.
        FieldSingleActivity screen = galata("resting-token");
        click(screen.findViewById(R.id.attack_btn));
        await(() -> dialogTexts().contains("Attacking ends your timeout. You get 50 gold back."));
        tapInDialog(R.id.confirm_btn);
        await(() -> dialogTexts().contains("Attack for 100"));
        tapInDialog(R.id.confirm_btn);
        assertNotNull(nextIntent(UnityNewProcessPlayerActivity.class).getStringExtra("conquer_response"));
    }
}
