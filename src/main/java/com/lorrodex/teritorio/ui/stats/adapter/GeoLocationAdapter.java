/*
 * Lists place search results, one name per row, and reports the tapped item to a listener.
 * setItems replaces the list and redraws every row. getItemCount treats a null list as empty. Each
 * holder's click handler maps its current adapter position back to the list. The listener is held
 * weakly, so taps do nothing once it has been collected.
 */
package com.lorrodex.teritorio.ui.stats.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.GeoItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class GeoLocationAdapter extends RecyclerView.Adapter<GeoLocationAdapter.GeoLocationHolder> {
    private WeakReference<GeoItemListener> listenerRef;
    private List<GeoItem> items;

    public interface GeoItemListener {
        void onGeoItemSelected(GeoItem item);
    }

    public GeoLocationAdapter(GeoItemListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public GeoLocationHolder createHolder(ViewGroup parent, int viewType) {
        return new GeoLocationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_geo_location, null, false));
    }

    /**
     * Only called for positions below getItemCount, so items is non-null here.
     */
    public void bindHolder(GeoLocationHolder holder, int position) {
        GeoItem item = items.get(position);

        holder.nameView.setText(item.getName());
        // The last row has no divider
        holder.dividerView.setVisibility(position < items.size() - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The list is stored by reference. notifyDataSetChanged rebinds every row, which also moves
     * the hidden divider to the new last row.
     */
    public void setItems(List<GeoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    class GeoLocationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        View dividerView;

        GeoLocationHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.geo_location_name);
            dividerView = itemView.findViewById(R.id.geo_location_divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION occurs for a row being removed or while positions are pending after
            // notifyDataSetChanged; such taps are dropped.
            if (listenerRef.get() != null && position != RecyclerView.NO_POSITION) {
                listenerRef.get().onGeoItemSelected(items.get(position));
            }
        }
    }

    @Override
    public void onBindViewHolder(GeoLocationHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public GeoLocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
