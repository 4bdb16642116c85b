/*
 * Connects TopClansFragment to its layout. The constructor fills the list and empty-title fields,
 * sends taps on the filter button to onSearchFilterClick, and sends the search box text to
 * onClanSearch after each change. The button, the text box and the watcher are kept so unbind can
 * detach them. unbind clears the fragment's fields and may run only once.
 */
package com.lorrodex.teritorio.ui.clan;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class TopClansFragment_ViewBinding implements Unbinder {
    private TopClansFragment target;
    private View filterButton;
    private View searchInput;
    /**
     * Kept so unbind can remove exactly this watcher, since a TextView can hold several.
     */
    private TextWatcher searchWatcher;

    public TopClansFragment_ViewBinding(final TopClansFragment target, View source) {
        this.target = target;
        target.topListView = Utils.findRequiredViewAsType(source, R.id.clan_top_list, "field 'topListView'", SuperRecyclerView.class);
        target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitle'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.clan_search_filter, "method 'onSearchFilterClick'");
        this.filterButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchFilterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.clan_search_input, "method 'onClanSearch'");
        this.searchInput = view;
        // Only afterTextChanged passes the text on, matching the AFTER_TEXT_CHANGED callback the
        // fragment declares. TextWatcher requires the other two methods, but they are left empty.
        this.searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                target.onClanSearch(editable);
            }
        };
        ((TextView) view).addTextChangedListener(this.searchWatcher);
    }

    @Override
    public void unbind() {
        TopClansFragment target = this.target;
        // A repeat call finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.topListView = null;
        target.emptyTitle = null;
        this.filterButton.setOnClickListener(null);
        this.filterButton = null;
        ((TextView) this.searchInput).removeTextChangedListener(this.searchWatcher);
        this.searchWatcher = null;
        this.searchInput = null;
    }
}
