/*
 * Shows a ranked statistics list. Each row has a medal or a numbered rank, a name, a count with a
 * shared caption, an avatar loaded through Glide and an optional members count. setCountLabel,
 * setHideMembers and setTransformation only store values that bindHolder reads, so they affect
 * rows bound afterwards and do not redraw anything. setItems replaces the list and appendItems
 * adds to its end. A row responds to clicks only if the first item was clickable when its holder
 * was created.
 */
package com.lorrodex.teritorio.ui.stats.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.lorrodex.teritorio.data.glide.GlideRequest;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.StatsItem;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import java.util.List;

public class StatsAdapter extends RecyclerView.Adapter<StatsAdapter.StatsHolder> {
    /**
     * Glide requests scoped to the context passed to the constructor.
     */
    private final GlideRequests imageLoader;
    /**
     * Null until setTransformation is called; while null, avatars load with neither a
     * transformation nor a placeholder.
     */
    private BitmapTransformation transformation;

    private String countLabel;
    private List<StatsItem> items;
    private boolean hideMembers;

    public StatsAdapter(Context context) {
        imageLoader = GlideApp.with(context);
    }

    public StatsHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stats, parent, false);
        return new StatsHolder(view);
    }

    public void setTransformation(Context context) {
        transformation = new AvatarTransformation(context);
    }

    @SuppressLint("SetTextI18n")
    public void bindHolder(StatsHolder holder, int position) {
        // Positions 0, 1 and 2 get gold, silver and bronze medals instead of a number. Both
        // branches set both visibilities because a recycled holder keeps whatever its previous row
        // set.
        if (position < 3) {
            holder.indexView.setVisibility(View.INVISIBLE);
            holder.medalView.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.medalView.setImageResource(R.drawable.stats_medal_gold);
            } else if (position == 1) {
                holder.medalView.setImageResource(R.drawable.stats_medal_silver);
            } else {
                holder.medalView.setImageResource(R.drawable.stats_medal_bronse);
            }
        } else {
            holder.medalView.setVisibility(View.GONE);
            holder.indexView.setVisibility(View.VISIBLE);
            // Ranks are shown 1-based, so position 3 shows "4.".
            holder.indexView.setText(position + 1 + ".");
        }

        StatsItem item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.countView.setText(item.getCountLabel());
        holder.countLabelView.setText(countLabel);

        GlideRequest<Drawable> request = imageLoader.load(item.getImageUrl());
        if (transformation != null) {
            // The placeholder is used only together with the transformation; the plain branch
            // shows nothing until the image arrives.
            request.transform(transformation).placeholder(R.drawable.avatar_small_default).into(holder.imageView);
        } else {
            request.into(holder.imageView);
        }

        // The members row is hidden when setHideMembers(true) was called or when the item's count
        // is -1.
        if (!hideMembers && item.getMembersCount() != -1) {
            holder.membersView.setText(item.getMembersCountLabel());
            holder.membersContainer.setVisibility(View.VISIBLE);
        } else {
            holder.membersContainer.setVisibility(View.GONE);
        }
    }

    public void setCountLabel(String countLabel) {
        this.countLabel = countLabel;
    }

    public void setItems(List<StatsItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setHideMembers(boolean hideMembers) {
        this.hideMembers = hideMembers;
    }

    /**
     * Adds in place to the list given to setItems, so that list must exist and allow addAll. Only
     * the new range is announced: with 20 existing and 10 new items, positions 20 to 29.
     */
    public void appendItems(List<StatsItem> items) {
        int startPos = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(startPos, items.size());
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    class StatsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.stats_medal)
        ImageView medalView;
        @BindView(R.id.stats_index)
        TextView indexView;
        @BindView(R.id.stats_image)
        ImageView imageView;
        @BindView(R.id.stats_name)
        TextView nameView;
        @BindView(R.id.stats_count)
        TextView countView;
        @BindView(R.id.stats_count_label)
        TextView countLabelView;

        @BindView(R.id.stats_member_container)
        View membersContainer;
        @BindView(R.id.stats_members_count)
        TextView membersView;

        StatsHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Decided once per holder from the list as it is at creation; a holder built while the
            // list is null or empty gets no click listener even after items arrive.
            if (items != null && !items.isEmpty() && items.get(0).isClickable()) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so a recycled holder acts on the
                        // item it shows now.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        StatsItem item = StatsAdapter.this.items.get(position);
                        item.onClick(view.getContext());
                    }
                });
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(StatsHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public StatsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
