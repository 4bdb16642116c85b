/*
 * Tests how the push messaging service turns FCM data messages into notifications, which screens a
 * tap on each one opens, and what it hands to an open screen's event bus instead of posting
 * anything. Before each test, server() starts the server, calls player with a token, resets the
 * app's singleton buses and trackers, and builds a new service. receive() delivers a message on
 * its own thread and collects only the notifications posted since. opens() and target() read the
 * intents saved in a notification's content PendingIntent, so assertions can check the back stack
 * and the top screen's extras. The last two tests cover token registration: when the registrar
 * starts PushTokenUpdateService, and how the token the device holds reaches the server.
 */
package com.lorrodex.teritorio.data.push;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.player;
import static com.lorrodex.teritorio.ui.clan.ClanSteps.see;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.Singletons;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.ClanChallengeWinInfo;
import com.lorrodex.teritorio.data.models.TeamsInfo;
import com.lorrodex.teritorio.ui.attack.AttackDataStore;
import com.lorrodex.teritorio.ui.attack.AttackRefreshBus;
import com.lorrodex.teritorio.ui.attack.UnderAttackActivity;
import com.lorrodex.teritorio.ui.challenge.ChallengeUpdates;
import com.lorrodex.teritorio.ui.challenge.ChallengesActivity;
import com.lorrodex.teritorio.ui.chat.ActiveChatTracker;
import com.lorrodex.teritorio.ui.chat.ChatActivity;
import com.lorrodex.teritorio.ui.clan.ClanChallengeActivity;
import com.lorrodex.teritorio.ui.clan.ClanChallengeEvents;
import com.lorrodex.teritorio.ui.clan.ClanChallengeRequestActivity;
import com.lorrodex.teritorio.ui.clan.ClanSteps;
import com.lorrodex.teritorio.ui.external.WebViewActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.fields.FieldsListActivity;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.map.StringEventBus;
import com.lorrodex.teritorio.ui.map.TeamsInfoEventBus;
import com.lorrodex.teritorio.ui.map.TrainingMapActivity;
import com.lorrodex.teritorio.ui.profile.MyProfileActivity;
import com.lorrodex.teritorio.ui.quest.QuestsActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;
import com.lorrodex.teritorio.ui.user.UserEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

