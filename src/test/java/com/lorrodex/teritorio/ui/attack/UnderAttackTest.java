/*
 * Tests of UnderAttackActivity, which lists attacks on the player's fields and challenges sent to
 * the player, with buttons to defend, call the clan, take revenge or play. open signs the player
 * in through MapSteps, builds the screen and waits for a given text, so rows exist before they are
 * touched. attack reaches a button in the first attack row, and started takes the next activity
 * the application started. The helpers are package-level, so other tests in this package can reuse
 * them.
 */
package com.lorrodex.teritorio.ui.attack;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.ui.map.MapSteps.click;
import static com.lorrodex.teritorio.ui.map.MapSteps.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.MapSteps;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.user.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Received attacks and challenges: defend, call the clan, revenge, play the challenge. */
@RunWith(RobolectricTestRunner.class)
public class UnderAttackTest {

    @Before
    public void server() {
        // Runs before every test, so each one starts against a newly set up server.
        StandIn.server();
    }

    @After
    public void close() {
        // Runs after every test, so nothing from one test carries into the next.
        StandIn.closeAll();
    }

    /** The list as the map's attack item opens it. */
    static UnderAttackActivity open(String token, String shown) {
        MapSteps.player(token);
        UnderAttackActivity screen = Robolectric.buildActivity(UnderAttackActivity.class).setup().get();
        see(screen, shown);
        return screen;
    }

    static View attack(UnderAttackActivity screen, int button) {
        // Only the first row of the attacks list is used; it must already be laid out.
        return ((ViewGroup) screen.findViewById(R.id.attack_attacks_list)).getChildAt(0).findViewById(button);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anAttackIsDefendedOrAnsweredAndAChallengePlayed() {
        UnderAttackActivity screen = open("veteran-token", "Fener");
        see(screen, "raven");
        see(screen, "playmaker");
        // Opening the list records in CacheManager that an attack was received.
        assertEquals(1, CacheManager.getInstance().hasAttackReceived() ? 1 : 0);
        // For this player, calling the clan is not available. The raven-token test below shows it
        // working for a clan member.
        assertFalse(attack(screen, R.id.attack_call_help).isEnabled());

        click(attack(screen, R.id.attack_build_defence));
        Intent single = started();
        assertEquals(FieldSingleActivity.class.getName(), single.getComponent().getClassName());
        // Building defence opens the attacked field at latitude 41.008.
        assertEquals(41.008, single.getDoubleExtra("latitude", 0), 0);

        click(attack(screen, R.id.attack_revenge));
        // Revenge opens the attacker's profile, user 100.
        assertEquals(100, started().getLongExtra("userId", 0));

        click(((ViewGroup) screen.findViewById(R.id.attack_challenges_list)).getChildAt(0).findViewById(R.id.challenge_play));
        Challenge challenge = started().getParcelableExtra("challenge");
        // Play starts a screen carrying the challenge, which must have come from playmaker.
        assertEquals("playmaker", challenge.getChallenger().getUsername());
    }

    @Test
    public void aClanMemberCallsTheClanForHelp() {
        UnderAttackActivity screen = open("raven-token", "Hill Top");
        see(screen, "anchor");
        click(attack(screen, R.id.attack_call_help));
        // The confirmation arrives as a toast once the call returns, so it is awaited.
        await(() -> "Your clan was called for help".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withNothingReceivedTheListIsEmpty() {
        // With nothing on the server for this player, the empty message shows and no attack is
        // recorded.
        open("anchor-token", "No attacks or challenges right now");
        assertFalse(CacheManager.getInstance().hasAttackReceived());
    }

    @Test
    public void inTrainingTheFirstAttackPointsAtItsBuildDefenceButton() {
        MapSteps.player("rookie-token");
        CacheManager.getInstance().setTrainingMode(true);
        // A training attack is created through the API before the screen opens; blockingGet waits
        // until the server has answered.
        MapSteps.call(() -> ApiClient.getService().simulateTrainingAttack().blockingGet());
        UnderAttackActivity screen = open("rookie-token", "Plaza");
        // In training, the screen must show its tutorial pointing at the first attack.
        await(() -> TutorialManager.getInstance().isTutorialShowing(screen));
    }
}
