/*
 * Tests the conversation list in Robolectric: its first page, paging at the end, deleting a player
 * conversation by long press, and starting a new chat by searching for a player's name. open()
 * waits for "fans", the group chat's text, so the list has loaded before any assertion. The
 * new-chat test installs RealFilter for its search, which is why it waits on the adapter count
 * after typing instead of reading it at once.
 */
package com.lorrodex.teritorio.ui.chat;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.chat.SocialSteps.call;
import static com.lorrodex.teritorio.ui.chat.SocialSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    private ConversationsActivity open(String token) {
        SocialSteps.player(token);
        ConversationsActivity screen = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        await(() -> texts(screen.listView).contains("fans"));
        return screen;
    }

    @Test
    public void theListShowsEachChatWithItsLastMessageAndOpensOne() {
        ConversationsActivity screen = open("veteran-token");
        String list = texts(screen.listView);
        // The player chat comes first with its last message and the group chat follows; (?s) lets
        // ".*" span rows.
        assertTrue(list, list.matches("(?s)playmaker\nSee you on the pitch\n.*Bosphorus Eagles fans\n.*"));
        assertEquals(View.VISIBLE, screen.listView.getRecyclerView().getChildAt(0)
                .findViewById(R.id.conversation_notifications).getVisibility());

        shown(screen.listView, "playmaker").performClick();
        ChatActivity chat = next(ChatActivity.class);
        // Opening playmaker's chat passes channel "chat-300", the channel ChatTest uses for the
        // same conversation.
        assertEquals("chat-300", chat.getIntent().getStringExtra("channel"));
        await(() -> texts(chat.listView).contains("See you on the pitch"));
        assertTrue(texts(chat).contains("playmaker"));
    }

    @Test
    public void aLongListLoadsItsNextPageAtItsEnd() {
        SocialSteps.player("host-token");
        ConversationsActivity screen = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        await(() -> texts(screen.listView).contains("squad01"));
        // Scrolling to the tenth row of host's list loads a second page, bringing the count to 12,
        // and "Full House" binds only once the last row is scrolled into view.
        screen.listView.getRecyclerView().scrollToPosition(9);
        await(() -> screen.listView.getAdapter().getItemCount() == 12);
        screen.listView.getRecyclerView().scrollToPosition(11);
        await(() -> texts(screen.listView).contains("Full House"));
    }

    @Test
    public void aLongPressDeletesAPlayersConversationButNotAGroupChat() {
        ConversationsActivity screen = open("veteran-token");
        // performLongClick returns false because nothing handles a long press on the group chat
        // row.
        assertFalse(shown(screen.listView, "Bosphorus Eagles fans").performLongClick());

        shown(screen.listView, "playmaker").performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Runtime.getRuntime().gc();
        shown(popup.getContentView(), "Delete conversation").performClick();
        await(() -> !texts(screen.listView).contains("playmaker"));
        // After deletion, the server answers 404 for the conversation even to the other
        // participant.
        assertTrue(call("playmaker-token", "GET", "chats/conv-veteran-playmaker", null).startsWith("404"));
    }

    /** The real Filter, which filters on its own thread as on a device (Robolectric's filters on the caller's). */
    @Implements(Filter.class)
    public static class RealFilter {
    }

    @Test
    @Config(shadows = RealFilter.class)
    public void aNewChatFindsAPlayerByNameAndStartsTheConversation() {
        ConversationsActivity screen = open("veteran-token");
        screen.findViewById(R.id.conversation_new).performClick();
        ChatActivity chat = next(ChatActivity.class);
        chat.userSearchInput.requestFocus();
        chat.userSearchInput.setText("raid");
        // "raid" narrows the suggestions to one player; filtering runs off the caller's thread, so
        // the count is awaited.
        await(() -> chat.userSearchInput.getAdapter().getCount() == 1);
        chat.userSearchInput.showDropDown();
        ListView dropDown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Selecting the only suggestion makes raider the chat's participant.
        dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);
        // The surrounding spaces are dropped before sending, so the list and the server both hold
        // "Hola raider".
        chat.chatInput.setText("  Hola raider  ");
        chat.sendButton.performClick();
        await(() -> texts(chat.listView).contains("Hola raider"));
        // Once the first message is sent, the header shows raider's name, the search box is gone,
        // and raider's chat list on the server carries the message.
        assertEquals("raider", chat.nameView.getText().toString());
        assertEquals(View.GONE, chat.searchContainer.getVisibility());
        assertTrue(call("raider-token", "GET", "chats?page=1", null).contains("\"text\":\"Hola raider\""));
    }
}
