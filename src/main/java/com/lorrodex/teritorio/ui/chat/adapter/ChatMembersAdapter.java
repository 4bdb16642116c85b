/*
 * Lists chat members as rows with an avatar and a username. RecyclerView's create and bind
 * callbacks forward to createHolder and bindHolder. These inflate the member row layout and fill
 * it from the User at that position, loading the avatar through Glide with a placeholder and the
 * avatar transformation. addMembers grows the list in place and announces only the added range.
 */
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
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.util.List;

public class ChatMembersAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept as passed in, not copied. addMembers adds to it, so it must then be
     * non-null and modifiable.
     */
    private List<User> members;
    private BitmapTransformation avatarTransform;

    public ChatMembersAdapter(Context context, List<User> members) {
        this.avatarTransform = new AvatarTransformation(context);
        this.members = members;
    }

    class ChatMembersHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.clan_member_image) ImageView imageView;
        @BindView(R.id.clan_member_name) TextView nameView;

        ChatMembersHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    public ChatMembersHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ChatMembersHolder(inflater.inflate(R.layout.item_clan_member_simple, parent, false));
    }

    public void bindHolder(ChatMembersHolder membersHolder, final int position) {
        User member = members.get(position);
        membersHolder.nameView.setText(member.getUsername());

        // Glide is tied to the image view's context, and the placeholder shows until the load
        // finishes.
        GlideApp.with(membersHolder.imageView.getContext()).load(member.getAvatarUrl())
                .placeholder(R.drawable.avatar_small_default)
                .transform(avatarTransform).into(membersHolder.imageView);
    }

    public void addMembers(List<User> newMembers) {
        // The old size is the first new position, so 5 members plus 3 new ones notify positions 5
        // to 7.
        int start = members.size();
        members.addAll(newMembers);
        notifyItemRangeInserted(start, newMembers.size());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (members == null) {
            return 0;
        }
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChatMembersHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