/** Push messages: what each kind shows, what its tap opens, and what goes to an open screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PushMessagesTest {

    /**
     * Subscriptions a test makes to the event buses, all disposed after the test so no bus keeps
     * adding to a finished test's list.
     */
    private final CompositeDisposable observers = new CompositeDisposable();
    /**
     * A new PushMessagingService for each test, created by Robolectric after the singletons are
     * reset.
     */
    private PushMessagingService service;

    @Before
    public void server() {
        StandIn.server();
        player("captain-token");
        // screens of earlier tests may still be listening
        Singletons.reset(AttackDataStore.class, AttackRefreshBus.class, ChallengeUpdates.class, UserEventBus.class,
                TeamsInfoEventBus.class, StringEventBus.class, ActiveChatTracker.class, ClanChallengeEvents.class);
        service = Robolectric.setupService(PushMessagingService.class);
    }

    @After
    public void stopObserving() {
        // Disposes every subscription the test added before the server is closed.
        observers.dispose();
        StandIn.closeAll();
    }

    /**
     * The message arrives as FCM delivers it, on a background thread that may block; the
     * notifications it posts (the last one last).
     */
    private List<Notification> receive(String... keysAndValues) {
        // Notifications posted before this message, used to pick out the new ones by identity (==)
        // rather than equals. So a notification posted again as a new object counts as new, as the
        // attack summary does when the second attack arrives.
        List<Notification> before = posted();
        Map<String, String> data = new HashMap<>();
        // Arguments come in key, value pairs; an odd count throws at the last key when it reads
        // keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The message is delivered on a separate thread, as FCM does, so any blocking work in the
        // service does not run on the test's thread.
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build()));
        delivery.start();
        // Polls until the delivery thread has ended; only then has the service posted everything
        // this message causes.
        await(() -> !delivery.isAlive());
        List<Notification> shown = new ArrayList<>();
        for (Notification notification : posted()) {
            if (before.stream().noneMatch(old -> old == notification)) {
                shown.add(notification);
            }
        }
        // Sorted by Notification.when so the notification posted last comes last, which lets the
        // summary's title be read from last() after a second attack.
        shown.sort((a, b) -> Long.compare(a.when, b.when));
        // last becomes null when nothing was posted, so a test never reads a notification left
        // over from an earlier message.
        last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        return shown;
    }

    /**
     * The newest notification from the most recent receive() call, read through last().
     */
    private Notification last;

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification the shadow NotificationManager holds, including ones posted by
        // earlier messages in the same test.
        return shadowOf(manager).getAllNotifications();
    }

    private Notification last() {
        return last;
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into the string "null", so a failed assertion shows
        // "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The screens a tap opens, from the bottom of the back stack up. */
    private static List<String> opens(Notification notification) {
        List<String> screens = new ArrayList<>();
        // A PendingIntent built with a back stack saves several intents, bottom first. One built
        // for a single activity returns null from getSavedIntents, so its single saved intent is
        // used instead.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        for (Intent intent : intents == null ? new Intent[]{shadowOf(notification.contentIntent).getSavedIntent()} : intents) {
            screens.add(intent.getComponent().getClassName());
        }
        return screens;
    }

    private static Intent target(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The top of the back stack, the screen the user sees after the tap.
        return intents == null ? shadowOf(notification.contentIntent).getSavedIntent() : intents[intents.length - 1];
    }

    private void assertOpens(Class<?> screen, String action, String... more) {
        // Builds action, the action's name, message, "<action> happened", and then the extra
        // pairs. For example, FIELD_TIMEOUT_EXPIRATION_REMINDER with target "41.012,28.97" becomes
        // six values.
        String[] data = new String[more.length + 4];
        data[0] = "action";
        data[1] = action;
        data[2] = "message";
        data[3] = action + " happened";
        System.arraycopy(more, 0, data, 4, more.length);
        // The action name is the assertion message, so a failure shows which kind of message
        // failed.
        assertEquals(action, 1, receive(data).size());
        assertEquals(action + " happened", text(last()));
        List<String> screens = opens(last());
        assertEquals(action, screen.getName(), screens.get(screens.size() - 1));
        // The bottom screen must be TrainingMapActivity while CacheManager is in training mode and
        // MapActivity otherwise. The mode is read when the assertion runs.
        assertEquals(action, CacheManager.getInstance().isTrainingMode() ? TrainingMapActivity.class.getName() : MapActivity.class.getName(), screens.get(0));
    }

    @Test
    public void eachReminderOpensItsScreenOverTheMap() {
        assertOpens(FieldsListActivity.class, "FIELD_PROFIT_LEVEL_INCREASED");
        assertOpens(MyProfileActivity.class, "USER_UPGRADE");
        assertOpens(MyProfileActivity.class, "USER_PROFIT_LEVEL_INCREASED");
        assertOpens(MyProfileActivity.class, "USER_TIMEOUT_EXPIRATION_REMINDER");
        assertOpens(FieldSingleActivity.class, "FIELD_TIMEOUT_EXPIRATION_REMINDER", "target", "41.012,28.97");
        // The latitude comes from the first half of the "lat,lng" target, 41.012.
        assertEquals(41.012, target(last()).getDoubleExtra("latitude", 0), 0);
        assertOpens(FieldsListActivity.class, "FIELD_PROTECTION_UPGRADE_REMINDER");
        assertEquals(2, target(last()).getIntExtra("sort_index", 0));
        assertOpens(ClanChallengeRequestActivity.class, "CLAN_CHALLENGE_NO_MATCH_NOTICE");
        assertOpens(ClanChallengeActivity.class, "CLAN_CHALLENGE_START_NOTICE");
        assertOpens(ClanChallengeActivity.class, "CLAN_CHALLENGE_ENDING_REMINDER");
        // From here on, every back stack must start at the training map.
        CacheManager.getInstance().setTrainingMode(true);
        assertOpens(QuestsActivity.class, "QUEST_ASSIGN");
        assertOpens(WebViewActivity.class, "SEASON_NEWS", "url", "https://www.example.org/season", "title", "Season");
        assertEquals("Season", target(last()).getStringExtra("title"));
    }

    @Test
    public void aReminderForAFieldThatCannotBeFoundOpensTheLauncherWithItsText() {
        // "nowhere" names no field, so the tap opens MainActivity, which receives the message as
        // notification_text.
        receive("action", "FIELD_TIMEOUT_EXPIRATION_REMINDER", "message", "Your timeout ends", "target", "nowhere");
        assertEquals(MainActivity.class.getName(), target(last()).getComponent().getClassName());
        assertEquals("Your timeout ends", target(last()).getStringExtra("notification_text"));
    }

    @Test
    public void aChatMessageShowsUnlessItsChatIsOpen() {
        receive("action", "DIRECT_MESSAGE", "target", "conv-7", "message", "hi", "messageAuthorName", "deputy",
                "channelName", "clan-200", "conversationName", "Golden Horn", "clanId", "200");
        assertEquals("deputy", String.valueOf(last().extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("hi", text(last()));
        Intent chat = target(last());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("conv-7", chat.getStringExtra("token"));
        // The clanId value "200" must arrive as a long extra.
        assertEquals(200, chat.getLongExtra("clanId", 0));
        // A call for help in the same conversation builds its text from the author and the
        // target's username. A total of one posted notification shows it replaced the first one
        // rather than adding a second.
        receive("action", "DIRECT_MESSAGE", "target", "conv-7", "type", "CALL_FOR_HELP", "messageAuthorName", "deputy",
                "targetUsername", "fox");
        assertEquals(1, posted().size());
        assertEquals("deputy calls for help against fox", text(last()));

        // With conv-8 marked as the open chat, a message for it posts nothing. The tracker is a
        // singleton, so the active channel is cleared afterwards.
        ActiveChatTracker.getInstance().setActiveChannel(RuntimeEnvironment.getApplication(), "conv-8");
        assertTrue(receive("action", "DIRECT_MESSAGE", "target", "conv-8", "message", "seen").isEmpty());
        ActiveChatTracker.getInstance().clearActiveChannel();
    }

    @Test
    public void anAttackCountsAndShowsOneNotificationAFieldAndASummary() {
        receive("action", "FIELD_BESEIGED", "target", "41.012,28.97", "attackerId", "208", "attackerUsername", "fox");
        assertEquals("fox is attacking your field!", text(last()));
        assertEquals(FieldSingleActivity.class.getName(), target(last()).getComponent().getClassName());
        // The attackerId "208" is passed on as a string extra.
        assertEquals("208", target(last()).getStringExtra("attacker_id"));
        // A second attack on another field posts two new notifications: that field's own and the
        // summary, titled with the count of attacked fields.
        assertEquals(2, receive("action", "FIELD_BESEIGED", "target", "41.008,28.974", "attackerId", "209", "attackerUsername", "cub").size());
        assertEquals("2 fields under attack", String.valueOf(last().extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(CacheManager.getInstance().hasAttackReceived());

        // FIELD_ATTACK_FINISHED with fieldCount "0" posts nothing and clears the attack-received
        // flag.
        assertTrue(receive("action", "FIELD_ATTACK_FINISHED", "fieldCount", "0").isEmpty());
        assertFalse(CacheManager.getInstance().hasAttackReceived());
    }

    @Test
    public void aChallengeOpensTheAttackListOrWhenFinishedTheHistory() {
        // challengeStatus chooses the screen. A challenge still being played opens
        // UnderAttackActivity; FINISHED opens ChallengesActivity with showHistoryFirst set.
        receive("action", "CHALLENGE_NOTICE", "target", "7", "message", "fox challenges you", "challengeStatus", "CHALLENGER_TURN");
        assertEquals(UnderAttackActivity.class.getName(), target(last()).getComponent().getClassName());
        assertTrue(CacheManager.getInstance().hasChallengeReceived());
        receive("action", "CHALLENGE_NOTICE", "target", "7", "message", "fox won", "challengeStatus", "FINISHED");
        assertEquals(ChallengesActivity.class.getName(), target(last()).getComponent().getClassName());
        assertTrue(target(last()).getBooleanExtra("showHistoryFirst", false));
    }

    @Test
    public void newsForTheMapGoToTheOpenMapOrTheLauncher() {
        // While no screen listens on the buses, a title win updates the cached user, and its tap
        // passes the additional tokens (100) as show_rank_popup.
        receive("action", "USER_TITLE_WON", "message", "You are a Regular now", "userTitleAdditionalTokens", "100",
                "userTitleName", "Regular", "userTitleLevel", "2");
        assertEquals("Regular", CacheManager.getInstance().getUser().getUserTitle().getName());
        assertEquals(100, target(last()).getIntExtra("show_rank_popup", 0));
        // The teams JSON becomes a TeamsInfo whose name is the geoEntityName.
        receive("action", "TOP_TEAMS_NOTICE", "message", "Top teams", "geoEntityName", "Istanbul",
                "teams", "[{\"percentage\": 60, \"team\": {\"name\": \"Bosphorus Eagles\"}}]");
        assertEquals("Istanbul", ((TeamsInfo) target(last()).getParcelableExtra("top_teams")).getName());
        receive("action", "CLAN_CHALLENGE_RESULT", "message", "Your clan won", "win", "true", "reward", "40");
        assertEquals(40, ((ClanChallengeWinInfo) target(last()).getParcelableExtra("clan_challenge_win_info")).getDiamonds());
        // An unknown action still posts, and the launcher receives its text as notification_text.
        receive("action", "SOMETHING_NEW", "message", "Look at the map");
        assertEquals("Look at the map", target(last()).getStringExtra("notification_text"));

        // Once listeners are subscribed, the same four kinds of message go to the buses and post
        // nothing.
        List<Object> shown = new ArrayList<>();
        observers.add(UserEventBus.getInstance().getSubject().subscribe(shown::add));
        observers.add(TeamsInfoEventBus.getInstance().observe().subscribe(teams -> shown.add(teams.getName())));
        observers.add(ClanChallengeEvents.getInstance().observeWinInfo().subscribe(win -> shown.add(win.getDiamonds())));
        observers.add(StringEventBus.getInstance().observe().subscribe(shown::add));
        assertTrue(receive("action", "USER_TITLE_WON", "message", "Captain", "userTitleAdditionalTokens", "300").isEmpty());
        assertTrue(receive("action", "TOP_TEAMS_NOTICE", "message", "Top teams", "geoEntityName", "Ankara", "teams", "[]").isEmpty());
        assertTrue(receive("action", "CLAN_CHALLENGE_RESULT", "message", "Won again", "win", "true", "reward", "x").isEmpty());
        assertTrue(receive("action", "SOMETHING_NEW", "message", "Still there").isEmpty());
        // Items arrive in the order the messages were sent. The reward "x" is not a number and
        // reaches the listener as 0 diamonds.
        assertEquals("[300, Ankara, 0, Still there]", shown.toString());
    }

    @Test
    public void clanChallengeNewsReloadTheOpenChallengeScreen() {
        player("keeper-token");
        ClanChallengeActivity challenge = Robolectric.buildActivity(ClanChallengeActivity.class).setup().get();
        see(challenge, "There is no active clan challenge");
        boolean[] requested = new boolean[1];
        // Asks the server for a clan challenge with clans 204 and 211 and waits for a successful
        // reply, so the screen finds a search under way when it reloads.
        ApiClient.getService().requestClanChallenges(Arrays.asList(204L, 211L)).subscribe(response -> requested[0] = response.isSuccessful());
        await(() -> requested[0]);
        // With the challenge screen open, the push posts nothing. The screen reloads into the
        // searching state and shows the message in a dialog.
        assertTrue(receive("action", "CLAN_CHALLENGE_USER_PLAYED", "message", "A clan is searching").isEmpty());
        see(challenge, "Searching for an opponent clan…");
        await(() -> StandIn.dialogTexts().contains("A clan is searching"));
    }

    @Test
    public void aTextNamedByTheServerComesFromTheAppsStrings() {
        // messageCode names a string resource, and its text ("Attacks") replaces the message. A
        // code with no matching resource falls back to the plain message.
        receive("action", "USER_UPGRADE", "messageCode", "notification_channel_attacks", "messageArguments", "[\"fox\"]");
        assertEquals("Attacks", text(last()));
        receive("action", "USER_UPGRADE", "messageCode", "no_such_text", "message", "plain");
        assertEquals("plain", text(last()));
    }

    @Test
    public void theTokenIsSentOnceForASignedInPlayerAndAgainWhenItChanges() {
        // The first register starts the update service with ACTION_REGISTER. Once the token is
        // marked sent, register starts no service.
        PushRegistrar.register(RuntimeEnvironment.getApplication());
        assertEquals("ACTION_REGISTER", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        CacheManager.getInstance().setPushTokenSent(true);
        PushRegistrar.register(RuntimeEnvironment.getApplication());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A new token clears the sent flag and starts PushTokenUpdateService again with
        // ACTION_REGISTER.
        service.onNewToken("token-2");
        assertFalse(CacheManager.getInstance().isPushTokenSent());
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushTokenUpdateService.class.getName(), register.getComponent().getClassName());
        assertEquals("ACTION_REGISTER", register.getAction());
    }

    /** Android runs the service with the token the device's instance id store already holds. */
    @Test
    public void theServiceSendsTheTokenTheDeviceHolds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields from test to test: Firebase and its instance id store would still hold an
        // earlier test's device
        FirebaseApp.getInstance().delete();
        // Clears every static, non-final field of FirebaseInstanceId so that getInstance builds a
        // new instance on the newly initialized app. Final statics cannot be reset this way and
        // are left as they are.
        for (Field field : FirebaseInstanceId.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        FirebaseApp.initializeApp(app);
        FirebaseInstanceId.getInstance();
        // Stores a token entry for the app's sender id in the instance id store's preferences,
        // stamped with the current time. The service is then expected to send it.
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*",
                "{\"token\":\"device-token\",\"appVersion\":\"91\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        PushRegistrar.register(app);
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The registrar may start other services first; started intents are skipped until the one
        // for PushTokenUpdateService.
        while (register.getComponent() == null || !register.getComponent().getClassName().equals(PushTokenUpdateService.class.getName())) {
            register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Runs the service's start command with the registrar's intent, as Android would.
        Robolectric.buildService(PushTokenUpdateService.class, register).create().startCommand(0, 1);
        // Once the sent flag is set, the player is read back from the server to check that
        // "device-token" was stored as his app token.
        await(() -> CacheManager.getInstance().isPushTokenSent());
        String[] kept = new String[1];
        observers.add(ApiClient.getService().getMe().subscribe(me -> kept[0] = me.body().getAppToken()));
        await(() -> "device-token".equals(kept[0]));
    }
}
