/*
 * Receives Firebase push messages, reads the "action" field of the data payload and routes each
 * push to a handler. Each handler either hands the data to an in-app observer bus when a screen is
 * listening, or posts a system notification. getMessageText resolves the text once per push and
 * passes it to the handlers. Notifications that need a back stack go through getPendingIntent, so
 * the map screen sits under the target screen, while others open MainActivity through
 * createMainIntent. The notificationManager field and the three channels are set up in onCreate,
 * which the service lifecycle runs before any message is delivered; several handlers also update
 * counters in CacheManager and fire AttackRefreshBus.
 */
package com.lorrodex.teritorio.data.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.util.GeoUtils;
import com.lorrodex.teritorio.data.util.NumberUtils;
import com.lorrodex.teritorio.data.models.AttackData;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.ClanChallengeWinInfo;
import com.lorrodex.teritorio.data.models.TeamItem;
import com.lorrodex.teritorio.data.models.TeamsInfo;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.models.UserTitle;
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
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Set in onCreate; every method that shows a notification posts through it.
     */
    private NotificationManager notificationManager;

    /**
     * Builds the shared notification on the "default" channel with the app name as title and the
     * text in both collapsed and big-text form; callers choose the tag and id when posting.
     */
    private NotificationCompat.Builder buildNotification(String text, PendingIntent pIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(getNotificationIcon())
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle((CharSequence) getString(R.string.app_name))
                .setDefaults(1)
                .setContentText((CharSequence) text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent((pIntent));
        return notificationBuilder;
    }

    private void showNotification(PendingIntent pIntent, String message) {
        NotificationCompat.Builder builder = buildNotification(message, pIntent);
        // A fresh random tag with id 1 gives every call its own notification, so two reminders
        // never replace each other.
        notificationManager.notify(UUID.randomUUID().toString(), 1, builder.build());
    }

    private void showActivityNotification(String message, Class activityClass) {
        String notificationId = UUID.randomUUID().toString();
        Intent notificationIntent = new Intent(this, activityClass);
        PendingIntent pIntent = getPendingIntent(notificationIntent);
        NotificationCompat.Builder builder = buildNotification(message, pIntent);
        // The random tag with id 5 keeps each of these notifications separate from earlier ones.
        notificationManager.notify(notificationId, 5, builder.build());
    }

    private void showFieldReminder(String message, String fieldLocation) {
        PendingIntent pIntent;
        // If the target can't be parsed as a location, the reminder falls back to opening
        // MainActivity with the text; otherwise it opens the field screen over the map.
        LatLng target = GeoUtils.parseLatLng(fieldLocation);
        if (target == null) {
            pIntent = buildMessageIntent(null, message);
        } else {
            Intent notificationIntent = new Intent(this, FieldSingleActivity.class);
            // Using the location as the action keeps a separate PendingIntent per field; with
            // request code 0 and FLAG_UPDATE_CURRENT, a later reminder's coordinates would
            // otherwise overwrite an earlier one's extras.
            notificationIntent.setAction(fieldLocation);
            notificationIntent.putExtra("latitude", target.getLatitude());
            notificationIntent.putExtra("longitude", target.getLongitude());
            pIntent = getPendingIntent(notificationIntent);
        }
        showNotification(pIntent, message);
    }

    private void showFieldBesieged(String fieldLocation, String attackerId, String attackerName) {
        String message = getString(R.string.attack_notification_message, attackerName);
        // The received-attack counter rises and the refresh bus fires before the location is
        // checked, so the count grows even when the location is unparsable and nothing is shown.
        CacheManager.getInstance().addAttackReceived(1);
        AttackRefreshBus.getInstance().refresh();

        LatLng target = GeoUtils.parseLatLng(fieldLocation);
        if (target == null) {
            return;
        }

        // observers (ui, maps)
        AttackDataStore.getInstance().put(fieldLocation, message);
        // The message was recorded for the group summary whether or not a screen is listening;
        // with a listener, the attacker's profile is fetched synchronously and published instead
        // of notifying, and a null body or any failure drops through to the notification path.
        if (AttackDataStore.getInstance().hasObservers()) {
            try {
                User user = ApiClient.getService().getUser(attackerId).blockingGet().body();
                if (user == null) {
                    throw new NullPointerException();
                }
                AttackData data = new AttackData();
                data.setLat(target.getLatitude());
                data.setLng(target.getLongitude());
                data.setUsername(attackerName);
                data.setAvatarUrl(user.getAvatarUrl());
                // Team image and name stay unset when the attacker has no favourite team.
                if (user.getFavouriteTeam() != null) {
                    data.setTeamImageUrl(user.getFavouriteTeam().getEmblemUrl());
                    data.setTeamName(user.getFavouriteTeam().getName());
                }
                AttackDataStore.getInstance().publish(data);
                return;
            } catch (Exception ignored) {
            }
        }

        // notification
        Intent notificationIntent = new Intent(this, FieldSingleActivity.class);
        notificationIntent.setAction(fieldLocation);
        notificationIntent.putExtra("latitude", target.getLatitude());
        notificationIntent.putExtra("longitude", target.getLongitude());
        notificationIntent.putExtra("attacker_id", attackerId);
        PendingIntent pIntent = getPendingIntent(notificationIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "attacks")
                .setSmallIcon(getNotificationIcon())
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle((CharSequence) getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755017"))
                .setContentText((CharSequence) message)
                .setAutoCancel(true)
                .setGroup("attacks")
                .setContentIntent(pIntent);
        // The tag is the field location and the id is 3, so a second attack on the same field
        // replaces that field's notification while different fields stack in the "attacks" group.
        notificationManager.notify(fieldLocation, 3, builder.build());

        // group summary notification
        Collection<String> messages = AttackDataStore.getInstance().values();
        int messagesCount = messages.size();
        // Example: attacks on two different fields leave two messages in the store, so a summary
        // titled with the count 2 lists both lines; with a single message no summary is posted.
        if (messagesCount > 1) {
            String title = getString(R.string.attack_notification_multiple_title, messagesCount);
            // The same builder is reused, so the summary keeps the last field's content intent and
            // sound.
            builder.setGroupSummary(true);
            builder.setNumber(messagesCount);
            builder.setContentTitle((CharSequence) title);
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(title);
            for (String msg: messages) {
                style.addLine(msg);
            }
            builder.setStyle(style);
            // Posted without a tag, so it doesn't collide with the per-field notifications that
            // share id 3 but carry a tag; each new summary replaces the previous one.
            notificationManager.notify(3, builder.build());
        }
    }

    private void showChatNotification(String notificationId, String message, Map<String, String> data) {
        // The tracker always hears about the chat; if that channel is the one currently on screen,
        // nothing is posted.
        ActiveChatTracker.getInstance().publishEvent(notificationId);
        if (ActiveChatTracker.getInstance().isActiveChannel(notificationId)) {
            return;
        }

        String channelName = data.get("channelName");
        String conversationName = data.get("conversationName");
        String authorName = data.get("messageAuthorName");
        String authorAvatar = data.get("messageAuthorAvatarUrl");
        String clanId = data.get("clanId");
        String action = data.get("type");

        // Call-for-help and call-to-attack pushes replace the server text with a local string
        // built from the author name and the target user name.
        if ("CALL_FOR_HELP".equals(action)) {
            message = getString(R.string.chat_call_for_help, authorName, data.get("targetUsername"));
        } else if ("CALL_TO_ATTACK".equals(action)) {
            message = getString(R.string.chat_call_for_attack, authorName, data.get("targetUsername"));
        }

        Intent notificationIntent = new Intent(this, ChatActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("token", notificationId);
        notificationIntent.putExtra("channel", channelName);
        notificationIntent.putExtra("name", conversationName);
        notificationIntent.putExtra("fromNotification", true);
        if (clanId != null) {
            // clanId must be a decimal long; Long.parseLong throws NumberFormatException on
            // anything else, and nothing here catches it.
            notificationIntent.putExtra("clanId", Long.parseLong(clanId));
        }
        // The token as the action gives each conversation its own PendingIntent, so one chat's
        // extras don't overwrite another's.
        notificationIntent.setAction(notificationId);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "chat")
                .setSmallIcon(getNotificationIcon())
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setVisibility(0)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(loadAvatarBitmap(authorAvatar))
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755016"))
                .setCategory("msg")
                .setContentTitle((CharSequence) authorName)
                .setContentText((CharSequence) message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pIntent);

        // The tag is the chat token with id 2, so a new message in the same conversation replaces
        // that conversation's notification.
        notificationManager.notify(notificationId, 2, builder.build());
    }

    private void showUserTitleNotification(String message, Map<String, String> data) {
        int additionalTokens = NumberUtils.parseIntOrDefault(data.get("userTitleAdditionalTokens"), -1);
        // Nothing happens, not even the cache update, unless userTitleAdditionalTokens parses to a
        // positive number; a missing or unparsable value becomes -1.
        if (additionalTokens <= 0) {
            return;
        }

        User user = CacheManager.getInstance().getUser();
        String newTitle = data.get("userTitleName");
        int newLevel = NumberUtils.parseIntOrDefault(data.get("userTitleLevel"), -1);
        // The cached user's title changes only when both name and level are present, and a title
        // object is created if the user had none.
        if (user != null && !TextUtils.isEmpty(newTitle) && newLevel != -1) {
            UserTitle userTitle = user.getUserTitle();
            if (userTitle == null) {
                userTitle = new UserTitle();
                user.setUserTitle(userTitle);
            }
            userTitle.setName(newTitle);
            userTitle.setLevel(newLevel);
            CacheManager.getInstance().setUser(user);
        }

        if (!UserEventBus.getInstance().hasObservers()) {
            // The new title becomes the intent action, so each title gets its own PendingIntent,
            // and a null title gets a random action; show_rank_popup carries the token count to
            // MainActivity.
            Intent notificationIntent = createMainIntent(newTitle);
            notificationIntent.putExtra("show_rank_popup", additionalTokens);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = buildNotification(message, pIntent);
            // Fixed id 4 without a tag, so a later title notification replaces an earlier one.
            notificationManager.notify(4, builder.build());
        } else {
            UserEventBus.getInstance().publish(additionalTokens);
        }
    }

    /**
     * Unlike showFieldBesieged, this overwrites the attack count with the server's value and shows
     * no notification; a missing or unparsable fieldCount leaves the count untouched.
     */
    private void updateFieldCount(Map<String, String> data) {
        int fieldCount = NumberUtils.parseIntOrDefault(data.get("fieldCount"), -1);
        if (fieldCount != -1) {
            CacheManager.getInstance().setAttackReceived(fieldCount);
            AttackRefreshBus.getInstance().refresh();
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later get the dedicated notification icon, older versions the launcher
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_notification;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * Opens MainActivity with the text in notification_text; a null id gets a random action
     * through createMainIntent.
     */
    private PendingIntent buildMessageIntent(String notificationId, String message) {
        Intent newIntent = createMainIntent(notificationId);
        newIntent.putExtra("notification_text", message);
        return PendingIntent.getActivity(this, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Resolution order: messageCode as a string resource name, formatted with messageArguments
     * when that JSON array is non-empty, else the plain resource; an unknown name, bad JSON or a
     * formatting error falls back to the raw message field, which may itself be null.
     */
    private String getMessageText(Map<String, String> data) {
        String messageCode = data.get("messageCode");
        if (messageCode != null) {
            try {
                int resId = getResources().getIdentifier(messageCode, "string", getPackageName());
                if (resId != 0) {
                    String arguments = data.get("messageArguments");
                    if (arguments != null) {
                        String messageFormat = getString(resId);
                        // Example: arguments ["Ana",3] parse through Gson's default object mapping
                        // to a String and the Double 3.0, and a pattern "{0} took {1} fields" then
                        // yields "Ana took 3 fields".
                        Object[] args = App.getGson().fromJson(arguments, Object[].class);
                        if (args != null && args.length > 0) {
                            return MessageFormat.format(messageFormat, args);
                        }
                    }
                    return getString(resId);
                }
            } catch (Exception ignored) {
            }
        }
        return data.get("message");
    }

    private void showChallengeNotification(String challengeId, String message, String type) {
        // Only the status "FINISHED" counts as ended; any other value, null included, is treated
        // as a new challenge and bumps the challenge counter.
        boolean endedChallenge = "FINISHED".equals(type);
        if (!endedChallenge) {
            CacheManager.getInstance().addChallengeReceived(1);
            AttackRefreshBus.getInstance().refresh();
        }

        // For ended challenges with a listening screen, the challenge is fetched synchronously and
        // published instead of notified; a null result or any failure falls through to the
        // notification.
        if (endedChallenge && ChallengeUpdates.getInstance().hasObservers()) {
            try {
                Challenge challenge = ApiClient.getService().getChallenge(challengeId).blockingGet();
                if (challenge == null) {
                    throw new NullPointerException();
                }
                ChallengeUpdates.getInstance().publish(challenge);
                return;
            } catch (Exception ignored) {
            }
        }

        // Ended challenges open the challenges screen with history first; new ones open the
        // under-attack screen, each over the map.
        Intent notificationIntent = new Intent(this, endedChallenge ? ChallengesActivity.class : UnderAttackActivity.class);
        if (endedChallenge) {
            notificationIntent.putExtra("showHistoryFirst", true);
        }
        PendingIntent pIntent = getPendingIntent(notificationIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, endedChallenge ? "default" : "attacks")
                .setSmallIcon(getNotificationIcon())
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle((CharSequence) getString(R.string.app_name))
                .setPriority(endedChallenge ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_MAX)
                .setContentText((CharSequence) message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pIntent);
        if (endedChallenge) {
            builder.setDefaults(1);
        } else {
            builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755017"));
        }

        // Fixed ids 7 and 6 without tags, so each kind keeps one notification that later pushes
        // replace.
        notificationManager.notify(endedChallenge ? 7 : 6, builder.build());
    }

    private void handleClanChallengeNotice(String message, String action, Map<String, String> data) {
        // Screens following clan challenges get the action first; the text is then shown through
        // the usual URL or plain-message path.
        ClanChallengeEvents.getInstance().publishMessage(action);
        showUrlNotification(message, data);
    }

    private void showTopTeams(String message, Map<String, String> data) {
        String teamsJson = data.get("teams");
        // Without a teams payload, or when it isn't a valid team list, the push is dropped
        // silently.
        if (teamsJson == null) {
            return;
        }
        TeamsInfo teamsInfo = new TeamsInfo();
        teamsInfo.setName(data.get("geoEntityName"));

        try {
            List<TeamItem> items = App.getGson().fromJson(teamsJson, new TypeToken<List<TeamItem>>() {}.getType());
            teamsInfo.setTeamItems(items);
        } catch (Exception e) {
            return;
        }

        // A listening screen gets the data directly; otherwise the data travels as the top_teams
        // extra to MainActivity, with a random action so each push keeps its own extras.
        if (TeamsInfoEventBus.getInstance().hasObservers()) {
            TeamsInfoEventBus.getInstance().publish(teamsInfo);
        } else {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(UUID.randomUUID().toString());
            notificationIntent.putExtra("top_teams", teamsInfo);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = buildNotification(message, pIntent);
            notificationManager.notify(UUID.randomUUID().toString(), 8, builder.build());
        }
    }

    private void showProfileReminder(String message) {
        PendingIntent pIntent = getPendingIntent(new Intent(this, MyProfileActivity.class));
        showNotification(pIntent, message);
    }

    private void showClanChallengeWin(String message, Map<String, String> data) {
        ClanChallengeWinInfo winInfo = new ClanChallengeWinInfo();
        winInfo.setMessage(message);
        // A missing or unparsable reward counts as 0 diamonds.
        winInfo.setDiamonds(NumberUtils.parseIntOrDefault(data.get("reward"), 0));

        if (ClanChallengeEvents.getInstance().hasWinInfoObservers()) {
            ClanChallengeEvents.getInstance().publishWinInfo(winInfo);
        } else {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(UUID.randomUUID().toString());
            notificationIntent.putExtra("clan_challenge_win_info", winInfo);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = buildNotification(message, pIntent);
            notificationManager.notify(UUID.randomUUID().toString(), 9, builder.build());
        }
    }

    /**
     * Puts the map screen (the training map when training mode is cached at build time) under the
     * target, so pressing back from the opened screen lands on the map.
     */
    private PendingIntent getPendingIntent(Intent notificationIntent) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntent(new Intent(this, CacheManager.getInstance().isTrainingMode() ? TrainingMapActivity.class : MapActivity.class));
        taskStackBuilder.addNextIntent(notificationIntent);
        PendingIntent pIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }

    private void showProtectionReminder(String message) {
        Intent notificationIntent = new Intent(this, FieldsListActivity.class);
        notificationIntent.putExtra("sort_index", 2);
        PendingIntent pIntent = getPendingIntent(notificationIntent);
        showNotification(pIntent, message);
    }

    private void showUrlNotification(String message, Map<String, String> data) {
        String notificationId = UUID.randomUUID().toString();
        String url = data.get("url");
        // A url starting with "http", which also covers https, opens the web view; anything else
        // is delivered as plain text.
        if (url != null && url.startsWith("http")) {
            Intent notificationIntent = new Intent(this, WebViewActivity.class);
            // The url as the action keeps a distinct PendingIntent per link.
            notificationIntent.setAction(url);
            notificationIntent.putExtra("url", url);
            notificationIntent.putExtra("title", data.get("title"));
            PendingIntent pIntent = getPendingIntent(notificationIntent);
            NotificationCompat.Builder builder = buildNotification(message, pIntent);
            notificationManager.notify(notificationId, 1, builder.build());
        } else {
            // A listening screen receives the text directly; otherwise MainActivity opens with it
            // in notification_text.
            if (StringEventBus.getInstance().hasObservers()) {
                StringEventBus.getInstance().publish(message);
            } else {
                PendingIntent pIntent = buildMessageIntent(notificationId, message);
                showNotification(pIntent, message);
            }
        }
    }

    private void showClanChallengeNoMatch(String message) {
        PendingIntent pIntent = getPendingIntent(new Intent(this, ClanChallengeRequestActivity.class));
        showNotification(pIntent, message);
    }

    private void showClanChallengeStart(String message) {
        // The start event is published before the notification, so open clan screens react even if
        // the user ignores the notification.
        ClanChallengeEvents.getInstance().publishMessage("CLAN_CHALLENGE_START_NOTICE");
        PendingIntent pIntent = getPendingIntent(new Intent(this, ClanChallengeActivity.class));
        showNotification(pIntent, message);
    }

    private void showClanChallengeEnding(String message) {
        PendingIntent pIntent = getPendingIntent(new Intent(this, ClanChallengeActivity.class));
        showNotification(pIntent, message);
    }

    private void showQuestAssign(String message) {
        PendingIntent pIntent = getPendingIntent(new Intent(this, QuestsActivity.class));
        NotificationCompat.Builder builder = buildNotification(message, pIntent);
        // Fixed id 10 without a tag, so a newer quest notification replaces the last one.
        notificationManager.notify(10, builder.build());
    }

    private Bitmap loadAvatarBitmap(String url) {
        try {
            // The target is 48 dp in pixels, e.g. 144 px at density 3.0; the file is fetched
            // through Glide with a blocking get, decoded, and circle-cropped to that square, and
            // any throwable along the way yields null.
            int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            File fileToCache = Glide.with(this).downloadOnly().load(url).submit(size, size).get();
            Bitmap bitmap = BitmapFactory.decodeFile(fileToCache.getPath());
            bitmap = TransformationUtils.circleCrop(Glide.get(this).getBitmapPool(), bitmap, size, size);
            return bitmap;
        } catch (Throwable ignored) {
        }
        return null;
    }

    private Intent createMainIntent(String action) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // otherwise PendingIntent will wrap with same intent
        intent.setAction(action == null ? UUID.randomUUID().toString() : action);
        return intent;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> data = message.getData();
        // The meaning of target depends on the action: chat token, field location or challenge id.
        String action = data.get("action");
        String target = data.get("target");
        // Text is resolved before dispatch, even for actions that ignore it.
        String text = getMessageText(data);

        // Logged for every push, including those that end up posting no notification.
        App.getLogger().log("Push notification displayed");

        if ("DIRECT_MESSAGE".equals(action)) {
            showChatNotification(target, text, data);
        } else if ("FIELD_BESEIGED".equals(action)) {
            showFieldBesieged(target, data.get("attackerId"), data.get("attackerUsername"));
        } else if ("CHALLENGE_NOTICE".equals(action)) {
            showChallengeNotification(target, text, data.get("challengeStatus"));
        } else if ("FIELD_ATTACK_FINISHED".equals(action)) {
            // Only refreshes the cached attack count; no notification is posted.
            updateFieldCount(data);
        } else if ("FIELD_PROFIT_LEVEL_INCREASED".equals(action)) {
            showActivityNotification(text, FieldsListActivity.class);
        } else if ("USER_UPGRADE".equals(action) || "USER_PROFIT_LEVEL_INCREASED".equals(action)) {
            showActivityNotification(text, MyProfileActivity.class);
        } else if ("USER_TITLE_WON".equals(action)) {
            showUserTitleNotification(text, data);
        } else if ("USER_TIMEOUT_EXPIRATION_REMINDER".equals(action)) {
            showProfileReminder(text);
        } else if ("FIELD_TIMEOUT_EXPIRATION_REMINDER".equals(action)) {
            showFieldReminder(text, target);
        } else if ("TOP_TEAMS_NOTICE".equals(action)) {
            showTopTeams(text, data);
        } else if ("FIELD_PROTECTION_UPGRADE_REMINDER".equals(action)) {
            showProtectionReminder(text);
        } else if ("CLAN_CHALLENGE_NO_MATCH_NOTICE".equals(action)) {
            showClanChallengeNoMatch(text);
        } else if ("CLAN_CHALLENGE_START_NOTICE".equals(action)) {
            showClanChallengeStart(text);
        } else if ("CLAN_CHALLENGE_USER_PLAYED".equals(action)|| "CLAN_CHALLENGE_USER_PAIR_FINISHED".equals(action)) {
            handleClanChallengeNotice(text, action, data);
        } else if ("CLAN_CHALLENGE_ENDING_REMINDER".equals(action)) {
            showClanChallengeEnding(text);
        } else if ("CLAN_CHALLENGE_RESULT".equals(action)) {
            // The result event goes out for wins and losses alike; only the exact string "true" in
            // win counts as a win.
            ClanChallengeEvents.getInstance().publishMessage(action);
            if ("true".equals(data.get("win"))) {
                showClanChallengeWin(text, data);
            } else {
                showUrlNotification(text, data);
            }
        } else if ("QUEST_ASSIGN".equals(action)) {
            showQuestAssign(text);
        } else {
            // create default push notification with url as target, open webview on click
            showUrlNotification(text, data);
        }
    }

    @Override
    public void onNewToken(final String token) {
        // A new token has to be sent again, so the sent flag is cleared before the registration
        // request starts.
        CacheManager.getInstance().setPushTokenSent(false);
        PushTokenUpdateService.startRegister(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on Android O and later, where their importance and sound take the
        // place of per-notification priority and sound; the ids here must match the strings passed
        // to the builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int notificationColor = ContextCompat.getColor(this, R.color.colorPrimary);

            NotificationChannel defaultChannel = new NotificationChannel(
                    "default",
                    getString(R.string.notification_channel_default),
                    NotificationManager.IMPORTANCE_DEFAULT);
            defaultChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
            defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationChannel attackChannel = new NotificationChannel(
                    "attacks",
                    getString(R.string.notification_channel_attacks),
                    NotificationManager.IMPORTANCE_HIGH);
            attackChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755017"), null);
            attackChannel.enableLights(true);
            attackChannel.setLightColor(notificationColor);
            attackChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationChannel chatChannel = new NotificationChannel(
                    "chat",
                    getString(R.string.notification_channel_chat),
                    NotificationManager.IMPORTANCE_HIGH);
            chatChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755016"), null);
            chatChannel.enableLights(true);
            chatChannel.setLightColor(notificationColor);
            // Chat content stays hidden on the lock screen, while the other two channels show
            // theirs.
            chatChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(defaultChannel);
                notificationManager.createNotificationChannel(attackChannel);
                notificationManager.createNotificationChannel(chatChannel);
            }
        }
    }
}
