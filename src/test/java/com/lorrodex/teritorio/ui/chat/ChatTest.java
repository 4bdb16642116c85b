/*
 * Drives ChatActivity, the clan entry of ConversationsActivity, and ChatSettingsActivity in
 * Robolectric. Chats open in two ways: chatWith() passes participantId and name as a profile does,
 * and conversation() passes a conversation token and an optional channel as the list does.
 * Messages from the other side are posted through call() as another player. The screen is checked
 * by the text of its list, where the newest message comes first, so new messages are tested with
 * startsWith. The offline-send test restores the API address and rebuilds ApiClient in finally, so
 * later tests reach the server again.
 */
package com.lorrodex.teritorio.ui.chat;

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

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.Singletons;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.ui.profile.MyProfileActivity;
import com.lorrodex.teritorio.ui.user.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** The chat as a player's profile opens it (BaseActivity.openChat). */
    private ChatActivity chatWith(long userId, String name) {
        Intent intent = new Intent(App.getInstance(), ChatActivity.class).putExtra("participantId", userId).putExtra("name", name);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The chat as the conversation list opens it. */
    private ChatActivity conversation(String token, String channel) {
        Intent intent = new Intent(App.getInstance(), ChatActivity.class).putExtra("token", token).putExtra("channel", channel);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void aChatOpenedFromAProfileSendsAndReceivesMessagesLive() throws Exception {
        SocialSteps.player("veteran-token");
        ChatActivity chat = chatWith(301, "playmaker");
        await(() -> texts(chat.listView).contains("See you on the pitch"));
        // The socket field is private, so it is read reflectively; waiting for the connection
        // makes the next message arrive live rather than through a reload.
        java.lang.reflect.Field field = ChatActivity.class.getDeclaredField("socket");
        field.setAccessible(true);
        Socket socket = (Socket) field.get(chat);
        await(socket::connected);
        // The fixed pause leaves a margin after connecting before the other player posts.
        Thread.sleep(300);

        call("playmaker-token", "POST", "chats/messages", "conversation=conv-veteran-playmaker&text=Kick-off+at+six");
        await(() -> texts(chat.listView).startsWith("Kick-off at six"));
        chat.chatInput.setText("See you there");
        chat.sendButton.performClick();
        await(() -> texts(chat.listView).startsWith("See you there"));
        // A sent message clears the input, and playmaker can read it back through the API.
        assertEquals("", chat.chatInput.getText().toString());
        assertTrue(call("playmaker-token", "GET", "chats/messages?conversation=conv-veteran-playmaker", null)
                .contains("See you there"));
    }

    @Test
    public void withoutALiveSocketAPushForTheOpenConversationReloadsIt() {
        SocialSteps.player("veteran-token");
        // With a null channel, this test drives the reload through ActiveChatTracker events rather
        // than a live socket.
        ChatActivity chat = conversation("conv-veteran-playmaker", null);
        await(() -> texts(chat.listView).contains("See you on the pitch"));
        call("playmaker-token", "POST", "chats/messages", "conversation=conv-veteran-playmaker&text=Are+you+there");
        // An event for another conversation is published first, then one for this conversation;
        // the message posted meanwhile must then appear at the top.
        ActiveChatTracker.getInstance().publishEvent("conv-other");
        ActiveChatTracker.getInstance().publishEvent("conv-veteran-playmaker");
        await(() -> texts(chat.listView).startsWith("Are you there"));
    }

    @Test
    public void aChatOpenedFromANotificationGoesBackThroughTheConversationsToTheMap() {
        SocialSteps.player("veteran-token");
        Intent intent = new Intent(App.getInstance(), ChatActivity.class).putExtra("token", "conv-veteran-playmaker")
                .putExtra("fromNotification", true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        await(() -> texts(chat.listView).contains("See you on the pitch"));
        chat.findViewById(R.id.chat_back).performClick();
        // the screens started, the last (the top of the stack) first
        StringBuilder stack = new StringBuilder();
        // Each call removes one started intent, so the loop ends once all have been read; the
        // chat's back goes to ConversationsActivity, with MapActivity beneath it.
        for (Intent up; (up = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            stack.append(up.getComponent().getShortClassName()).append(' ');
        }
        assertEquals(".ui.chat.ConversationsActivity .ui.map.MapActivity ", stack.toString());
    }

    @Test
    public void aMessageSentWithoutAConnectionStaysToBeSentAgain() {
        SocialSteps.player("veteran-token");
        ChatActivity chat = conversation("conv-veteran-playmaker", null);
        await(() -> texts(chat.listView).contains("See you on the pitch"));
        String api = System.getProperty("teritorio.api.url");
        // Nothing is expected to listen on loopback port 1, so the send fails; ApiClient is reset
        // so its singleton is rebuilt with this address, and reset again after the address is
        // restored.
        System.setProperty("teritorio.api.url", "http://127.0.0.1:1/");
        Singletons.reset(ApiClient.class);
        try {
            chat.chatInput.setText("Still there?");
            chat.sendButton.performClick();
            await(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("teritorio.api.url", api);
            Singletons.reset(ApiClient.class);
        }
        // After the failure the send button is enabled again and the text is kept for another try.
        assertTrue(chat.sendButton.isEnabled());
        assertEquals("Still there?", chat.chatInput.getText().toString());
    }

    @Test
    public void olderMessagesLoadWhenTheListReachesTheFirstPagesEnd() {
        SocialSteps.player("veteran-token");
        ChatActivity chat = conversation("conv-veteran-playmaker", "chat-300");
        // Eleven items arrive on the first load; scrolling to position 10, the last, fetches the
        // older page, and the count is still 11 afterwards.
        await(() -> chat.listView.getAdapter().getItemCount() == 11);
        assertFalse(texts(chat.listView).contains("Fancy a match?"));
        chat.listView.scrollToPosition(10);
        // the older page is not a full one, so no "Load More" follows it
        await(() -> texts(chat.listView).contains("Fancy a match?"));
        assertEquals(11, chat.listView.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnAvatarOpensThatPlayersProfileOrOnesOwn() {
        SocialSteps.player("veteran-token");
        ChatActivity chat = conversation("conv-veteran-playmaker", "chat-300");
        await(() -> texts(chat.listView).contains("Message 8"));
        RecyclerView list = chat.listView;
        // Position 1 holds playmaker's message and opens UserActivity with userId 301; position 2
        // holds the player's own and opens MyProfileActivity.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chat_image).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(301, profile.getLongExtra("userId", -1));
        StandIn.clickable();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chat_image).performClick();
        assertEquals(MyProfileActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClanChatNamesItsWritersAndShowsCallsForHelp() {
        // The clan row opens ChatActivity with clanId 300, and each clan message is preceded by
        // its writer's name, as "holdup\nHold the harbour" shows.
        SocialSteps.player("playmaker-token");
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        await(() -> texts(list.listView).contains("Corner Kings"));
        shown(list.listView, "Corner Kings").performClick();
        ChatActivity chat = next(ChatActivity.class);
        assertEquals(300, chat.getIntent().getLongExtra("clanId", -1));
        await(() -> texts(chat.listView).contains("Hold the harbour"));
        assertTrue(texts(chat.listView).contains("holdup\nHold the harbour"));
        // Tapping a call-for-help message opens a dialog naming the opponent, raider.
        shown(chat.listView, "playmaker calls for help against raider").performClick();
        assertTrue(dialogTexts().contains("raider\nOK"));
    }

    @Test
    public void aBlockedPlayerCanNoLongerWriteUntilUnblocked() {
        SocialSteps.player("veteran-token");
        ChatActivity chat = conversation("conv-veteran-playmaker", "chat-300");
        chat.settingsView.performClick();
        ChatSettingsActivity settings = next(ChatSettingsActivity.class);
        // A chat between two players hides the mute option.
        assertEquals(View.GONE, settings.muteContainer.getVisibility());
        // the block state the screen asked for has come in (its progress is gone)
        await(() -> StandIn.dialogTexts().isEmpty());
        // Before blocking, the block control is enabled and unchecked.
        assertTrue(settings.blockContainer.isEnabled() && !settings.blockButton.isChecked());

        // After the block, playmaker's post is refused with 403 while veteran can still post with
        // 200.
        settings.blockButton.performClick();
        await(() -> call("playmaker-token", "POST", "chats/messages", "conversation=conv-veteran-playmaker&text=Hi")
                .startsWith("403"));
        assertTrue(call("veteran-token", "POST", "chats/messages", "conversation=conv-veteran-playmaker&text=Hi").startsWith("200"));
        // the block's reply has reached the screen
        StandIn.settle();
        // Unblocking lets playmaker write again; this check posts by participant id 1 rather than
        // by conversation.
        settings.blockButton.performClick();
        await(() -> call("playmaker-token", "POST", "chats/messages", "participant=1&text=Hi").startsWith("200"));
    }

    @Test
    public void theClanChatSettingsMuteTheChatAndListTheMembersPageByPage() {
        SocialSteps.player("host-token");
        Intent intent = new Intent(App.getInstance(), ChatSettingsActivity.class).putExtra("clanId", 212L);
        ChatSettingsActivity settings = Robolectric.buildActivity(ChatSettingsActivity.class, intent).setup().get();
        await(() -> texts(settings.membersList).contains("host"));
        // Scrolling near the end of the first page grows the adapter to 11 items; scrolling to the
        // last item then binds squad10.
        settings.membersList.getRecyclerView().scrollToPosition(9);
        await(() -> settings.membersList.getAdapter().getItemCount() == 11);
        settings.membersList.getRecyclerView().scrollToPosition(10);
        await(() -> texts(settings.membersList).contains("squad10"));
        // A clan chat hides the block option and offers mute, unchecked at first.
        assertEquals(View.GONE, settings.blockContainer.getVisibility());
        assertFalse(settings.muteButton.isChecked());

        settings.muteButton.performClick();
        // Muting is sent to the server, which then reports clan notifications as false, and a
        // fresh settings screen reads that back as checked.
        await(() -> call("host-token", "GET", "clans/notifications", null).equals("200 false"));
        ChatSettingsActivity again = Robolectric.buildActivity(ChatSettingsActivity.class, intent).setup().get();
        await(() -> again.muteButton.isChecked());
    }
}
