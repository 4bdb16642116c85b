/*
 * Drives the training map in Robolectric, one scenario per test: most tests open the screen
 * through open, then tap quest slots, the challenge or attack button or the back key, and check
 * the map camera, dialogs, field owners and the activities started. quest picks a quest slot by
 * the progress text it shows, and closeTutorial dismisses the topmost TutorialOverlay with a
 * single touch. Frames are paused before each test and unpaused after StandIn.closeAll, so no test
 * starts with frames running on their own.
 */
package com.lorrodex.teritorio.ui.map;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.ui.map.MapSteps.assertOwner;
import static com.lorrodex.teritorio.ui.map.MapSteps.click;
import static com.lorrodex.teritorio.ui.map.MapSteps.confirm;
import static com.lorrodex.teritorio.ui.map.MapSteps.dialogShows;
import static com.lorrodex.teritorio.ui.map.MapSteps.field;
import static com.lorrodex.teritorio.ui.map.MapSteps.see;
import static com.lorrodex.teritorio.ui.map.MapSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.ui.clan.ClanSteps;
import com.lorrodex.teritorio.ui.challenge.ChallengesActivity;
import com.lorrodex.teritorio.ui.attack.UnderAttackActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.ui.quest.QuestsActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;
import com.lorrodex.teritorio.ui.tutorial.TrainingTransitionActivity;
import com.lorrodex.teritorio.ui.unity.UnityNewProcessPlayerActivity;
import com.lorrodex.teritorio.ui.widget.TutorialOverlay;
import com.unity.plugins.PenaltyPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The training map: its quests, the quest tutorials and the simulated attack and challenge. */
@RunWith(RobolectricTestRunner.class)
public class TrainingMapTest {

    @Before
    public void server() {
        StandIn.server();
        // Frames run only as the clock is moved on: the tutorial's hand pointer restarts its
        // animation from its end listener, which otherwise keeps the looper busy forever here.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        StandIn.closeAll();
        // ShadowChoreographer.setPaused sets static state, so without this line the pause would
        // carry over into later tests run in the same JVM.
        ShadowChoreographer.setPaused(false);
    }

    /** The training map as openTrainingMap starts it, once its quests show. */
    static TrainingMapActivity open() {
        // Tests built on open check field ownership against "rookie", so this token has to stay
        // the one that signs in that player.
        MapSteps.player("rookie-token");
        // Training mode is set before the activity is built, so the screen already finds it set
        // during setup.
        CacheManager.getInstance().setTrainingMode(true);
        // first_show false skips the welcome dialog that the welcome test gets by passing true, so
        // callers can go straight to the quests.
        Intent intent = new Intent(App.getInstance(), TrainingMapActivity.class).putExtra("first_show", false);
        // The position 40.42,-3.7 given here is the field the take-field quest later occupies, and
        // the origin of the attackField calls in the full run.
        TrainingMapActivity screen = MapSteps.open(TrainingMapActivity.class, intent, 40.42, -3.7);
        MapSteps.map(screen);
        // Waiting for "0/4" makes sure the quest list has loaded before any caller looks for a
        // slot by its progress.
        see(screen, "0/4");
        return screen;
    }

    /** Taps the quest slot showing this progress. */
    static void quest(TrainingMapActivity screen, String progress) {
        // The slots are walked in order and the first whose progress label matches exactly is
        // clicked, so two quests showing the same text can't be told apart; for example "0/3"
        // picks the defend quest.
        ViewGroup slots = screen.findViewById(R.id.training_quest_container);
        for (int i = 0; i < slots.getChildCount(); i++) {
            if (progress.equals(((TextView) slots.getChildAt(i).findViewById(R.id.training_quest_progress_value)).getText().toString())) {
                click(slots.getChildAt(i));
                return;
            }
        }
        // If no slot matches, the test fails here rather than carrying on without a click.
        throw new AssertionError("no quest shows " + progress);
    }

