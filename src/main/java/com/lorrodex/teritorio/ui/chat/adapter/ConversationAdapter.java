package com.lorrodex.teritorio.ui.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.ChatMessage;
import com.lorrodex.teritorio.data.models.Conversation;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.lang.ref.WeakReference;
import java.util.List;

import org.joda.time.DateTime;

public class ConversationAdapter extends RecyclerView.Adapter {

    public interface ConversationListener {
        void onConversationClick(Conversation conversation);
        void onConversationLongClick(View view, Conversation conversation);
    }

    private List<Conversation> conversations;
    private DateTime readSince;
    private WeakReference<ConversationListener> listenerRef;
    private BitmapTransformation avatarTransform;
    private final GlideRequests glideRequests;
    private long currentUserId;

    public ConversationAdapter(Context context, ConversationListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.avatarTransform = new AvatarTransformation(context);
        this.glideRequests = GlideApp.with(context);

        refreshReadSince();

        User user = CacheManager.getInstance().getUser();
        if (user != null) {
            currentUserId = user.getId();
        }

        setHasStableIds(true);
    }

    private void refreshReadSince() {
        readSince = CacheManager.getInstance().getChatReadDate();
    }

    public long getCurrentUserId() {
        return currentUserId;
    }

    class ConversationHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.conversation_name) TextView nameView;
        @BindView(R.id.conversation_image) ImageView imageView;
        @BindView(R.id.conversation_notifications) ImageView notificationView;
        @BindView(R.id.conversation_last_message) TextView messageTextView;
        @BindView(R.id.conversation_last_message_time) TextView messageTimeView;
        @BindView(R.id.conversation_last_message_image) ImageView messageImageView;

        ConversationHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ConversationListener listener = listenerRef.get();
            if (listener != null) {
                int position = this.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Conversation conversation = conversations.get(position);
                    listener.onConversationClick(conversation);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            ConversationListener listener = listenerRef.get();
            if (listener != null) {
                int position = this.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Conversation conversation = conversations.get(position);
                    if (!conversation.isClanChat() && !conversation.isTeamChat()) {
                        listener.onConversationLongClick(v, conversation);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public ConversationHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ConversationHolder(inflater.inflate(R.layout.item_conversation, parent, false));
    }

    public void removeConversation(Conversation conversation) {
        int index = conversations.indexOf(conversation);
        if (index != -1) {
            conversations.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void bindHolder(ConversationHolder conversationHolder, final int position) {
        Conversation conversation = conversations.get(position);

        Context context = conversationHolder.itemView.getContext();
        conversationHolder.nameView.setText(conversation.getDisplayName(context, currentUserId));

        glideRequests.load(conversation.getImageUrl(currentUserId))
            .transform(avatarTransform)
            .placeholder(R.drawable.avatar_small_default)
            .dontAnimate()
            .into(conversationHolder.imageView);

        boolean showNotificationView = false;

        ChatMessage lastMessage = conversation.getLastMessage();
        if (lastMessage != null) {
            if (lastMessage.isCallForHelp()) {
                conversationHolder.messageTextView.setText(context.getString(
                    R.string.chat_call_for_help,
                    lastMessage.getAuthorName(), lastMessage.getTargetName()));
            }
            else if (lastMessage.isCallToAttack()) {
                conversationHolder.messageTextView.setText(context.getString(
                    R.string.chat_call_for_attack,
                    lastMessage.getAuthorName(), lastMessage.getTargetName()));
            }
            else {
                conversationHolder.messageTextView.setText(lastMessage.getText());
            }
            conversationHolder.messageTimeView.setText(TimeUtils.formatRelative(lastMessage.getDate()));

            if (conversation.isClanChat()) {
                conversationHolder.messageImageView.setVisibility(View.VISIBLE);
                glideRequests.load(lastMessage.getAuthorImage())
                    .transform(avatarTransform)
                    .placeholder(R.drawable.avatar_small_default)
                    .dontAnimate()
                    .into(conversationHolder.messageImageView);
            }
            else {
                conversationHolder.messageImageView.setVisibility(View.GONE);
            }

            if (lastMessage.getAuthorId() != currentUserId) {
                showNotificationView = readSince.isBefore(lastMessage.getDate());
            }
        }

        conversationHolder.notificationView.setVisibility(showNotificationView ? View.VISIBLE : View.GONE);
    }

    public void setConversations(List<Conversation> conversations) {
        if (this.conversations != null) {
            refreshReadSince();
        }
        this.conversations = conversations;

        notifyDataSetChanged();
    }

    public void appendConversations(List<Conversation> newConversations) {
        refreshReadSince();
        int start = conversations.size();
        conversations.addAll(newConversations);
        notifyItemRangeInserted(start, newConversations.size());
    }

    @Override
    public int getItemCount() {
        if (conversations == null) {
            return 0;
        }
        return conversations.size();
    }

    @Override
    public long getItemId(int position) {
        return conversations.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ConversationHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
