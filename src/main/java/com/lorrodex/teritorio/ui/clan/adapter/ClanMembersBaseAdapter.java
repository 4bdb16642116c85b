/*
 * Shared base for lists whose rows show a user: the member, invitation and request adapters each
 * supply getMember, and they may override getItem to report their own object on a tap. Rows use an
 * admin or a regular layout depending on the view type. createHolder builds each row and
 * bindHolder fills it, and subclasses can override both. Each holder sets the one-based index,
 * name, admin label where present, avatar and title, then calls bindDetails for the extras of its
 * layout.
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

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public abstract class ClanMembersBaseAdapter extends RecyclerView.Adapter<ClanMembersBaseAdapter.ClanMembersHolder> {
    private com.bumptech.glide.load.resource.bitmap.BitmapTransformation avatarTransform;
    /**
     * Held weakly, so once the listener is collected, taps do nothing.
     */
    private WeakReference<MemberClickListener> listenerRef;
    private final GlideRequests glideManager;

    /**
     * Unlike ClanListBaseAdapter, this constructor does not turn on stable ids, so each subclass
     * decides that itself.
     */
    ClanMembersBaseAdapter(Context context, MemberClickListener<?> listener) {
        this.avatarTransform = new AvatarTransformation(context);
        this.listenerRef = new WeakReference<>(listener);
        this.glideManager = GlideApp.with(context);
    }

    // View type 2 selects the admin layout, 1 the regular member layout.
    @Override
    public int getItemViewType(int position) {
        User member = getMember (position);
        if (member.isClanAdmin())
            return 2;

        return 1;
    }

    @Override
    public ClanMembersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates the admin layout for view type 2 and the regular one otherwise, and
     * ClanMembersWithAwardAdapter overrides this to use award layouts.
     */
    public ClanMembersHolder createHolder(ViewGroup parent, int viewType) {
        return new ClanMembersHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == 2 ? R.layout.item_clan_member_admin : R.layout.item_clan_member, parent, false));
    }

    @Override
    public void onBindViewHolder(ClanMembersHolder clanHolder, int position) {
        bindHolder(clanHolder, position);
    }

    public void bindHolder(ClanMembersHolder clanHolder, int position) {
        clanHolder.bind(position);
    }

    /**
     * By default a tap reports the User, and adapters listing invitations or requests override
     * this so their listener gets that object.
     */
    public Object getItem(int position) {
        return getMember (position);
    }

    public abstract User getMember(int position);

    class ClanMembersHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.clan_member_image)
        ImageView imageView;

        @BindView(R.id.clan_member_name)
        TextView nameView;

        @BindView(R.id.clan_member_title)
        TextView titleView;

        @BindView(R.id.clan_territories)
        TextView territoriesView;

        @BindView(R.id.clan_member_index)
        TextView indexView;

        @BindView(R.id.clan_member_admin)
        TextView adminView;

        ClanMembersHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            ButterKnife.bind(this, itemView);

        }

        @SuppressLint("SetTextI18n")
        void bind(int index) {
            User user = getMember (index);
            // A null user leaves the recycled row showing whatever it held before.
            if (user == null)
                return;

            indexView.setText(String.valueOf(index+1) + ".");

            nameView.setText(user.getUsername());

            // Only the admin layout has this view.
            if (adminView != null )
                adminView.setText( user.isClanOwner() ? R.string.clan_leader : R.string.clan_admin);

            glideManager
                    .load(user.getAvatarUrl())
                    .placeholder(R.drawable.avatar_small_default)
                    .transform(avatarTransform)
                    .into(imageView);

            // A user without a title gets null text, which TextView shows as empty.
            titleView.setText(user.getUserTitle() != null ? user.getUserTitle().getName() : null);
            bindDetails (user);
        }

        /**
         * Hook for the extras of a layout, and by default it fills the territory count only when
         * the layout has that view.
         */
        protected void bindDetails (final User user)
        {
            if (territoriesView != null)
                territoriesView.setText(DecimalFormat.getInstance().format(user.getFieldCount()));
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or changes are pending, so such taps are
            // dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listenerRef.get() != null) {
                listenerRef.get().onItemClick(v, getItem(position));
            }
        }
    }

    public interface MemberClickListener<T> {
        void onItemClick(View v, T item);
    }
}
