/*
 * Supplies the locations section of a search list: one header row followed by a row per location
 * result. View type 0 builds a header whose show-all button reports the LOCATION category. Other
 * types build rows that show the result's address and report the tapped result. Both kinds of row
 * call back through the listener weak reference held by the base adapter, and a tap does nothing
 * once that reference is cleared.
 */
package com.lorrodex.teritorio.ui.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.SearchResponse;

import java.lang.ref.WeakReference;

public class SearchLocationAdapter extends BaseSearchAdapter {

    public SearchLocationAdapter() {
    }

    /**
     * enableShowAll decides whether the header's show-all button is visible; SearchActivity passes
     * true.
     */
    public SearchLocationAdapter(boolean enableShowAll) {
        super(enableShowAll);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header's click listener is set on every bind, so it always uses the adapter's
        // current listener reference.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bindShowAll(listener);
        }

        if (holder instanceof ItemHolder) {
            // Position 0 is taken by the header
            final SearchResponse item = items.get(position - 1);
            ((ItemHolder) holder).bindItem(item, listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the shared header layout; every other type inflates a location row.
        if (viewType == 0) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_header_item, parent, false), showAllEnabled);
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_location_item, parent, false));
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.title)
        TextView title;

        /**
         * Shows the result's address. The click listener is replaced on each bind, so a recycled
         * row reports the item it now shows.
         */
        public void bindItem(final SearchResponse item, final WeakReference<SearchActionListener> listener) {
            title.setText(item.getAddress());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener.get() != null) {
                        listener.get().onResultSelected(item);
                    }
                }
            });
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {

        /**
         * The header text and show-all visibility are fixed when the holder is created;
         * ButterKnife.bind fills locationsLabel before it is used.
         */
        public HeaderHolder(View view, boolean showAllEnabled) {
            super(view);
            ButterKnife.bind(this, view);
            header.setText(locationsLabel);
            show_all.setVisibility(showAllEnabled ? View.VISIBLE : View.GONE);
        }

        /**
         * LOCATION makes SearchActivity open the details screen with search_action 0.
         */
        public void bindShowAll(final WeakReference<SearchActionListener> listener) {
            show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener.get() != null) {
                        listener.get().onCategorySelected("LOCATION");
                    }
                }
            });

        }

        @BindView(R.id.header)
        TextView header;

        @BindView(R.id.show_all)
        Button show_all;

        @BindString(R.string.search_locations)
        String locationsLabel;
    }
}
