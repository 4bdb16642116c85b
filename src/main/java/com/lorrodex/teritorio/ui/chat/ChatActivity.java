/*
 * Runs one chat screen. It opens an existing conversation by token, looks one up by participant
 * id, or shows a user search to pick a recipient before the first message. History comes from the
 * API through loadMessages, and later pages are appended when the adapter asks for more. Live
 * messages arrive over a Socket.IO socket that joins the conversation's channel on connect. The
 * socket connects in onResume, or after loadConversation if the screen is still resumed, and
 * onPause disconnects it and removes all handlers. The shared fields conversationToken,
 * channelName and participantId decide which endpoint sends a message and whether the socket is
 * used.
 */
package com.lorrodex.teritorio.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.ChatMessage;
import com.lorrodex.teritorio.data.models.Conversation;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.chat.adapter.ChatAdapter;
import com.lorrodex.teritorio.ui.chat.json.ChatMessageJson;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.DelayAutoCompleteTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

public class ChatActivity extends BaseActivity implements ChatAdapter.ChatListener {

    /**
     * Created once in onCreate with websocket-only transport and no automatic reconnection. It
     * stays null if the URL cannot be parsed.
     */
    private Socket socket;
    /**
     * -1 means no recipient has been chosen. The value comes from the intent or the user search,
     * and it is reset whenever the search text is filtered again.
     */
    private long participantId;
    /**
     * When this is null, a message goes to participantId instead, and the token is taken from the
     * returned message.
     */
    private String conversationToken;
    /**
     * Room joined on each connect event. While it is null, the socket is never connected.
     */
    private String channelName;
    private ChatAdapter chatAdapter;
    /**
     * Holds only the current history request, so a new loadMessages call can cancel the previous
     * one.
     */
    private Disposable subscription;
    /**
     * True between onResume and onPause. loadConversation connects the socket only if the screen
     * is still in the foreground when its reply arrives.
     */
    private boolean resumed;
    @BindView(R.id.chat_progress)
    View progressView;
    @BindView(R.id.chat_list)
    RecyclerView listView;
    @BindView(R.id.chat_send)
    Button sendButton;
    @BindView(R.id.chat_input)
    EditText chatInput;
    @BindView(R.id.chat_user_search)
    DelayAutoCompleteTextView userSearchInput;
    @BindView(R.id.chat_user_search_progress)
    View searchProgress;
    @BindView(R.id.chat_user_search_container)
    View searchContainer;
    @BindView(R.id.chat_settings)
    View settingsView;
    @BindView(R.id.chat_name)
    TextView nameView;
    @BindView(R.id.chat_bottom_anchor)
    View bottomAnchor;

