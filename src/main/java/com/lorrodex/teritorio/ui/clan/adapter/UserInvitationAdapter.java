/*
 * Keeps an invitation list and its item-level change notifications in step as invitations are
 * removed one at a time or appended in batches.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.content.Context;

import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.ClanInvitation;

import java.util.List;

/**
 * Shows the clan of each invitation; getClan and getItem both read the list given to
 * setInvitations, so that call must come first.
 */
public class UserInvitationAdapter extends ClanListBaseAdapter {

    @Override
    public Clan getClan(int position) {
        return invitations.get(position).getClan();
    }

    private List<ClanInvitation> invitations;

    public UserInvitationAdapter(Context context, ClanClickListener<ClanInvitation> listener) {
        super(context, listener);
    }

    /**
     * Finds the first invitation equal to the argument by ClanInvitation.equals; an invitation not
     * in the list is ignored with no notification.
     */
    public void removeInvitation(ClanInvitation invitation) {
        int pos = invitations.indexOf(invitation);
        if (pos != -1) {
            invitations.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void setInvitations(List<ClanInvitation> invitations) {
        this.invitations = invitations;
        notifyDataSetChanged();
    }

    public ClanInvitation getInvitation(int position) {
        return invitations.get(position);
    }

    /**
     * Adds to the same list object passed to setInvitations, so the caller's list grows too; the
     * inserted range starts at the old size.
     */
    public void addInvitations(List<ClanInvitation> newInvitations) {
        int offset = this.invitations.size();
        this.invitations.addAll(newInvitations);
        notifyItemRangeInserted(offset, newInvitations.size());
    }

    @Override
    public Object getItem(int position) {
        return getInvitation(position);
    }

    /**
     * Reports zero until setInvitations has run, so no row is asked for before the list exists.
     */
    @Override
    public int getItemCount() {
        if (invitations == null) {
            return 0;
        }
        return invitations.size();
    }
}
