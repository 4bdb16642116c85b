/*
 * Tests of what reaches an open MyProfileActivity when PushMessagingService gets a message. In the
 * foreground, news appears as dialogs or a popup and no system notification is posted. In the
 * background, it becomes a notification instead. receive turns key/value pairs into a
 * RemoteMessage and delivers it on a thread of its own, as the messaging service would.
 * notifications counts what NotificationManager holds. Event singletons are reset in setup,
 * because screens from earlier tests may still be subscribed to them.
 */
package com.lorrodex.teritorio.ui;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static com.lorrodex.teritorio.ui.CoreSteps.nextIntent;
import static com.lorrodex.teritorio.ui.CoreSteps.signedInAs;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.Singletons;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.push.PushMessagingService;
import com.lorrodex.teritorio.ui.attack.AttackDataStore;
import com.lorrodex.teritorio.ui.challenge.ChallengeUpdates;
import com.lorrodex.teritorio.ui.clan.ClanChallengeEvents;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.StringEventBus;
import com.lorrodex.teritorio.ui.map.TeamsInfoEventBus;
import com.lorrodex.teritorio.ui.map.TrainingMapActivity;
import com.lorrodex.teritorio.ui.profile.MyProfileActivity;
import com.lorrodex.teritorio.ui.unity.UnityNewProcessPlayerActivity;
import com.lorrodex.teritorio.ui.user.UserEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** What a push message brings while a screen is open: BaseActivity's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreenNewsTest {

    /**
     * Built once per test in setup; every message in that test goes through it.
     */
    private PushMessagingService push;
    /**
     * The controller is kept so tests can pause and resume the screen.
     */
    private ActivityController<MyProfileActivity> screen;

    @Before
    public void server() {
        StandIn.server();
        // screens of earlier tests may still be listening
        Singletons.reset(AttackDataStore.class, ChallengeUpdates.class, UserEventBus.class, TeamsInfoEventBus.class,
                StringEventBus.class, ClanChallengeEvents.class);
        // setupService runs the service's creation the way the system would, before any message is
        // delivered.
        push = Robolectric.setupService(PushMessagingService.class);
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    private void open(String token) {
        // The player is signed in before the screen is built, so the screen loads that user.
        signedInAs(token);
        screen = Robolectric.buildActivity(MyProfileActivity.class).setup();
    }

    /** The message arrives as the messaging service delivers it, off the main thread. */
    private void receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read in pairs, key then value. For example, ("action", "X", "message",
        // "Y") gives two entries, and an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Delivery happens off the main thread, so the screen has to move to the main thread
        // itself before showing anything.
        Thread delivery = new Thread(() -> push.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build()));
        delivery.start();
        // This waits only for delivery to end. Dialogs can appear later, so the tests await them
        // separately.
        await(() -> !delivery.isAlive());
    }

    private static int notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    @Test
    public void aNewRankTopTeamsAndAClanWinAreShownInDialogs() {
        open("veteran-token");
        // A rank message with title Regular, level 2 and 50 tokens; the dialog is expected to show
        // the name and the token amount.
        receive("action", "USER_TITLE_WON", "message", "New rank", "userTitleAdditionalTokens", "50",
                "userTitleName", "Regular", "userTitleLevel", "2");
        await(() -> dialogTexts().contains("Regular") && dialogTexts().contains("50"));
        // Claiming closes the rank dialog before the next message comes in.
        tapInDialog(R.id.new_rank_claim);

        // Four teams are sent. The dialog shows a name with its percentage on the next line, as
        // "Aegean Stars\n20%", and leaves out the fourth team.
        receive("action", "TOP_TEAMS_NOTICE", "message", "Top teams", "geoEntityName", "Turkey", "teams",
                "[{\"name\":\"Bosphorus Eagles\",\"percentage\":40},{\"name\":\"Anatolia United\",\"percentage\":30},"
                        + "{\"name\":\"Aegean Stars\",\"percentage\":20},{\"name\":\"Black Sea Rovers\",\"percentage\":10}]");
        await(() -> dialogTexts().contains("Turkey"));
        assertTrue(dialogTexts().contains("Aegean Stars\n20%"));
        assertFalse(dialogTexts().contains("Black Sea Rovers"));
        tapInDialog(R.id.top_teams_dismiss);

        // A won clan challenge with a reward of 30, which the dialog must show.
        receive("action", "CLAN_CHALLENGE_RESULT", "message", "Your clan won the challenge", "win", "true", "reward", "30");
        await(() -> dialogTexts().contains("Your clan won the challenge") && dialogTexts().contains("30"));
        // None of the three messages posted a system notification while the screen was in the
        // foreground.
        assertEquals(0, notifications());
    }

    @Test
    public void newsForAScreenInTheBackgroundBecomeANotification() {
        open("veteran-token");
        // Pausing puts the screen in the background before the message arrives.
        screen.pause();
        receive("action", "TOP_TEAMS_NOTICE", "message", "Top teams", "geoEntityName", "Spain", "teams",
                "[{\"name\":\"Meseta Real\",\"percentage\":60}]");
        // Exactly one notification is posted, and no dialog shows the news.
        assertEquals(1, notifications());
        assertFalse(dialogTexts().contains("Spain"));
        screen.resume();
        // After resuming, the screen is subscribed to TeamsInfoEventBus again.
        assertTrue(TeamsInfoEventBus.getInstance().hasObservers());
    }

    @Test
    public void aTrainingQuestDoneIsAnnouncedOnReturnAndClaimedOnTheTrainingMap() {
        open("learner-token");
        // Nothing is sent for this player. Training mode is switched on after the screen opened,
        // so the first check finds no dialog, and the pause and resume is what makes the screen
        // show the finished quest.
        CacheManager.getInstance().setTrainingMode(true);
        assertFalse(dialogTexts().contains("Training quest done!"));
        screen.pause().resume();
        await(() -> dialogTexts().contains("Training quest done!") && dialogTexts().contains("2"));
        tapInDialog(R.id.training_occupy_complete_claim);
        // Claiming opens the training map with quest_claim set.
        assertTrue(nextIntent(TrainingMapActivity.class).getBooleanExtra("quest_claim", false));
    }

    @Test
    public void aFinishedChallengeShowsItsScoreAndARematchStartsTheGame() {
        open("veteran-token");
        // Only the challenge id 303 and its status arrive. The 3:1 score must come from the screen
        // looking up that challenge.
        receive("action", "CHALLENGE_NOTICE", "target", "303", "challengeStatus", "FINISHED", "message", "Challenge over");
        await(() -> dialogTexts().contains("3:1"));
        tapInDialog(R.id.challenge_rematch);
        Intent game = nextIntent(UnityNewProcessPlayerActivity.class);
        assertEquals(303, ((Challenge) game.getParcelableExtra("challenge")).getId());
        // The default of true means a missing extra also fails this check, so a rematch must say
        // explicitly that it is not a rewarded attempt.
        assertFalse(game.getBooleanExtra("rewarded_attempt", true));
    }

    @Test
    public void anAttackOnAFieldPopsUpWithTheAttackerAndLeadsToTheField() {
        open("veteran-token");
        // target carries the field as one "latitude,longitude" string, which must reach the field
        // screen as 41.012 and 28.97.
        receive("action", "FIELD_BESEIGED", "target", "41.012,28.97", "attackerId", "100", "attackerUsername", "raven");
        // An attack shows a popup window rather than a dialog, so the popup is awaited.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // (it closes itself after 6 s, which the clock may have passed while the message arrived)
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("raven", ((TextView) popup.getContentView().findViewById(R.id.attack_message)).getText().toString());
        assertEquals("Anatolia United", ((TextView) popup.getContentView().findViewById(R.id.attack_team_name)).getText().toString());
        // The popup's action button must open that field's screen.
        popup.getContentView().findViewById(R.id.action_btn).performClick();
        Intent field = nextIntent(FieldSingleActivity.class);
        assertEquals(41.012, field.getDoubleExtra("latitude", 0), 0);
        assertEquals(28.97, field.getDoubleExtra("longitude", 0), 0);
        // No system notification is posted for the attack while the screen is open.
        assertEquals(0, notifications());
    }
}