    /**
     * Looks up the conversation with participantId. A token loads the first page of history, while
     * a missing token or missing conversation only hides the progress view. A team conversation
     * also hides the settings button.
     */
    private void loadConversation() {
        addDisposable(ApiClient.getService().getConversationWith(participantId)
                .subscribeWith(new DisposableSingleObserver<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        if (conversation != null) {
                            conversationToken = conversation.getToken();
                            channelName = conversation.getChannelName();
                            if (conversationToken != null) {
                                loadMessages(null);
                            } else {
                                progressView.setVisibility(View.GONE);
                            }

                            if (channelName != null && resumed) {
                                connectSocket();
                            }

                            if (conversation.getTeam() != null) {
                                settingsView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            progressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressView.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * When the tracker emits this conversation's token while the socket is not connected, reloads
     * the first page of history so the list catches up without live events.
     */
    private void subscribeToChatEvents() {
        addDisposable(ActiveChatTracker.getInstance().getEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String focusChannel) throws Exception {
                        if (conversationToken != null && conversationToken.equals(focusChannel)) {
                            if (!socket.connected()) {
                                loadMessages(null);
                            }
                        }
                    }
                }));
    }

    /**
     * On each layout pass with the keyboard open, uses a stable layout and lifts the bottom anchor
     * by the system navigation bar height. With the keyboard closed, it returns to immersive mode
     * with a zero margin. The layout params are reapplied only when the margin changes, because
     * setLayoutParams requests another layout and would otherwise trigger this listener again and
     * again.
     */
    private void installKeyboardInsetListener() {
        chatInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomAnchor.getLayoutParams();
                int bottomMargin = params.bottomMargin;
                if (UiUtils.isKeyboardOpen(chatInput.getRootView())) {
                    UiUtils.setStableLayout(getWindow());
                    // getIdentifier returns 0 when the dimen does not exist, and in that case the
                    // margin keeps its previous value.
                    int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    if (id > 0) {
                        params.bottomMargin = getResources().getDimensionPixelSize(id);
                    }
                } else {
                    UiUtils.enableImmersiveMode(getWindow());
                    params.bottomMargin = 0;
                    chatInput.getRootView().setFitsSystemWindows(false);
                }
                if (params.bottomMargin != bottomMargin) {
                    bottomAnchor.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Called after the first message to a new recipient. The token and name are stored in the
     * intent extras because onSettingsClick copies all extras to the settings screen.
     */
    private void startConversation(ChatMessage message) {
        conversationToken = message.getConversationToken();
        getIntent().putExtra("token", conversationToken);

        // The search text becomes the header name only when the returned message has an author.
        if (message.getAuthor() != null) {
            String name = userSearchInput.getText().toString();
            nameView.setText(name);
            getIntent().putExtra("name", name);
        }

        nameView.setVisibility(View.VISIBLE);
        settingsView.setVisibility(View.VISIBLE);

        searchContainer.setVisibility(View.GONE);

        // With a token the full history is loaded. Otherwise only the message just sent is shown.
        if (conversationToken != null) {
            progressView.setVisibility(View.VISIBLE);
            loadMessages(null);
        } else {
            chatAdapter.addMessage(message);
        }
    }

    /**
     * A null messageId fetches history and replaces the list. A non-null id, passed from
     * onLoadMore, appends the returned messages. An empty or null result, or an error, hides the
     * load-more item.
     */
    private void loadMessages(final String messageId) {
        if (subscription != null) {
            subscription.dispose();
        }
        subscription = ApiClient.getService().getChatMessages(conversationToken, messageId)
                .subscribeWith(new DisposableSingleObserver<List<ChatMessage>>() {
                    @Override
                    public void onSuccess(List<ChatMessage> messages) {
                        progressView.setVisibility(View.GONE);
                        if (messages == null || messages.isEmpty()) {
                            chatAdapter.hideLoadMore();
                            return;
                        }

                        if (messageId == null) {
                            chatAdapter.setMessages(messages);
                        } else {
                            chatAdapter.appendMessages(messages);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressView.setVisibility(View.GONE);
                        chatAdapter.hideLoadMore();
                    }
                });
    }

    /**
     * Disables search and send while the request runs. It uses the conversation endpoint when a
     * token exists and otherwise sends directly to participantId. Success re-enables only the send
     * button, so the search field stays disabled after a message has been sent.
     */
    private void sendMessage(String text) {
        userSearchInput.setEnabled(false);
        sendButton.setEnabled(false);

        addDisposable((conversationToken != null ?
                ApiClient.getService().sendConversationMessage(text, conversationToken) :
                ApiClient.getService().sendChatMessage(text, participantId))
                .subscribeWith(new DisposableSingleObserver<Response<ChatMessage>>() {
            @Override
            public void onSuccess(Response<ChatMessage> response) {
                sendButton.setEnabled(true);
                if (response.isSuccessful()) {
                    ChatMessage message = response.body();
                    if (message != null) {
                        chatInput.setText(null);
                        // No token yet means this was the first message, so the token in the reply
                        // starts the conversation.
                        if (conversationToken == null) {
                            startConversation(message);
                        } else if (!socket.connected()) {
                            chatAdapter.addMessage(message);
                            listView.getLayoutManager().scrollToPosition(0);
                        }
                    }
                } else {
                    handleError(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                showNetworkError(e);
                userSearchInput.setEnabled(true);
                sendButton.setEnabled(true);
            }
        }));
    }

    /**
     * Registers the handlers every time it runs. onPause calls off() to remove them, so each
     * resume starts with one set. Socket callbacks arrive off the UI thread, which is why the
     * adapter is updated inside runOnUiThread.
     */
    private void connectSocket() {
        socket.on("MESSAGE", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The first event argument is read as the message JSON.
                final ChatMessage message = ChatMessageJson.toChatMessage((JSONObject) args[0]);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.addMessage(message);
                        listView.getLayoutManager().scrollToPosition(0);
                    }
                });
            }
        });
        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                socket.emit("join", ChatMessageJson.createRoomJson(channelName));
            }
        });
        socket.connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);

        try {
            IO.Options opts = new IO.Options();
            // With reconnection off, a dropped socket stays disconnected until the next onResume
            // connects it again.
            opts.transports = new String[]{"websocket"};
            opts.reconnection = false;
            // The chat URL is read from a system property, with a built-in default. A malformed
            // URL leaves socket null.
            socket = IO.socket(System.getProperty("teritorio.chat.url", "http://socket.example"), opts);
        } catch (URISyntaxException e) {
        }

        conversationToken = getIntent().getStringExtra("token");
        channelName = getIntent().getStringExtra("channel");
        participantId = getIntent().getLongExtra("participantId", -1);
        boolean teamChat = getIntent().getBooleanExtra("teamChat", false);
        // Team chats and chats opened with a clanId are both passed to the adapter as clan chats.
        boolean clanChat = teamChat || getIntent().hasExtra("clanId");

        if (teamChat) {
            settingsView.setVisibility(View.INVISIBLE);
        }

        listView.setHasFixedSize(true);
        // reverseLayout puts adapter position 0 at the bottom, which is where scrollToPosition(0)
        // lands after a new message.
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        listView.setAdapter(chatAdapter = new ChatAdapter(this, this, clanChat));

        // A token loads history directly, and a participant id alone first looks up the
        // conversation. With neither, the user picks a recipient through the search.
        if (conversationToken != null || participantId != -1) {
            String name = getIntent().getStringExtra("name");
            if (name != null) {
                nameView.setText(name);
            }
            progressView.setVisibility(View.VISIBLE);

            if (conversationToken != null) {
                loadMessages(null);
            } else {
                loadConversation();
            }
        } else {
            showUserSearch();
        }

        subscribeToChatEvents();
        installKeyboardInsetListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window loses focus, it switches to a stable layout.
        if (!hasFocus) {
            UiUtils.setStableLayout(getWindow());
        }
    }

    private void showUserSearch() {
        nameView.setVisibility(View.GONE);
        settingsView.setVisibility(View.GONE);

        searchContainer.setVisibility(View.VISIBLE);
        userSearchInput.setAdapter(new ChatUserSearchAdapter());
        userSearchInput.setDropDownBackgroundResource(R.drawable.chat_search_bg);
        // Searching starts once three characters have been typed.
        userSearchInput.setThreshold(3);
        userSearchInput.setProgressView(searchProgress);
        userSearchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User member = (User) parent.getItemAtPosition(position);
                participantId = member.getId();
                // Setting the text without filtering keeps the filter listener from resetting
                // participantId to -1 right after a user has been chosen.
                userSearchInput.setTextWithoutFilter(member.getUsername());
                chatInput.requestFocus();
            }
        });
        userSearchInput.setFilterListener(new DelayAutoCompleteTextView.FilterListener() {
            @Override
            public void onFilterStart() {
                // Any new search clears the earlier choice, so a message cannot go to a user whose
                // name has since been edited away.
                participantId = -1;
            }
        });
    }

    @OnClick(R.id.chat_settings)
    void onSettingsClick() {
        playClickSound();
        Intent intent = new Intent(this, ChatSettingsActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
    }

    @OnClick(R.id.chat_send)
    void onSendClick() {
        // Sending needs a conversation or a chosen recipient; text that is only whitespace is
        // dropped after trimming. Otherwise, if the search is showing, focus moves to the search
        // field.
        if (conversationToken != null || participantId != -1) {
            App.getInstance().logEvent("chat_send_msg");
            String text = chatInput.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                sendMessage(text);
            }
        } else if (searchContainer.getVisibility() == View.VISIBLE) {
            userSearchInput.requestFocus();
        }
    }

    @OnClick(R.id.chat_back)
    void onBackClick() {
        playBackSound();
        // NavUtils resolves the parent from the activity's declared parent in the manifest.
        Intent navigateIntent = NavUtils.getParentActivityIntent(this);
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            // In case of notification opening app, navigate back through the whole stack
            TaskStackBuilder.create(this).addNextIntentWithParentStack(navigateIntent).startActivities();
        } else {
            NavUtils.navigateUpTo(this, navigateIntent);
        }
    }

    @Override
    public void onLoadMore(String lastId) {
        // A null last id gives no cursor to page from, so nothing is loaded.
        if (lastId != null) {
            loadMessages(lastId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (conversationToken != null) {
            // Registers this conversation with the tracker as the one on screen; onPause clears
            // it.
            ActiveChatTracker.getInstance().setActiveChannel(this, conversationToken);
        }
        if (channelName != null) {
            connectSocket();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        ActiveChatTracker.getInstance().clearActiveChannel();
        // off() removes every handler, so the next connectSocket does not register duplicates.
        socket.disconnect();
        socket.off();
    }

    @Override
    protected void onDestroy() {
        // The history request is not tracked by addDisposable, so it is disposed here.
        if (subscription != null) {
            subscription.dispose();
        }
        chatAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onAvatarClick(boolean isMe, long id) {
        playClickSound();
        if (isMe) {
            openMyProfile();
        } else {
            openUserProfile(id);
        }
    }

    @Override
    public void onClanCallClick(ChatMessage message) {
        playClickSound();
        // Only messages with a target open a dialog, and the dialog shows the target name.
        if (message.getTarget() != null) {
            showMessageDialog(message.getTargetName());

        }
    }
}
