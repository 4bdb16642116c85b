/*
 * Binds UserInvitesFragment's list, empty title and empty message views by id, raising an error
 * that names the field if one is missing. unbind nulls those fields and throws if it is called
 * again. No listeners are attached here, so there is nothing else to detach.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class UserInvitesFragment_ViewBinding implements Unbinder {
    private UserInvitesFragment target;

    public UserInvitesFragment_ViewBinding(UserInvitesFragment target, View source) {
        this.target = target;
        target.listView = Utils.findRequiredViewAsType(source, R.id.clan_invites_list, "field 'listView'", SuperRecyclerView.class);
        target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitle'", TextView.class);
        target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
    }

    @Override
    public void unbind() {
        UserInvitesFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.listView = null;
        target.emptyTitle = null;
        target.emptyMessage = null;
    }
}
