/*
 * Feeds a RecyclerView with chat messages, newest at index 0, plus an optional trailing row that
 * asks for older ones. setMessages replaces the list, addMessage puts one new message at the front
 * and appendMessages adds an older page at the end. Each of them keeps groupStarts, the positions
 * that open a run of messages by one author, in step with the list. getItemViewType reads that set
 * and the author to pick one of six row types, and onCreateViewHolder and onBindViewHolder build
 * and fill the matching row. Binding the trailing row fires the listener's onLoadMore.
 */
package com.lorrodex.teritorio.ui.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.ChatMessage;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.data.util.ViewUtils;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_ME = 0;
    private final static int VIEW_TYPE_ME_CLAN = 1;
    private final static int VIEW_TYPE_OTHER = 2;
    private final static int VIEW_TYPE_OTHER_CLAN = 3;
    private final static int VIEW_TYPE_CLAN_CALL = 4;
    private final static int VIEW_TYPE_LOAD_MORE = 5;

    public interface ChatListener {
        void onClanCallClick(ChatMessage message);
        void onLoadMore(String oldestVisibleMessageId);
        void onAvatarClick(boolean currentUser, long userId);
    }

    /**
     * The list given to setMessages is kept, not copied, and later grown in place, so it must be
     * modifiable.
     */
    private List<ChatMessage> messages;
    /**
     * The listener is held weakly so the adapter does not keep it alive, and every callback is
     * skipped once it is gone.
     */
    private WeakReference<ChatListener> listenerRef;
    private boolean showNames;

    /**
     * showLoadMore adds one extra row at position messages.size(). loadMorePending lets that row
     * request only one page until the next full page arrives.
     */
    private boolean showLoadMore;
    private boolean loadMorePending;

    /**
     * This stays 0 when CacheManager has no cached user.
     */
    private long currentUserId;
    /**
     * Holds positions whose author differs from the older message at the next index, or whose
     * older neighbour is a clan call. Only these rows show the avatar.
     */
    private Set<Integer> groupStarts;
    private BitmapTransformation avatarTransform;
    private final GlideRequests glideRequests;

    public ChatAdapter(Context context, ChatListener listener, boolean showNames) {
        this.showNames = showNames;
        this.listenerRef = new WeakReference<>(listener);
        this.messages = new ArrayList<>();
        this.avatarTransform = new AvatarTransformation(context);
        this.groupStarts = new HashSet<>();
        this.glideRequests = GlideApp.with(context);

        User user = CacheManager.getInstance().getUser();
        if (user != null) {
            currentUserId = user.getId();
        }
    }

    /**
     * Rebuilds groupStarts by scanning from the end of the list down to start, with lastAuthor
     * holding the author at i+1. Example: authors [7, 7, 3] at indices 0 to 2 give {2, 1}, so
     * index 1 opens the run of 7s and index 0 continues it.
     */
    private void updateGrouping(int start) {

        // When older messages are appended, the previous last message may no longer start a group.
        if (start > 0) {
            // start is the former last message and start + 1 the first of the new page. If they
            // share an author, the old last message now continues a run and its row is rebound.
            if (messages.get(start).getAuthorId() == messages.get(start + 1).getAuthorId()) {
                groupStarts.remove(start);
                notifyItemChanged(start);
            }
        }
        else {
            groupStarts.clear();
        }

        // -1 stands for no previous author, and a clan call resets to it so the next message opens
        // a fresh group.
        long lastAuthor = -1;
        for (int i = messages.size() - 1; i >= start; i--) {
            ChatMessage message = messages.get(i);

            if (message.isCallClanType()) {
                lastAuthor = -1;
                continue;
            }

            if (lastAuthor != message.getAuthorId()) {
                lastAuthor = message.getAuthorId();
                groupStarts.add(i);
            }
        }
    }

    /**
     * This only ever turns the row on, and hiding is left to hideLoadMore. It also re-arms
     * loadMorePending so the row's next binding asks for another page.
     */
    private void updateLoadMore() {

        // A full page received, show the "Load More" view.
        if (messages.size() >= 10) {
            showLoadMore = true;
            loadMorePending = true;
        }
    }

    /**
     * Runs after an insert at index 0, moving every stored position down by one. The new index 0
     * opens a group when its author differs from index 1, so {0, 3} becomes {1, 4} plus 0 if the
     * authors differ.
     */
    private void shiftGroupStarts() {
        Set<Integer> shiftedStarts = new HashSet<>();
        for (int start : groupStarts) {
            shiftedStarts.add(start + 1);
        }

        if (messages.size() > 1) {
            long id0 = messages.get(0).getAuthorId();
            long id1 = messages.get(1).getAuthorId();
            if (id0 != id1) {
                shiftedStarts.add(0);
            }
        }

        groupStarts = shiftedStarts;
    }

    public void hideLoadMore() {
        if (showLoadMore) {
            showLoadMore = false;
            // messages.size() is the row's current position, so this must run before the list
            // changes size.
            notifyItemRemoved(messages.size());
        }
    }

    public void addMessage(ChatMessage message) {
        messages.add(0, message);
        shiftGroupStarts();
        notifyItemInserted(0);
    }

    public void setMessages(List<ChatMessage> messages) {
        // Group starts and the load-more state are rebuilt before notifyDataSetChanged so the
        // redraw sees them.
        this.messages = messages;
        updateGrouping(0);
        updateLoadMore();
        notifyDataSetChanged();
    }

    public void appendMessages(List<ChatMessage> newMessages) {
        final int start = messages.size();
        // A page shorter than a full one is the last, so "Load More" goes.
        if (newMessages.size() < 10) {
            // This runs before addAll, so the row is removed at its old position, the old message
            // count.
            hideLoadMore();
        }
        messages.addAll(newMessages);
        // start - 1 is the former last message, which may lose its group start. With 15 old and 10
        // new messages, the scan covers indices 14 to 24.
        updateGrouping(start - 1);
        if (newMessages.size() >= 10) {
            updateLoadMore();
        }
        // The new rows take positions from the old count onward, pushing any trailing row to the
        // end.
        notifyItemRangeInserted(start, newMessages.size());
    }

    @Override
    public int getItemCount() {
        if (messages == null) {
            return 0;
        }
        // For example, 12 messages with the trailing row give 13 rows, and position 12 is the
        // trailing row.
        return messages.size() + (showLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showLoadMore && position == messages.size()) {
            return VIEW_TYPE_LOAD_MORE;
        }

        ChatMessage message = messages.get(position);
        if (message.isCallClanType()) {
            return VIEW_TYPE_CLAN_CALL;
        }

        // A group start gets VIEW_TYPE_ME or VIEW_TYPE_OTHER by author. Every other position gets
        // the matching _CLAN type, which is drawn without an avatar.
        boolean currentUserAuthor = message.getAuthorId() == currentUserId;
        if (groupStarts.contains(position)) {
            return currentUserAuthor ? VIEW_TYPE_ME : VIEW_TYPE_OTHER;
        }
        return currentUserAuthor ? VIEW_TYPE_ME_CLAN: VIEW_TYPE_OTHER_CLAN;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_LOAD_MORE) {
            // This fires once per armed state, and position - 1 is the oldest loaded message. With
            // 10 messages the row sits at 10 and message 9's id is sent.
            if (loadMorePending && listenerRef.get() != null) {
                listenerRef.get().onLoadMore(messages.get(position - 1).getId());
                loadMorePending = false;
            }
            return;
        }

        if (viewType == VIEW_TYPE_CLAN_CALL) {
            ClanCallHolder clanCallHolder = (ClanCallHolder) holder;

            ChatMessage message = messages.get(position);
            String authorName = message.getAuthorName();
            String targetName = message.getTargetName();

            clanCallHolder.dateView.setText(TimeUtils.formatRelative(message.getDate()));
            if (message.isCallForHelp()) {
                clanCallHolder.textView.setText(clanCallHolder.textView.getResources().getString(R.string.chat_call_for_help, authorName, targetName));
            }
            else if (message.isCallToAttack()) {
                clanCallHolder.textView.setText(clanCallHolder.textView.getResources().getString(R.string.chat_call_for_attack, authorName, targetName));
            }
            return;
        }

        final ChatHolder chatHolder = (ChatHolder) holder;

        ChatMessage message = messages.get(position);
        chatHolder.textView.setText(message.getText());
        chatHolder.dateView.setText(TimeUtils.formatRelative(message.getDate()));

        // Only group-start rows load the avatar and name, because follow-up holders hid those
        // views when created.
        if (viewType == VIEW_TYPE_OTHER || viewType == VIEW_TYPE_ME) {
            glideRequests.load(message.getAuthorImage())
                    .transform(avatarTransform)
                    .placeholder(R.drawable.avatar_small_default)
                    .into(chatHolder.imageView);

            if (chatHolder.usernameView != null) {
                // The name shows only with showNames on and a non-empty author name. Otherwise it
                // is hidden, since holders are reused.
                if (showNames && !TextUtils.isEmpty(message.getAuthorName())) {
                    chatHolder.usernameView.setText(message.getAuthorName());
                    chatHolder.usernameView.setVisibility(View.VISIBLE);
                }
                else {
                    chatHolder.usernameView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            return new LoadMoreHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        }
        else if (viewType == VIEW_TYPE_CLAN_CALL) {
            return new ClanCallHolder(inflater.inflate(R.layout.item_chat_clan_call, parent, false));
        }

        // The two lowest view types are the current user's messages.
        int layoutId = viewType <= VIEW_TYPE_ME_CLAN ? R.layout.item_chat_message_me : R.layout.item_chat_message_other;
        // The view type goes to ChatHolder because RecyclerView reuses holders only within one
        // type, so follow-up styling is set once per holder.
        return new ChatHolder(inflater.inflate(layoutId, parent, false), viewType);
    }

    /**
     * This row carries no data, and binding it only triggers the page request.
     */
    private class LoadMoreHolder extends RecyclerView.ViewHolder {

        LoadMoreHolder(View itemView) {
            super(itemView);
        }
    }

    class ClanCallHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.chat_clan_call_title) TextView textView;
        @BindView(R.id.chat_clan_call_time) TextView dateView;

        ClanCallHolder(View itemView) {
            super(itemView);

            // The whole row is clickable and reports the message at the holder's current adapter
            // position.
            itemView.setOnClickListener(this);

            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            ChatListener chatListener = listenerRef.get();
            if (chatListener != null) {
                int position = this.getAdapterPosition();
                // NO_POSITION means the row is being removed or awaits layout, so there is no
                // message to report.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                ChatMessage clanCallMessage = messages.get(position);
                chatListener.onClanCallClick(clanCallMessage);
            }
        }
    }

    class ChatHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.chat_message_username) TextView usernameView;
        @BindView(R.id.chat_message_text) TextView textView;
        @BindView(R.id.chat_time) TextView dateView;
        @BindView(R.id.chat_image) ImageView imageView;
        @BindView(R.id.chat_message_container) View container;

        ChatHolder(View itemView, int viewType) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // Follow-up messages of a group get a plain bubble without avatar or name.
            if (viewType == VIEW_TYPE_ME_CLAN || viewType == VIEW_TYPE_OTHER_CLAN) {

                int drawableId = viewType == VIEW_TYPE_ME_CLAN ? R.drawable.chat_circle_me : R.drawable.chat_circle_other;
                ViewUtils.setBackground(container, drawableId);
                itemView.setPadding(0, 0, 0, 0);
                imageView.setVisibility(View.GONE);

                if (usernameView != null) {
                    usernameView.setVisibility(View.GONE);
                }
            }
        }

        @OnClick(R.id.chat_image)
        public void onImageClick() {
            ChatListener chatListener = listenerRef.get();
            if (chatListener != null) {
                int position = this.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only a VIEW_TYPE_ME row counts as the current user's. Follow-up rows hide the
                // avatar, so clicks come from group-start rows.
                boolean isMyMessage = this.getItemViewType() == VIEW_TYPE_ME;
                ChatMessage message = messages.get(position);

                chatListener.onAvatarClick(isMyMessage, message.getAuthorId());
            }
        }
    }
}
