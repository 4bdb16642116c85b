/*
 * Lists countries in a RecyclerView and narrows them by a name prefix. setCountries makes the full
 * list and the shown list the same object. The Filter from getFilter builds a new matching list
 * from allCountries and swaps it into visibleCountries, which getItemCount and bindItemHolder
 * read. Clicks reach the listener through each holder, which is given the listener again on every
 * bind.
 */
package com.lorrodex.teritorio.ui.country;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Country;

import java.util.ArrayList;
import java.util.List;

public class CountriesAdapter extends RecyclerView.Adapter implements Filterable {
    private static final String TAG = "CountriesAdapter";

    private Context context;
    private CountryClickListener listener;
    private List<Country> allCountries;
    /**
     * The rows actually shown: either allCountries itself or a filtered copy from the latest
     * filter result.
     */
    private List<Country> visibleCountries;

    public CountriesAdapter(Context context) {
        this.context = context;
        visibleCountries = new ArrayList<>();
    }

    public ItemHolder createItemHolder(ViewGroup parent, int type) {
        return new ItemHolder(LayoutInflater.from(context)
            .inflate(R.layout.country_list_item_full, parent, false));
    }

    public void resetFilter() {
        // A null constraint counts as empty, so the filter publishes the full list.
        getFilter().filter(null);
    }

    public void bindItemHolder(ItemHolder holder, int pos) {
        Country item = visibleCountries.get(pos);
        holder.bind(context, item, listener);
    }

    public void setClickListener(CountryClickListener listener) {
        this.listener = listener;
    }

    public void setCountries(List<Country> countries) {
        // Neither list is copied, and nothing is notified here, so the caller must refresh the
        // view.
        this.allCountries = this.visibleCountries = countries;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread, so visibleCountries only changes on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (!TextUtils.isEmpty(constraint)) {
                    List<Country> filteredCountries = new ArrayList<>();
                    for (Country c : allCountries) {
                        // This is a case-insensitive prefix match. With "ge", Germany and Georgia
                        // match, but Algeria does not, even though it contains "ge".
                        if (c.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            filteredCountries.add(c);
                        }
                    }
                    results.values = filteredCountries;
                    results.count = filteredCountries.size();
                } else {
                    results.values = allCountries;
                    results.count = allCountries.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if(results != null) {
                    visibleCountries = (List<Country>) results.values;
                }
                // The view is notified even when results is null, so it is redrawn from whatever
                // list is current.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return visibleCountries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemHolder((ItemHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    public interface CountryClickListener {
        void onCountryClicked(Country country);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        TextView name;

        public ItemHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        public void bind(Context context, final Country country, final CountryClickListener listener) {
            name.setText(country.getName());

            // A fresh listener on each bind captures this row's country, so a recycled row reports
            // the country it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCountryClicked(country);
                    }
                }
            });
        }
    }
}
