/*
 * Wires the clan_members_search_input view of a ClanMembersFragment so that every finished text
 * change is sent to onSearch, on top of the base class bindings, and detaches that watcher on
 * unbind.
 */
package com.lorrodex.teritorio.ui.clan;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanMembersFragment_ViewBinding extends ClanMembersBaseFragment_ViewBinding {
    private ClanMembersFragment target;

    private View searchInput;
    private TextWatcher searchWatcher;

    public ClanMembersFragment_ViewBinding(final ClanMembersFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredView fails if the layout lacks this id. The casts below assume the view is a
        // TextView.
        searchInput = Utils.findRequiredView(source, R.id.clan_members_search_input, "method 'onSearch'");
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only afterTextChanged forwards the text, so onSearch always sees the text after the
            // edit.
            @Override
            public void afterTextChanged(Editable s) {
                target.onSearch(s);
            }
        };
        ((TextView) searchInput).addTextChangedListener(searchWatcher);
    }

    /**
     * A second unbind throws. The watcher is removed before the base bindings are cleared.
     */
    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;

            ((TextView) searchInput).removeTextChangedListener(searchWatcher);
            searchWatcher = null;
            searchInput = null;

            super.unbind();
        }
    }
}
