/*
 * Lists join requests to a clan on the shared member row, showing each request's requester and
 * handing the whole ClanRequest to the listener on a tap. The list is given at construction.
 * removeRequest then shrinks it and appendRequests grows it, both in place.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.content.Context;

import com.lorrodex.teritorio.data.models.ClanRequest;
import com.lorrodex.teritorio.data.models.User;

import java.util.List;

public class ClanRequestsAdapter extends ClanMembersBaseAdapter {
    private List<ClanRequest> requests;

    public ClanRequestsAdapter(Context context, MemberClickListener<ClanRequest> listener,
                               List<ClanRequest> newRequests) {
        super (context, listener);
        // Kept as given, not copied. A null list shows no rows, but removeRequest and
        // appendRequests need a mutable list.
        requests = newRequests;
    }

    @Override
    public User getMember(int position) {
        return requests.get(position).getRequester();
    }

    public void removeRequest(ClanRequest request) {
        int index = requests.indexOf(request);
        if (index != -1) {
            requests.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void appendRequests(List<ClanRequest> newRequests) {
        int prevFilledSize = requests.size();
        requests.addAll(newRequests);
        notifyItemRangeInserted(prevFilledSize, newRequests.size());
    }

    @Override
    public Object getItem(int position) {
        return requests.get(position);
    }

    @Override
    public int getItemCount() {
        return requests == null ? 0 : requests.size();
    }
}
