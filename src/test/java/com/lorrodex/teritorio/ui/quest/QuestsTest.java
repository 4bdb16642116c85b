/*
 * Drives the quests screen under Robolectric for a signed-in player. A finished quest is claimed
 * and the diamond count rises. In training mode, finished quests are listed first, the gold and
 * diamond counters start nothing, and claiming the last quest opens the training transition with a
 * cleared task. Each test sets the player token, and the training flag where needed, before
 * building QuestsActivity.
 */
package com.lorrodex.teritorio.ui.quest;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.click;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.player;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.see;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.started;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.clan.ClanSteps;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.ui.billing.PurchaseActivity;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.tutorial.TrainingTransitionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Quests: what is left to do, claiming the reward of a done one, training quests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class QuestsTest {

    /**
     * Runs before every test so each starts from the same StandIn.server() state; close() calls
     * closeAll after each test so nothing carries into the next one.
     */
    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    @Test
    public void aPlayerClaimsADoneQuestAndBuysDiamonds() {
        player("captain-token");
        QuestsActivity quests = Robolectric.buildActivity(QuestsActivity.class).setup().get();
        // Before the claim the counter shows 30 diamonds and the done quest offers 5. The second
        // quest shows its 1/3 progress and the countdown to the next quest.
        see(quests, "1500", "30", "Win two challenges\nBeat two players in a challenge\n5\nClaim",
                "Hold the line\nDefend three attacks\n1/3\n4", "Next quest in\n2h59m");
        tap(quests.getWindow().getDecorView(), "Claim");
        // Waits until the claimed quest's row is gone, so the checks that follow see the state
        // after the claim.
        await(() -> !texts(quests).contains("Win two challenges"));
        // 30 + 5 = 35: the counter now shows the reward added, and the remaining quest is still
        // listed.
        see(quests, "35", "Hold the line");
        // Checks the stored player as well as the screen; both must agree on 35.
        assertEquals(35, player("captain-token").getDiamonds());

        // Outside training, the diamond counter leads to the purchase screen; the training test
        // checks that the same tap starts nothing.
        click(quests.findViewById(R.id.quests_diamonds));
        started(PurchaseActivity.class);
    }

    @Test
    public void inTrainingDoneQuestsComeFirstAndNothingIsBought() {
        player("cadet-token");
        CacheManager.getInstance().setTrainingMode(true);
        QuestsActivity quests = Robolectric.buildActivity(QuestsActivity.class).setup().get();
        see(quests, "Training quests", "Take a field");
        String shown = texts(quests);
        // Order is checked by position in the joined screen text, so the done quest "Take a field"
        // must come before "Conquer a field".
        assertTrue(shown, shown.indexOf("Take a field") < shown.indexOf("Conquer a field"));
        // Training quests show no countdown to a next quest.
        assertTrue(shown, !shown.contains("Next quest in"));
        // Waits for the tutorial to show, so the counter clicks below happen while it is up.
        await(() -> TutorialManager.getInstance().isTutorialShowing(quests));
        click(quests.findViewById(R.id.quests_gold));
        click(quests.findViewById(R.id.quests_diamonds));
        // Null here means neither counter click started any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void claimingTheLastTrainingQuestEndsTheTraining() {
        player("recruit-token");
        CacheManager.getInstance().setTrainingMode(true);
        QuestsActivity quests = Robolectric.buildActivity(QuestsActivity.class).setup().get();
        see(quests, "Take a field");
        tap(quests.getWindow().getDecorView(), "Claim");
        Intent transition = started(TrainingTransitionActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the transition replaces the whole task rather
        // than stacking on the quests screen.
        assertTrue((transition.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
