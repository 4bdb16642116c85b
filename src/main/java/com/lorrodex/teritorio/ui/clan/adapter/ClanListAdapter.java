/*
 * Supplies a plain list of clans to the shared clan row. setClans replaces the list and rebinds
 * every row, while appendClans adds to the end of that same list.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.content.Context;

import com.lorrodex.teritorio.data.models.Clan;

import java.util.List;

public class ClanListAdapter extends ClanListBaseAdapter {
    private List<Clan> clans;

    public ClanListAdapter(Context context, ClanClickListener listener) {
        super (context, listener);
    }

    @Override
    public Clan getClan(int position) {
        return clans.get(position);
    }

    public void setClans(List<Clan> clans) {
        this.clans = clans;
        notifyDataSetChanged();
    }

    public Clan clanAt(int position) {
        return clans.get(position);
    }

    public void appendClans(List<Clan> newClans) {
        // Example: 20 clans plus 10 new ones reports rows 20 to 29 as inserted. This needs
        // setClans first and a mutable list.
        int prevFilledSize = clans.size();
        clans.addAll(newClans);
        notifyItemRangeInserted(prevFilledSize, newClans.size());
    }

    @Override
    public Object getItem(int position) {
        return clanAt (position);
    }

    @Override
    public int getItemCount() {
        return clans == null ? 0 : clans.size();
    }
}
