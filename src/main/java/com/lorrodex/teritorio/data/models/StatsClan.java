/*
 * A leaderboard entry for a clan. It draws its name, image and member figure from the wrapped
 * Clan, and it opens the clan screen when tapped.
 */
package com.lorrodex.teritorio.data.models;

import android.content.Context;
import android.content.Intent;

import com.lorrodex.teritorio.ui.clan.ClanActivity;

public class StatsClan extends StatsItem {
    private Clan clan;

    public Clan getClan() {
        return clan;
    }

    @Override
    public String getImageUrl() {
        // Returns null when no clan is set, so callers must handle a missing image.
        if (clan != null) {
            return clan.getIconUrl();
        }
        return null;
    }

    /**
     * Returns 0 when no clan is set, not the -1 marker, so the base label shows a formatted zero
     * instead of null.
     */
    @Override
    public double getMembersCount() {
        if (clan != null) {
            return clan.getMembersCountStats();
        }
        return 0;
    }

    @Override
    public String getName() {
        if (clan != null) {
            return clan.getName();
        }
        return null;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    /**
     * Starts ClanActivity with the clan id under the "clan_id" extra; it does nothing when no clan
     * is set.
     */
    @Override
    public void onClick(Context context) {
        if (clan != null) {
            Intent clanIntent = new Intent(context, ClanActivity.class);
            clanIntent.putExtra("clan_id", clan.getId());
            context.startActivity(clanIntent);
        }
    }

    public void setClan(Clan clan) {
        this.clan = clan;
    }

    /**
     * Clan entries are the stats items here whose usePoints result is true, overriding the base
     * default of false.
     */
    @Override
    public boolean usePoints() {
        return true;
    }
}
