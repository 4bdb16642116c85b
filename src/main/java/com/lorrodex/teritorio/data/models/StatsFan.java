/*
 * A team leaderboard entry whose member figure is the entry's own count rather than the team's
 * member count.
 */
package com.lorrodex.teritorio.data.models;

public class StatsFan extends StatsTeam {
    /**
     * Uses the count set on this item, so the -1 marker from StatsTeam never applies.
     */
    @Override
    public double getMembersCount() {
        return getCount();
    }

    @Override
    public String getMembersCountLabel() {
        return getCountLabel();
    }
}
