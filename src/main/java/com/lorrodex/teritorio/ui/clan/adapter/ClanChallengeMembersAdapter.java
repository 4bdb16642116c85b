/*
 * Lists clan members for picking challenge participants, one row per member with a numbered
 * position, avatar, name, title and an in/out toggle. Selected members are tracked by user id in
 * selectedIds, capped by maxSelected, and setMaxSelected resets the selection. Row taps, selection
 * changes and refused additions go to a listener held through a WeakReference. Each callback is
 * skipped once that listener has been collected. Stable ids are the user ids, which lets
 * RecyclerView match rows across full redraws.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClanChallengeMembersAdapter extends RecyclerView.Adapter {
    private List<User> users;
    private com.bumptech.glide.load.resource.bitmap.BitmapTransformation avatarTransform;
    private WeakReference<ClanChallengeMembersAdapter.MemberClickListener> listenerRef;
    private final GlideRequests imageLoader;
    /**
     * Ids of the members toggled in, in the order they were added. The same list object is passed
     * to the listener and returned by getSelectedIds.
     */
    private List<Long> selectedIds;
    /**
     * The value -1 means no limit has been set yet. The selection size is never below -1, so every
     * attempt to add a member is refused, with onCancel, until setMaxSelected sets a limit.
     */
    private int maxSelected = -1;

    public ClanChallengeMembersAdapter(Context context, ClanChallengeMembersAdapter.MemberClickListener listener) {
        avatarTransform = new AvatarTransformation(context);
        listenerRef = new WeakReference<>(listener);
        imageLoader = GlideApp.with(context);
        selectedIds = new ArrayList<>();
        // This requires getItemId to give each row its own id, which here is the user id.
        setHasStableIds(true);
    }

    class ClanChallengeMembersHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.clan_challenge_member_image)
        ImageView imageView;
        @BindView(R.id.clan_challenge_member_title)
        TextView titleView;
        @BindView(R.id.clan_challenge_member_name)
        TextView nameView;
        @BindView(R.id.clan_challenge_member_toggle)
        TextView toggleView;
        @BindView(R.id.clan_challenge_member_index)
        TextView indexView;

        /**
         * Taps on the whole row go through onClick, while the toggle's clicks are wired separately
         * by its view binding.
         */
        ClanChallengeMembersHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            ButterKnife.bind(this, v);
        }

        @SuppressLint("SetTextI18n")
        void bind(int index, User user) {
            // The position is zero-based but shown one-based, so position 0 shows "1.".
            indexView.setText(String.valueOf(index + 1) + ".");
            nameView.setText(user.getUsername());

            imageLoader.load(user.getAvatarUrl())
                .placeholder(R.drawable.avatar_small_default)
                .transform(avatarTransform)
                .into(imageView);

            // A user without a title gets empty title text.
            titleView.setText(user.getUserTitle() != null ? user.getUserTitle().getName() : null);

            updateToggle(user);
        }

        void updateToggle(User user) {
            boolean selected = selectedIds.contains(user.getId());

            toggleView.setText(
                selected ? R.string.clan_challenge_request_participant_in :
                    R.string.clan_challenge_request_participant_out);
            toggleView.setBackgroundResource(
                selected ? R.drawable.ic_clan_challenge_in_selector :
                    R.drawable.ic_clan_challenge_out_selector);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the adapter is mid-update, and such taps are
            // ignored.
            int position = getAdapterPosition();

            if (listenerRef.get() != null && position != RecyclerView.NO_POSITION) {
                listenerRef.get().onMemberClick(users.get(position), imageView);
            }
        }

        @OnClick
        public void onToggleClicked(View view) {
            int position = getAdapterPosition();

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            User user = users.get(position);
            // With maxSelected set to 3 and three ids selected, tapping a fourth member fires
            // onCancel and changes nothing. Tapping one of the three removes it, which leaves two
            // selected.
            boolean selected = selectedIds.contains(user.getId());

            // Selection is full; a new member can't be added
            if (selectedIds.size() >= maxSelected && !selected) {
                if (listenerRef.get() != null) {
                    listenerRef.get().onCancel();
                }

                return;
            }

            if (selected) {
                // Boxing to Long selects remove(Object). Passing the raw long would call
                // remove(int index) instead.
                selectedIds.remove(Long.valueOf(user.getId()));
            } else {
                selectedIds.add(user.getId());
            }

            // Only this row's toggle is refreshed, so no adapter notify is needed.
            updateToggle(user);

            if (listenerRef.get() != null) {
                listenerRef.get().onSelectionChanged(selectedIds);
            }
        }
    }

    public ClanChallengeMembersHolder createMemberHolder(ViewGroup parent, int viewType) {
        return new ClanChallengeMembersHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_clan_challenge_member, parent, false));
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Changing the limit drops the current selection and redraws every row so each toggle shows
     * out.
     */
    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;

        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void bindMemberHolder(ClanChallengeMembersAdapter.ClanChallengeMembersHolder holder, int position) {
        holder.bind(position, users.get(position));
    }

    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * setUsers must have been called first, because the new users are added into that same list.
     * They are announced as a range after the old rows; for example, 20 existing users plus 10 new
     * ones inserts positions 20 to 29.
     */
    public void appendUsers(List<User> newUsers) {
        int oldSize = users.size();
        users.addAll(newUsers);
        notifyItemRangeInserted(oldSize, newUsers.size());
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Because stable ids are on, each user id in the list should appear only once, or rows can't
     * be told apart.
     */
    @Override
    public long getItemId(int position) {
        return users.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMemberHolder((ClanChallengeMembersHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    /**
     * onCancel fires when a member can't be added because the selection has reached maxSelected.
     */
    public interface MemberClickListener {
        void onMemberClick(User user, View v);

        void onSelectionChanged(List<Long> selectedIds);

        void onCancel();
    }
}
