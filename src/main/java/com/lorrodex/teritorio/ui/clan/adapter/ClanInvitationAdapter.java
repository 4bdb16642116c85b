/*
 * Lists pending clan invitations on the shared member row, showing each invitation's invitee. Rows
 * are keyed by invitation id. Because getItem returns the invitation rather than the user, a tap
 * hands the whole ClanInvitation to the listener. setInvitations must come before
 * appendInvitations or removeInvitation, which change the stored list in place.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.content.Context;

import com.lorrodex.teritorio.data.models.ClanInvitation;
import com.lorrodex.teritorio.data.models.User;

import java.util.List;

public class ClanInvitationAdapter extends ClanMembersBaseAdapter {
    private List<ClanInvitation> invitations;

    public ClanInvitationAdapter(Context context, MemberClickListener<ClanInvitation> listener) {
        super(context, listener);
        setHasStableIds(true);
    }

    public List<ClanInvitation> getInvitations() {
        return invitations;
    }

    public void removeInvitation(ClanInvitation invitation) {
        // Finds the row with equals, and an invitation not in the list leaves it unchanged.
        int index = invitations.indexOf(invitation);
        if (index != -1) {
            invitations.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setInvitations(List<ClanInvitation> invitations) {
        this.invitations = invitations;
        notifyDataSetChanged();
    }

    public void appendInvitations(List<ClanInvitation> newInvitations) {
        // Example: with 20 rows and 10 new ones, rows 20 to 29 are reported as inserted. The list
        // from setInvitations is grown in place, so it must be mutable.
        int prevFilledSize = invitations.size();
        invitations.addAll(newInvitations);
        notifyItemRangeInserted(prevFilledSize, newInvitations.size());
    }


    @Override
    public User getMember(int position) {
        return invitations.get(position).getInvitee();
    }

    @Override
    public int getItemCount() {
        return invitations == null ? 0 : invitations.size();
    }

    @Override
    public long getItemId(int position) {
        return invitations.get(position).getId();
    }

    @Override
    public Object getItem(int position) {
        return invitations.get(position);
    }

}
