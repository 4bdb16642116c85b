/*
 * A leaderboard entry for a team, reading its name, emblem and member count from the wrapped Team.
 * It is not clickable, so its click handler does nothing.
 */
package com.lorrodex.teritorio.data.models;

import android.content.Context;

public class StatsTeam extends StatsItem {
    /**
     * Protected so that subclasses such as StatsFan can reach the wrapped team.
     */
    protected Team team;

    @Override
    public String getImageUrl() {
        if (team != null) {
            return team.getEmblemUrl();
        }
        return null;
    }

    /**
     * Returns -1 when no team is set, which makes getMembersCountLabel return null.
     */
    @Override
    public double getMembersCount() {
        if (team != null) {
            return team.getMembersCount();
        }
        return -1;
    }

    @Override
    public String getName() {
        if (team != null) {
            return team.getName();
        }
        return null;
    }

    public Team getTeam() {
        return team;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void onClick(Context context) {
        // NOOP
    }

    public void setTeam(Team team) {
        this.team = team;
    }
}
