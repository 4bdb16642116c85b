/*
 * Lists clan members as User objects on the shared member row. Rows are keyed by user id, and taps
 * report the User itself.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.content.Context;

import com.lorrodex.teritorio.data.models.User;

import java.util.List;

public class ClanMembersAdapter extends ClanMembersBaseAdapter {
    private List<User> members;

    public ClanMembersAdapter(Context context, MemberClickListener<User> listener) {
        super(context, listener);
        setHasStableIds(true);
    }

    @Override
    public User getMember(int position) {
        return members.get(position);
    }

    public void removeMember(User user) {
        // Finds the row with equals, and a user that is not found changes nothing.
        int index = members.indexOf(user);
        if (index != -1) {
            members.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setMembers(List<User> newMembers) {
        this.members = newMembers;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the row of a user that may have been edited in place, without changing the list
     * itself.
     */
    public void refreshMember(User member) {
        int index = members.indexOf(member);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void appendMembers(List<User> newMembers) {
        // Requires setMembers first, then grows that same list in place and reports the new rows
        // from its old size onward.
        int prevFilledSize = members.size();
        members.addAll(newMembers);
        notifyItemRangeInserted(prevFilledSize, newMembers.size());
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public long getItemId(int position) {
        return members.get(position).getId();
    }
}
