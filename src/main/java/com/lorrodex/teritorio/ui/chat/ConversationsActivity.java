/*
 * Lists the user's conversations with paging, and opens, starts or deletes them. onResume marks
 * chat as read and reloads page 1 every time. The more-listener asks for page+1 once at least 10
 * items are shown. loadConversations keeps a single list request in subscription and disposes the
 * earlier one. It records page only after a non-empty response, so page holds the last page
 * loaded. A tap opens ChatActivity with extras for that conversation, and a long press offers
 * deletion in a popup.
 */
package com.lorrodex.teritorio.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Conversation;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.chat.adapter.ConversationAdapter;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.PopupWindowBuilder;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.disposables.Disposable;

import java.util.List;

import retrofit2.Response;

public class ConversationsActivity extends BaseActivity implements ConversationAdapter.ConversationListener {

    @BindView(R.id.conversation_list)
    protected SuperRecyclerView listView;

    /**
     * Created in onCreate, but attached to the list only after the first non-empty load.
     */
    private ConversationAdapter adapter;
    /**
     * Kept apart from addDisposable so that a new load can cancel the pending list request; it is
     * disposed in onDestroy.
     */
    private Disposable subscription;
    /**
     * Last page loaded. It is 0 until the first non-empty response, so a later more-request asks
     * for page+1.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        ButterKnife.bind(this);

        adapter = new ConversationAdapter(this, this);
        listView.getRecyclerView().setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setupMoreListener(new com.malinskiy.superrecyclerview.OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if(overallItemsCount < 10) { // Not more than 1 page
                    listView.hideMoreProgress();
                } else {
                    // For example, after pages 1 and 2 have loaded with 20 items, page is 2 and
                    // this asks for page 3.
                    loadConversations(ConversationsActivity.this.page+1);
                }
            }
        }, 1);

        // The chat tutorial overlay is built and shown only when TutorialManager allows it for the
        // "chat" key.
        if (TutorialManager.getInstance().shouldShowShowcase(this, "chat")) {
            TutorialManager.getInstance().createBuilder(this, "chat")
                    .setLayout(R.layout.tutorial_chat)
                    .centerCircle(UiUtils.dpToPx(this, 320))
                    .maskColour(0xa0000000)
                    .setDelay(200)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume starts over at page 1, which replaces the adapter's contents rather than
        // appending.
        CacheManager.getInstance().markChatRead();
        loadConversations(1);
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    /**
     * The conversation leaves the adapter only when isSuccessful() holds for the delete response.
     */
    private void deleteConversation(final Conversation conversation) {
        showProgress();
        // Goes through addDisposable, not subscription, so a delete in progress does not cancel a
        // list load or get cancelled by one.
        addDisposable(ApiClient.getService().deleteConversation(conversation.getToken())
            .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                @Override
                public void onError(Throwable error) {
                    dismissProgress();
                    showNetworkError(error);
                }

                public void onNext(Response<Void> response) {
                    dismissProgress();
                    if(response.isSuccessful()) {
                        adapter.removeConversation(conversation);
                    } else {
                        handleError(response);
                    }
                }

                @Override
                public void onSuccess(Object value) {
                    onNext((Response<Void>) value);
                }
            })
        );
    }

    /**
     * Requests one page. Page 1 replaces the list, and later pages append to it.
     */
    private void loadConversations(final int page) {
        // Disposing first stops a slow earlier page from arriving after a newer request. For
        // example, a page-1 reload on resume cancels a pending page-3 load, so page 3 cannot
        // append afterwards.
        if(subscription != null) {
            subscription.dispose();
        }
        subscription = ApiClient.getService().getConversations(page)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    @Override
                    public void onError(Throwable e) {
                        listView.hideProgress();
                        listView.hideMoreProgress();
                    }

                    public void onNext(List<Conversation> conversations) {
                        if(conversations != null && !conversations.isEmpty()) {
                            if(page == 1) {
                                adapter.setConversations(conversations);
                            } else {
                                adapter.appendConversations(conversations);
                            }
                            if(listView.getAdapter() == null) {
                                listView.setAdapter(adapter);
                            }
                            // Recorded only here, after a non-empty page, so that the
                            // more-listener computes the next page from a page that really loaded.
                            ConversationsActivity.this.page = page;
                        } else {
                            // An empty page or a failure hides both progress views and leaves page
                            // unchanged.
                            listView.hideProgress();
                            listView.hideMoreProgress();
                        }
                    }

                    @Override
                    public void onSuccess(Object value) {
                        onNext((List<Conversation>) value);
                    }
                });
    }

    @OnClick(R.id.conversation_back)
    void onBackClick() {
        playBackSound();
        Intent intent = NavUtils.getParentActivityIntent(this);
        // When the parent activity belongs to another task, its back stack is rebuilt; otherwise
        // the app navigates up within the current task.
        if (NavUtils.shouldUpRecreateTask(this, intent)) {
            TaskStackBuilder.create((Context) this).addNextIntentWithParentStack(intent).startActivities();
        } else {
            NavUtils.navigateUpTo(this, intent);

        }
    }

    @OnClick(R.id.conversation_new)
    void onNewClick() {
        App.getInstance().logEvent("chat_new_conv");
        playClickSound();
        // No extras are added, so ChatActivity opens without a token or channel for a new
        // conversation.
        Intent intent = new Intent(this, ChatActivity.class);
        startActivity(intent);
    }

    @Override
    public void onConversationClick(Conversation conversation) {
        playClickSound();
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("token", conversation.getToken());
        intent.putExtra("channel", conversation.getChannelName());
        intent.putExtra("name", conversation.getDisplayName(this, adapter.getCurrentUserId()));
        // teamChat is true whenever the conversation has a team.
        intent.putExtra("teamChat", conversation.getTeam() != null);
        if(conversation.isClanChat()) {
            App.getInstance().logEvent("chat_clan_conv");
            // clanId is added only for clan chats.
            intent.putExtra("clanId", conversation.getClan().getId());
        }
        startActivity(intent);
    }

    @Override
    public void onConversationLongClick(View view, final Conversation conversation) {
         playClickSound();
         PopupWindowBuilder builder = new PopupWindowBuilder(this);
         // The title uses the cached user's id, while the tap path uses the adapter's current user
         // id.
         builder.setTitle(conversation.getDisplayName(this, CacheManager.getInstance().getUser().getId()));
         builder.addOption(R.string.conversation_delete, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                deleteConversation(conversation);
            }
         });
         builder.show(view);
    }
}
