/*
 * Exercises the challenges screens in Robolectric: the active and history lists, the swipe screen
 * that picks an opponent, the daily and gold limits, a finished game's result, training, and the
 * reward-video free attempt. open() sets the player, builds ChallengesActivity and waits until its
 * active count is shown. game() then polls intents started for result until the game player
 * activity appears with request code 656, and returns that intent so tests can read its
 * "challenge" extra. Server state is read back through call(). CacheManager's singleton carries
 * the training flag and the reward-video limit and count that the screen consults.
 */
package com.lorrodex.teritorio.ui.challenge;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.chat.SocialSteps.call;
import static com.lorrodex.teritorio.ui.chat.SocialSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.adcolony.sdk.AdColony;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.ui.chat.SocialSteps;
import com.lorrodex.teritorio.ui.unity.UnityNewProcessPlayerActivity;
import com.lorrodex.teritorio.ui.widget.TutorialOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ChallengesTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** The challenges screen as the map opens it, with its active list loaded. */
    private ChallengesActivity open(String token) {
        SocialSteps.player(token);
        ChallengesActivity screen = Robolectric.buildActivity(ChallengesActivity.class).setup().get();
        // The tests read the active list right after this, so the shown active count is taken as
        // the sign that it has loaded.
        await(() -> screen.challengeActive.isShown());
        return screen;
    }

    /** Waits for the game the screen starts for its result. */
    private static Intent game(Activity screen) {
        // A one-element array lets the lambda keep the last polled intent; each poll removes one
        // started intent, so starts of other activities are passed over until the game shows up.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(UnityNewProcessPlayerActivity.class.getName()));
        // 656 is the request code the game is started with; the swipe test feeds its result back
        // under the same code.
        assertEquals(656, started[0].requestCode);
        return started[0].intent;
    }

    @Test
    public void theActiveListShowsTheOpponentsAndPlaysTheChallengeWhoseTurnItIs() {
        ChallengesActivity screen = open("veteran-token");
        assertTrue(screen.challengeActive.getText().toString().endsWith(" active"));
        // Five dots make up the daily row; the daily-limit test checks the same five slots by
        // drawable.
        assertEquals(5, screen.challengeDailyContainer.getChildCount());
        String list = texts(screen.viewPager);
        // In this stretch Play follows only the second card, the 3/5 one, and clicking it starts
        // challenge 300 with the challengee to move.
        assertTrue(list, list.contains("Rookie\nraider\nMeseta Real\n2/5\nRookie\nplaymaker\nBosphorus Eagles\nCorner Kings\n3/5\nPlay\n"));

        shown(screen.viewPager, "Play").performClick();
        Challenge challenge = game(screen).getParcelableExtra("challenge");
        assertEquals(300, challenge.getId());
        assertTrue(challenge.isChallengeeTurn());
    }

    @Test
    public void inTrainingAnArrowPointsAtTheChallengeWhoseTurnItIs() {
        SocialSteps.player("rookie-token");
        // Training mode is set and a simulated challenge is posted before the screen opens, so the
        // first load already has a challenge for the arrow to point at.
        CacheManager.getInstance().setTrainingMode(true);
        call("rookie-token", "POST", "training/simulation/challenge", "");
        ViewGroup decor = (ViewGroup) open("rookie-token").getWindow().getDecorView();
        // The arrow is a TutorialOverlay added as the decor view's last child, so only the topmost
        // child is checked.
        await(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof TutorialOverlay);
    }

    @Test
    public void theHistoryShowsWinsAndLossesAndOffersTheChallengeeARematch() {
        SocialSteps.player("veteran-token");
        // showHistoryFirst makes the screen open on the second tab; waiting for "holdup" means
        // history rows have bound.
        Intent intent = new Intent(App.getInstance(), ChallengesActivity.class).putExtra("showHistoryFirst", true);
        ChallengesActivity screen = Robolectric.buildActivity(ChallengesActivity.class, intent).setup().get();
        await(() -> texts(screen.viewPager).contains("holdup"));
        assertTrue(screen.tabsContainer.getChildAt(1).isSelected());
        String history = texts(screen.viewPager);
        // Rematch appears on the +40, 3:1 entry but not on the +50, 4:2 one; clicking it starts
        // challenge 303.
        assertTrue(history, history.contains("Rookie\nplaymaker\nBosphorus Eagles\nCorner Kings\nWinner\n+40 \n3:1\nRematch\nRookie\nveteran\nBosphorus Eagles\n-40 \n"));
        assertTrue(history, history.contains("Rookie\nveteran\nBosphorus Eagles\nWinner\n+50 \n4:2\nRookie\nholdup\n"));

        shown(screen.viewPager, "Rematch").performClick();
        assertEquals(303, ((Challenge) game(screen).getParcelableExtra("challenge")).getId());
    }

    @Test
    public void aSwipedCardChallengesThatPlayerAndStartsTheGame() {
        ChallengesActivity screen = open("veteran-token");
        screen.findViewById(R.id.challenges_find).performClick();
        // next() yields the swipe screen started by the find button.
        ChallengeSwipeActivity swipe = next(ChallengeSwipeActivity.class);
        await(() -> swipe.swipeStack.getChildCount() > 0);
        // The top card is the stack's last child; skipping it must bring a different card to the
        // top before the new top card is read.
        String first = texts(swipe.swipeStack.getChildAt(swipe.swipeStack.getChildCount() - 1));
        swipe.swipeStack.getChildAt(swipe.swipeStack.getChildCount() - 1).findViewById(R.id.challenge_card_next).performClick();
        await(() -> !texts(swipe.swipeStack.getChildAt(swipe.swipeStack.getChildCount() - 1)).equals(first));
        View card = swipe.swipeStack.getChildAt(swipe.swipeStack.getChildCount() - 1);
        String name = ((android.widget.TextView) card.findViewById(R.id.challenge_card_user_name)).getText().toString();
        assertTrue(texts(card).contains("Challenge " + name + "?\n"));
        assertTrue(texts(card).contains("50"));
        // playmaker, who already has a challenge in veteran's active list, is not among the cards
        // offered.
        assertFalse(texts(swipe.swipeStack).contains("playmaker"));

        StandIn.clickable();
        // Challenging starts the game with the chosen player as challengee and the challenger to
        // move, and the server's daily count is already 1.
        card.findViewById(R.id.challenge_card_action).performClick();
        Challenge challenge = game(swipe).getParcelableExtra("challenge");
        assertEquals(name, challenge.getChallengee().getUsername());
        assertTrue(challenge.isChallengerTurn());
        assertTrue(call("veteran-token", "GET", "users/me", null).contains("\"challengesDailyCount\":1"));

        // A RESULT_OK result carrying the challenge finishes the swipe screen with RESULT_OK,
        // passing it back to the challenges screen.
        Intent result = new Intent().putExtra("challenge", challenge);
        swipe.onActivityResult(656, Activity.RESULT_OK, result);
        assertTrue(swipe.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(swipe).getResultCode());
    }

    @Test
    public void theDailyLimitAndMissingGoldStopAChallenge() {
        // raider has no challenges left today: all five dots share one drawable, and the find
        // button opens the limit dialog instead of the swipe screen.
        ChallengesActivity screen = open("raider-token");
        for (int i = 0; i < 5; i++) {
            assertEquals(R.drawable.ic_challenge_dot, shadowOf(screen.challengeDailyContainer.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        screen.findViewById(R.id.challenges_find).performClick();
        assertTrue(dialogTexts().contains("You have used all of today's challenges"));

        // holdup can still challenge today but lacks gold for the stake, so the action closes the
        // swipe screen with a toast and the server's daily count stays 0.
        ChallengesActivity poor = open("holdup-token");
        StandIn.clickable();
        poor.findViewById(R.id.challenges_find).performClick();
        ChallengeSwipeActivity swipe = next(ChallengeSwipeActivity.class);
        await(() -> swipe.swipeStack.getChildCount() > 0);
        swipe.swipeStack.getChildAt(swipe.swipeStack.getChildCount() - 1).findViewById(R.id.challenge_card_action).performClick();
        await(swipe::isFinishing);
        assertEquals("Not enough gold", ShadowToast.getTextOfLatestToast());
        assertTrue(call("holdup-token", "GET", "users/me", null).contains("\"challengesDailyCount\":0"));
    }

    @Test
    public void aFinishedGameShowsTheResultAndTrainingStartsTheTrainingGame() {
        ChallengesActivity screen = open("veteran-token");
        screen.findViewById(R.id.challenges_find).performClick();
        // The swipe screen's intent is kept so a finished challenge can be delivered as its
        // result; 4 hits against 2 shows as 4:2 in the result dialog.
        Intent swipe = shadowOf(screen).getNextStartedActivityForResult().intent;
        Challenge finished = new Challenge();
        finished.setId(302);
        finished.setStatus("FINISHED");
        finished.setChallengerHits(4);
        finished.setChallengeeHits(2);
        finished.setStake(50);
        // The cached user fills both sides, which is enough for the dialog to bind names.
        finished.setChallenger(CacheManager.getInstance().getUser());
        finished.setChallengee(CacheManager.getInstance().getUser());
        shadowOf(screen).receiveResult(swipe, Activity.RESULT_OK, new Intent().putExtra("challenge", finished));
        await(() -> dialogTexts().contains("4:2"));
        ShadowDialog.getLatestDialog().findViewById(R.id.challenge_close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        StandIn.clickable();
        screen.findViewById(R.id.challenges_training).performClick();
        // Training is started with a plain startActivity, not for result, and is marked by the
        // challenge_training extra.
        Intent training = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnityNewProcessPlayerActivity.class.getName(), training.getComponent().getClassName());
        assertTrue(training.getBooleanExtra("challenge_training", false));
    }

    @Test
    public void aRewardVideoWatchedBeforeTheFirstShotGivesAFreeAttempt() {
        ChallengesActivity screen = open("veteran-token");
        // A limit of 5 with a count of 0 leaves room for the screen to offer the free attempt
        // before the first shot.
        CacheManager.getInstance().setRwDailyLimit(5);
        shown(screen.viewPager, "Play").performClick();
        await(() -> dialogTexts().contains("Free attempt\nWatch a video to play this challenge for free."));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reward_video_watch).performClick();
        Intent game = game(screen);
        assertEquals(300, ((Challenge) game.getParcelableExtra("challenge")).getId());
        // A video watched to its reward marks the game intent rewarded_attempt and raises the
        // daily count to 1.
        assertTrue(game.getBooleanExtra("rewarded_attempt", false));
        assertEquals(1, CacheManager.getInstance().getRwDailyCount());
    }

    @Test
    public void aRewardVideoClosedBeforeItsRewardStillOpensTheChallengeAsANormalAttempt() {
        ChallengesActivity screen = open("veteran-token");
        CacheManager.getInstance().setRwDailyLimit(5);
        shown(screen.viewPager, "Play").performClick();
        await(() -> dialogTexts().contains("Free attempt\nWatch a video to play this challenge for free."));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reward_video_watch).performClick();
        // the player closes the video before its reward comes
        AdColony.removeRewardListener();
        Intent game = game(screen);
        assertEquals(300, ((Challenge) game.getParcelableExtra("challenge")).getId());
        // The default of true makes this assertion fail if the extra is missing altogether.
        assertFalse(game.getBooleanExtra("rewarded_attempt", true));
        assertEquals(0, CacheManager.getInstance().getRwDailyCount());
    }
}
