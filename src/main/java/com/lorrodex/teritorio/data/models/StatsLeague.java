/*
 * Names a league and holds its ranked top users.
 */
package com.lorrodex.teritorio.data.models;

import java.util.List;

public class StatsLeague {
    private String leagueName;
    /**
     * Stays null until it is set, and the getter returns this same list.
     */
    private List<StatsUser> topUsers;

    public String getLeagueName() {
        return leagueName;
    }

    public List<StatsUser> getTopUsers() {
        return topUsers;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public void setTopUsers(List<StatsUser> topUsers) {
        this.topUsers = topUsers;
    }
}
