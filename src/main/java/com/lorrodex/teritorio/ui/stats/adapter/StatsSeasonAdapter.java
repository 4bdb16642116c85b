/*
 * Lists seasons by ordinal and reports the tapped one to a weakly held listener. The season list
 * is set only in the constructor, and getItemCount treats null as empty. bind writes each season's
 * ordinal both as a bare number and into a formatted name. Each holder's click handler maps its
 * current adapter position back to the list.
 */
package com.lorrodex.teritorio.ui.stats.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Season;

import java.lang.ref.WeakReference;
import java.util.List;

public class StatsSeasonAdapter extends RecyclerView.Adapter<StatsSeasonAdapter.SeasonHolder> {
    private List<Season> seasons;
    /**
     * Weak, so the adapter does not keep the listener alive; once it is cleared, taps do nothing.
     */
    private WeakReference<SeasonListener> listenerRef;

    public interface SeasonListener {
        void onSeasonSelected(Season season);
    }

    public StatsSeasonAdapter(SeasonListener listener, List<Season> seasons) {
        listenerRef = new WeakReference<>(listener);
        this.seasons = seasons;
    }

    public SeasonHolder createHolder(ViewGroup parent, int viewType) {
        return new SeasonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stats_season, parent, false));
    }

    public void bindHolder(SeasonHolder holder, int position) {
        holder.bind(seasons.get(position));
    }

    @Override
    public int getItemCount() {
        if (seasons == null) {
            return 0;
        }
        return seasons.size();
    }

    class SeasonHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.stats_season_name)
        TextView nameView;
        @BindView(R.id.stats_season_number)
        TextView numberView;

        SeasonHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // Taps are dropped when the listener is gone or the row has no position, for
                    // example while it is being removed.
                    if (listenerRef.get() != null && position != RecyclerView.NO_POSITION) {
                        listenerRef.get().onSeasonSelected(seasons.get(position));
                    }
                }
            });
        }

        void bind(Season season) {
            numberView.setText(String.valueOf(season.getOrdinal()));
            // The same ordinal fills the stats_season_name format; ordinal 3 sets numberView to
            // "3" and formats the name string with 3.
            nameView.setText(itemView.getContext().getString(R.string.stats_season_name, season.getOrdinal()));
        }
    }

    @Override
    public void onBindViewHolder(SeasonHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public SeasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
