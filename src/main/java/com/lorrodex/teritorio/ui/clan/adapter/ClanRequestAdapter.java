/*
 * Backs a clan list with the clan of each request. getClan and getItem index into the list handed
 * to setRequests, and removeRequest and addRequests change that same list in place. Each change
 * sends a matching item-level notification.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.content.Context;

import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.ClanRequest;

import java.util.List;

public class ClanRequestAdapter extends ClanListBaseAdapter {

    @Override
    public Clan getClan(int position) {
        return requests.get(position).getClan();
    }

    private List<ClanRequest> requests;

    public ClanRequestAdapter(Context context, ClanClickListener<ClanRequest> listener) {
        super(context, listener);
    }

    /**
     * Looks up the first element equal to the argument by ClanRequest.equals; a request not in the
     * list is ignored and sends no notification.
     */
    public void removeRequest(ClanRequest request) {
        int pos = requests.indexOf(request);
        if (pos != -1) {
            requests.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void setRequests(List<ClanRequest> requests) {
        this.requests = requests;
        notifyDataSetChanged();
    }

    public ClanRequest getRequest(int position) {
        return requests.get(position);
    }

    /**
     * Appends to the list given to setRequests, so that call must come first; the new rows start
     * at the old size, e.g. 10 existing plus 4 added notifies positions 10 to 13.
     */
    public void addRequests(List<ClanRequest> requests) {
        int offset = this.requests.size();
        this.requests.addAll(requests);
        notifyItemRangeInserted(offset, requests.size());
    }

    @Override
    public Object getItem(int position) {
        return getRequest(position);
    }

    @Override
    public int getItemCount() {
        if (requests == null) {
            return 0;
        }
        return requests.size();
    }
}
