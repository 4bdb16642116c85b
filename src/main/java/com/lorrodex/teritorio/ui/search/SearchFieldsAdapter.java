/*
 * Supplies the fields section of a search list: one header row followed by a row per field result.
 * View type 0 builds a header whose show-all button reports the FIELD category. Other types build
 * item rows that show the field's name, protection level and rating and report the tapped result.
 * Both kinds of row call back through the listener weak reference held by the base adapter, and a
 * tap does nothing once that reference is cleared.
 */
package com.lorrodex.teritorio.ui.search;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.SearchResponse;
import com.lorrodex.teritorio.ui.fields.FieldMapper;

import java.lang.ref.WeakReference;

public class SearchFieldsAdapter extends BaseSearchAdapter {

    public SearchFieldsAdapter()
    {

    }

    /**
     * enableShowAll decides whether the header's show-all button is visible; SearchActivity passes
     * true.
     */
    public SearchFieldsAdapter(boolean enableShowAll)
    {
        super(enableShowAll);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header's click listener is set on every bind, so it always uses the adapter's
        // current listener reference.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder)holder).bindShowAll(listener);
        }

        if (holder instanceof ItemHolder) {
            // Position 0 is taken by the header
            final SearchResponse item = items.get(position - 1);
            ((ItemHolder) holder).bindItem(item,listener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the shared header layout; every other type inflates a field row.
        if (viewType == 0) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_header_item, parent, false),showAllEnabled);
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_field_item, parent, false));
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.field_name)
        TextView field_name;

        @BindView(R.id.field_level)
        TextView field_level;

        @BindView(R.id.field_rating)
        RatingBar field_rating;

        /**
         * Example: a field with max protection level 5 and current level 3 shows five stars with
         * three filled, and a level badge reading a small "Level" above "3". A null name is shown
         * as an empty string.
         */
        public void bindItem(final SearchResponse item,final WeakReference<SearchActionListener> listener) {
            Field itemField = item.getField();
            field_name.setText(itemField.getName()==null ? "" : itemField.getName());
            field_rating.setNumStars(itemField.getMaxProtectionLevel());
            field_rating.setStepSize(1.0f);
            field_rating.setRating(itemField.getCurrentProtectionLevel());
            field_level.setText(Html.fromHtml("<small>Level</small><br>"+itemField.getCurrentProtectionLevel()));
            // The badge background is a drawable resource that FieldMapper picks for this field.
            int background = FieldMapper.getStadiumDrawable(itemField);
            field_level.setBackgroundResource(background);

            // The listener is replaced on each bind, so a recycled row reports the item it now
            // shows. Field picks also go through onResultSelected.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener.get()!=null) {
                        listener.get().onResultSelected(item);
                    }
                }
            });
        }
    }

    /**
     * The header text and show-all visibility are fixed when the holder is created;
     * ButterKnife.bind fills fieldsLabel before it is used.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {

        HeaderHolder(View view, boolean showAllEnabled) {
            super(view);
            ButterKnife.bind(this, view);
            header.setText(fieldsLabel);
            show_all.setVisibility(showAllEnabled ? View.VISIBLE : View.GONE);
        }

        /**
         * FIELD makes SearchActivity open the details screen with search_action 1.
         */
        public void bindShowAll(final WeakReference<SearchActionListener> listener) {
            show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener.get()!=null) {
                        listener.get().onCategorySelected("FIELD");
                    }
                }
            });
        }

        @BindView(R.id.header)
        TextView header;

        @BindView(R.id.show_all)
        Button show_all;

        @BindString(R.string.search_fields)
        String fieldsLabel;
    }

}