    /** Touches the middle of the tutorial shown last (or of its target view), which closes it. */
    static void closeTutorial(Activity screen, View target) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // The overlay is taken to be the decor view's last child, and await polls until that child
        // is a visible TutorialOverlay before anything is touched.
        await(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof TutorialOverlay
                && decor.getChildAt(decor.getChildCount() - 1).getVisibility() == View.VISIBLE);
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        // The default touch point is the overlay's centre; a 1080x1920 overlay, for example, is
        // touched at (540, 960).
        int[] at = {overlay.getWidth() / 2, overlay.getHeight() / 2};
        if (target != null) {
            // getLocationInWindow overwrites both entries with the target's top-left in window
            // coordinates, and half the target's size is then added, so the overlay's centre is
            // discarded and the target's centre is touched.
            target.getLocationInWindow(at);
            at[0] += target.getWidth() / 2;
            at[1] += target.getHeight() / 2;
        }
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, with the same down time and event time; the await below
        // then checks that the overlay removed itself from the decor.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        await(() -> overlay.getParent() == null);
    }

    @Test
    public void theTakeFieldQuestLeadsToTheNearestFreeFieldAndCompletes() {
        TrainingMapActivity screen = open();
        BaseMapFragment map = MapSteps.map(screen);
        // "1/2" is the take-field quest's slot; the test expects it to finish at "2/2" below.
        quest(screen, "1/2");
        // The comparison is an exact double match on 40.42, the device's own position, so the
        // camera has to land on that exact latitude before the tutorial is closed.
        await(() -> map.map.getCameraPosition().target.getLatitude() == 40.42);
        closeTutorial(screen, null);
        dialogShows("Occupy for 100");
        confirm();
        // Occupying takes 2 territories, which moves the quest from 1/2 to 2/2.
        dialogShows("You took 2 territories!");
        assertOwner("rookie", field(40.42, -3.7));
        see(screen, "2/2");
    }

    @Test
    public void theConquerQuestLeadsToAnotherPlayersField() {
        TrainingMapActivity screen = open();
        BaseMapFragment map = MapSteps.map(screen);
        quest(screen, "0/1");
        // Unlike the take-field quest, the camera goes to 40.424, a field that is not the device's
        // position at 40.42.
        await(() -> map.map.getCameraPosition().target.getLatitude() == 40.424);
        closeTutorial(screen, null);
        // Closing the tutorial opens FieldSingleActivity for that field; 0 is the default when the
        // latitude extra is missing, and it would fail the check.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FieldSingleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(40.424, opened.getDoubleExtra("latitude", 0), 0);
    }

    @Test
    public void theDefendQuestSimulatesAnAttack() {
        TrainingMapActivity screen = open();
        // the player looks at the map a moment: its list of attacks has come in before the tap
        StandIn.settle();
        quest(screen, "0/3");
        // The simulated attack besieges the field at 40.418,-3.702 with matador as the attacker,
        // after which the action bar's attack item has to become visible.
        await(() -> field(40.418, -3.702).isBesieged());
        assertEquals("matador", field(40.418, -3.702).getAttacker().getUsername());
        await(() -> screen.findViewById(R.id.actionbar_attack_item).isShown());
    }

    @Test
    public void aNewPlayerDoesEveryTrainingQuestClaimsThemAndGoesOnToTheMap() {
        // The test starts from MainActivity with a stored session, and that route has to land this
        // player on the training map.
        StandIn.signedIn("rookie-token");
        Robolectric.buildActivity(MainActivity.class).setup();
        TrainingMapActivity screen = StandIn.next(TrainingMapActivity.class);
        see(screen, "0/4");
        // what each quest says, with the calls the map's screens make for it
        ApiClient.ApiService api = ApiClient.getService();
        MapSteps.call(() -> api.attackField("40.4205,-3.7", "40.42,-3.7").blockingGet());
        MapSteps.call(() -> api.attackField("40.424,-3.7", "40.42,-3.7").blockingGet());
        quest(screen, "0/3");
        await(() -> field(40.418, -3.702).isBesieged());
        // Protecting the field that the defend quest besieged is the call that answers that quest.
        MapSteps.call(() -> api.setFieldProtection("40.418,-3.702", true).blockingGet());
        // Two challenge games are played. Each opens the challenges screen, takes the first
        // challenge with the player as challengee, and runs the game with PenaltyPlugin.hits at 5
        // until the game activity finishes itself. Its controller is then torn down so the next
        // round starts from a new activity.
        for (int game = 0; game < 2; game++) {
            click(screen, R.id.nav_challenge);
            StandIn.next(ChallengesActivity.class);
            Challenge challenge = MapSteps.call(() -> api.getChallengesAsChallengee().blockingGet()).get(0);
            PenaltyPlugin.hits = 5;
            ActivityController<UnityNewProcessPlayerActivity> play = Robolectric.buildActivity(UnityNewProcessPlayerActivity.class,
                    new Intent(App.getInstance(), UnityNewProcessPlayerActivity.class).putExtra("challenge", challenge)).setup();
            await(() -> play.get().isFinishing());
            play.pause().stop().destroy();
        }

        // four claimed as the quest screen claims them, the last on it
        for (long id = 112; id < 116; id++) {
            // The loop variable is copied because a lambda can capture only effectively final
            // locals.
            long quest = id;
            MapSteps.call(() -> api.claimQuestReward(quest).blockingGet());
        }
        // The last claim goes through the quests screen's Claim button, which leaves training
        // through TrainingTransitionActivity.
        click(screen, R.id.fab_quest);
        ClanSteps.tap(StandIn.next(QuestsActivity.class).findViewById(R.id.quests_list), "Claim");
        TrainingTransitionActivity transition = StandIn.next(TrainingTransitionActivity.class);
        // The completion button is awaited because it only becomes shown after a while. Tapping it
        // restarts at MainActivity, which this time opens the normal MapActivity instead of the
        // training map.
        await(() -> transition.findViewById(R.id.training_complete_action).isShown());
        click(transition, R.id.training_complete_action);
        StandIn.next(MainActivity.class);
        StandIn.next(MapActivity.class);
    }

    @Test
    public void theChallengeButtonSimulatesAChallenge() {
        TrainingMapActivity screen = open();
        click(screen, R.id.nav_challenge);
        StandIn.next(ChallengesActivity.class);
        // The simulated challenge is listed with the player as challengee and matador as the
        // challenger.
        assertEquals("matador", MapSteps.call(() -> ApiClient.getService().getChallengesAsChallengee().blockingGet())
                .get(0).getChallenger().getUsername());
    }

    @Test
    public void theWelcomeShowsOnceAndTheQuestScreenLeadsBackToTheProgress() {
        MapSteps.player("rookie-token");
        CacheManager.getInstance().setTrainingMode(true);
        Intent intent = new Intent(App.getInstance(), TrainingMapActivity.class).putExtra("first_show", true);
        // The activity is built directly with first_show true instead of through open, so the
        // welcome dialog is shown.
        ActivityController<TrainingMapActivity> controller = Robolectric.buildActivity(TrainingMapActivity.class, intent).setup();
        StandIn.soundsLoaded(controller.get());
        dialogShows("Welcome to training");
        tapInDialog(R.id.training_start_action);
        // The tutorial that follows the welcome is closed by touching the centre of the quest
        // container.
        closeTutorial(controller.get(), controller.get().findViewById(R.id.training_quest_container));

        // the screen is made again (turned, or brought back from the background)
        Bundle state = new Bundle();
        // State is saved before pause, stop and destroy, then passed to setup(state) of a new
        // controller with the same intent, which still carries first_show true. Since the welcome
        // must not show again, it is the saved state that holds it back.
        controller.saveInstanceState(state).pause().stop().destroy();
        TrainingMapActivity again = Robolectric.buildActivity(TrainingMapActivity.class, controller.get().getIntent())
                .setup(state).get();
        StandIn.soundsLoaded(again);
        await(() -> again.findViewById(R.id.map_holder).getVisibility() == View.VISIBLE);
        assertFalse(StandIn.dialogTexts().contains("Welcome"));

        // The recreated screen shows its tutorial again, and it has to be closed before the quest
        // button can be tapped.
        closeTutorial(again, again.findViewById(R.id.training_quest_container));
        click(again, R.id.fab_quest);
        // fab_quest starts QuestsActivity for a result. Even a RESULT_CANCELED with no data has to
        // refresh the progress line to "0 quests done, 5 to go".
        ShadowActivity.IntentForResult quests = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(QuestsActivity.class.getName(), quests.intent.getComponent().getClassName());
        shadowOf(again).receiveResult(quests.intent, Activity.RESULT_CANCELED, null);
        see(again, "0 quests done, 5 to go");
    }

    @Test
    public void theAttackButtonOpensTheAttacksAndBackAsksBeforeLeaving() {
        TrainingMapActivity screen = open();
        click(screen, R.id.actionbar_attack_item);
        assertEquals(UnderAttackActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // onKeyDown is called directly with a back key-down; the screen asks "Leave?" first and
        // finishes only once that is confirmed.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        dialogShows("Leave?");
        confirm();
        assertTrue(screen.isFinishing());
    }
}
