/*
 * Shows a list of teams in a RecyclerView, one row per Team with its emblem and name. The
 * RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to createItemHolder
 * and bindItemHolder. The inner ItemHolder reads the adapter's teams list, listener and Glide
 * request manager directly, which is why it is not a static class. Callers set the layout mode and
 * the team list, then refresh the view themselves, because setTeams does not notify.
 */
package com.lorrodex.teritorio.ui.clubs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.glide.GlideRequests;
import com.lorrodex.teritorio.data.models.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamsAdapter extends RecyclerView.Adapter {
    private final GlideRequests glide;
    private List<Team> teams;
    private TeamClickListener listener;
    /**
     * A value of 1 selects the big row layout; any other value selects the country-style row. Only
     * holders created after a change use the new mode.
     */
    private int layoutMode;

    public TeamsAdapter(Context context) {
        glide = GlideApp.with(context);
        teams = new ArrayList<>();
        layoutMode = 0;
    }

    public ItemHolder createItemHolder(ViewGroup parent, int type) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(layoutMode == 1 ?
                                R.layout.big_team_list_item :
                                R.layout.country_team_list_item,
                        parent, false));
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    public void bindItemHolder(ItemHolder holder, int pos) {
        holder.bind(teams.get(pos));
    }

    public void setClickListener(TeamClickListener listener) {
        this.listener = listener;
    }

    public void setTeams(List<Team> teams) {
        // The given list is kept as is, not copied. Call notifyDataSetChanged afterwards so the
        // rows reflect it.
        this.teams = teams;
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemHolder((ItemHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public interface TeamClickListener {
        void onTeamClicked(Team team);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.photo)
        ImageView photo;

        @BindView(R.id.name)
        TextView name;

        public ItemHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row was removed, or the data changed and has not been
                    // laid out yet, so there is no team to report.
                    int pos = getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onTeamClicked(teams.get(pos));
                    }
                }
            });
        }

        public void bind(Team item) {
            name.setText(item.getName());
            if (item.getEmblemUrl() != null) {
                glide.load(item.getEmblemUrl())
                        .placeholder(R.drawable.t_shirt)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .fitCenter()
                    .into(photo);
            } else {
                // Cancelling any earlier request stops a recycled row's pending emblem load from
                // replacing the placeholder later.
                glide.clear(photo);
                photo.setImageResource(R.drawable.t_shirt);
            }
        }
    }
}
