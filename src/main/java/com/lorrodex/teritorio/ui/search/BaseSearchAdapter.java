package com.lorrodex.teritorio.ui.search;

import android.support.v7.widget.RecyclerView;

import com.lorrodex.teritorio.data.models.SearchResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One section of the search list: view type 0 is the header at position 0, view type 1 the items
 * after it, so item i sits at position i + 1. A section without items has no rows at all, which
 * hides its header in the merged list. setItems and clearItems do not notify; callers do.
 */
public abstract class BaseSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<SearchResponse> items = new ArrayList<>();
    protected WeakReference<SearchActionListener> listener = new WeakReference<>(null);
    protected boolean showAllEnabled;

    public BaseSearchAdapter() {
    }

    public BaseSearchAdapter(boolean enableShowAll) {
        this.showAllEnabled = enableShowAll;
    }

    public void setListener(SearchActionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setItems(List<SearchResponse> items) {
        this.items = items;
    }

    public void clearItems() {
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size() + 1;
    }
}
