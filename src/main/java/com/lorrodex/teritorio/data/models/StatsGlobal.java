/*
 * Aggregates the global statistics payload: user and empty-field totals, a top league, and ranked
 * lists of teams, users and clans. Several of these lists have matching award lists. Every getter
 * returns the stored reference directly, so callers share the list objects, and any field not set
 * stays null.
 */
package com.lorrodex.teritorio.data.models;

import java.util.List;

public class StatsGlobal {
    private long userCount;
    /**
     * A total count of fields, held as a long like userCount.
     */
    private long emptyFieldCount;
    /**
     * Holds a league name with its own top-user list, separate from topUsers below.
     */
    private StatsLeague topLeagueUsers;
    /**
     * Awards that go with the league ranking in topLeagueUsers.
     */
    private List<StatsAward> topLeagueUsersAwards;
    /**
     * Typed as StatsFan, so member labels in this list show each entry's own count instead of the
     * team's member count.
     */
    private List<StatsFan> favouriteTeams;
    /**
     * Typed as StatsTeam, so an entry without a team reports -1 members and gets a null members
     * label.
     */
    private List<StatsTeam> topTeams;
    private List<StatsUser> topUsers;
    /**
     * Awards that go with the topUsers ranking.
     */
    private List<StatsAward> topUsersAwards;
    private List<StatsClan> topClans;
    /**
     * Awards that go with the topClans ranking.
     */
    private List<StatsAward> topClansAwards;

    public long getEmptyFieldCount() {
        return emptyFieldCount;
    }

    public List<StatsFan> getFavouriteTeams() {
        return favouriteTeams;
    }

    public List<StatsClan> getTopClans() {
        return topClans;
    }

    public List<StatsAward> getTopClansAwards() {
        return topClansAwards;
    }

    public StatsLeague getTopLeagueUsers() {
        return topLeagueUsers;
    }

    public List<StatsAward> getTopLeagueUsersAwards() {
        return topLeagueUsersAwards;
    }

    public List<StatsTeam> getTopTeams() {
        return topTeams;
    }

    public List<StatsUser> getTopUsers() {
        return topUsers;
    }

    public List<StatsAward> getTopUsersAwards() {
        return topUsersAwards;
    }

    public long getUserCount() {
        return userCount;
    }

    public void setEmptyFieldCount(long emptyFieldCount) {
        this.emptyFieldCount = emptyFieldCount;
    }

    public void setFavouriteTeams(List<StatsFan> favouriteTeams) {
        this.favouriteTeams = favouriteTeams;
    }

    public void setTopClans(List<StatsClan> topClans) {
        this.topClans = topClans;
    }

    public void setTopClansAwards(List<StatsAward> topClansAwards) {
        this.topClansAwards = topClansAwards;
    }

    public void setTopLeagueUsers(StatsLeague topLeagueUsers) {
        this.topLeagueUsers = topLeagueUsers;
    }

    public void setTopLeagueUsersAwards(List<StatsAward> topLeagueUsersAwards) {
        this.topLeagueUsersAwards = topLeagueUsersAwards;
    }

    public void setTopTeams(List<StatsTeam> topTeams) {
        this.topTeams = topTeams;
    }

    public void setTopUsers(List<StatsUser> topUsers) {
        this.topUsers = topUsers;
    }

    public void setTopUsersAwards(List<StatsAward> topUsersAwards) {
        this.topUsersAwards = topUsersAwards;
    }

    public void setUserCount(long userCount) {
        this.userCount = userCount;
    }
}
