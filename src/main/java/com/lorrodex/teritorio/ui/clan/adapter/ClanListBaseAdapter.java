/*
 * Shared base for lists of clans: subclasses supply the data through getClan and getItem, and this
 * class inflates and fills each row. Binding loads the clan icon through Glide with a placeholder
 * and the avatar transformation. It then sets the name, the member count and the territory count
 * formatted for the locale. Row ids come from getClan(position).getId(), and a tap passes
 * getItem(position) to a weakly held ClanClickListener.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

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
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public abstract class ClanListBaseAdapter extends RecyclerView.Adapter<ClanListBaseAdapter.ClanHolder> {
    private final GlideRequests glideManager;
    private com.bumptech.glide.load.resource.bitmap.BitmapTransformation avatarTransform;
    private WeakReference<ClanClickListener> listenerRef;

    ClanListBaseAdapter(Context context, ClanClickListener listener) {
        // Held weakly so the adapter does not keep the listener alive, and once it is collected,
        // taps do nothing.
        this.listenerRef = new WeakReference<>(listener);
        this.avatarTransform = new AvatarTransformation(context);
        this.glideManager = GlideApp.with(context);
        setHasStableIds(true);
    }

    @Override
    public ClanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clan, parent, false);
        return new ClanHolder(v);
    }

    @Override
    public void onBindViewHolder(ClanHolder clanHolder, int position) {
        Clan clan = getClan(position);
        // Glide replaces any earlier request on this recycled ImageView, so a slow load for a
        // previous clan does not land in this row.
        glideManager
                .load(clan.getIconUrl())
                .placeholder(R.drawable.avatar_small_default)
                .dontAnimate()
                .transform(avatarTransform)
                .into(clanHolder.imageView);

        clanHolder.nameView.setText(clan.getName());
        clanHolder.membersView.setText(String.valueOf(clan.getMembersCount()));
        // Formats with the default locale, so 12345 shows as 12,345 in an English locale.
        clanHolder.territoriesView.setText(DecimalFormat.getInstance().format(clan.getFieldsCount()));
    }

    @Override
    public long getItemId(int position) {
        return getClan(position).getId();
    }

    public abstract Clan getClan(int position);

    /**
     * This is what taps report, and it may differ from getClan, though ClanListAdapter returns the
     * same clan.
     */
    public abstract Object getItem(int position);

    class ClanHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.clan_image)
        ImageView imageView;

        @BindView(R.id.clan_name)
        TextView nameView;

        @BindView(R.id.clan_members)
        TextView membersView;

        @BindView(R.id.clan_territories)
        TextView territoriesView;

        ClanHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the row is being removed or adapter
            // changes are pending, and such taps are ignored.
            if (position != RecyclerView.NO_POSITION && listenerRef.get() != null) {
                listenerRef.get().onItemClick(v, getItem(position));
            }
        }
    }

    public interface ClanClickListener<T> {
        void onItemClick(View v, T item);
    }
}
