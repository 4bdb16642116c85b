/*
 * Holds counters, dates and nested records behind plain getters and setters, and adds three
 * boolean helpers that turn raw counts or a null check into yes/no flags. Nothing is validated or
 * derived when a value is set. Each helper reads the current field on every call, so setting a
 * count later changes its answer at once.
 */
package com.lorrodex.teritorio.data.models;

import org.joda.time.DateTime;

public class BootstrapData {
    private int activeChallengesAsChallengeeCount;
    private ClanChallenge activeClanChallenge;
    /**
     * Kept as a long, like the two clan counters, so values above Integer.MAX_VALUE fit;
     * hasArchiveNotifications compares it against zero.
     */
    private long archiveFeedItemCount;
    private int besiegedFieldCount;
    private long clanInvitationsCount;
    private long clanRequestsCount;
    private int favouriteFieldCount;
    /**
     * Stored and returned as given; no range is checked here.
     */
    private float gridZoomLevelFields;
    private DateTime latestNewsDate;
    private AppVersion newestAppVersion;
    /**
     * Count and limit are stored independently; nothing here compares them or keeps the count at
     * or below the limit.
     */
    private int rewardedVideoDailyCount;
    private int rewardedVideoDailyLimit;
    private DateTime systemDateTime;

    public int getActiveChallengesAsChallengeeCount() {
        return activeChallengesAsChallengeeCount;
    }

    public ClanChallenge getActiveClanChallenge() {
        return activeClanChallenge;
    }

    public long getArchiveFeedItemCount() {
        return archiveFeedItemCount;
    }

    public int getBesiegedFieldCount() {
        return besiegedFieldCount;
    }

    public long getClanInvitationsCount() {
        return clanInvitationsCount;
    }

    public long getClanRequestsCount() {
        return clanRequestsCount;
    }

    public int getFavouriteFieldCount() {
        return favouriteFieldCount;
    }

    public float getGridZoomLevelFields() {
        return gridZoomLevelFields;
    }

    public DateTime getLatestNewsDate() {
        return latestNewsDate;
    }

    public AppVersion getNewestAppVersion() {
        return newestAppVersion;
    }

    public int getRewardedVideoDailyCount() {
        return rewardedVideoDailyCount;
    }

    public int getRewardedVideoDailyLimit() {
        return rewardedVideoDailyLimit;
    }

    public DateTime getSystemDateTime() {
        return systemDateTime;
    }

    /**
     * A null activeClanChallenge is the only way "no active challenge" is expressed; there is no
     * separate flag.
     */
    public boolean hasActiveClanChallenge() {
        return activeClanChallenge != null;
    }

    /**
     * Strictly positive: 0 gives false, and a negative count also gives false.
     */
    public boolean hasArchiveNotifications() {
        return archiveFeedItemCount > 0;
    }

    /**
     * Either count alone is enough: 0 requests with 2 invitations gives true, and only both at 0
     * or below gives false.
     */
    public boolean hasClanNotifications() {
        return clanRequestsCount > 0 || clanInvitationsCount > 0;
    }

    public void setActiveChallengesAsChallengeeCount(int activeChallengesAsChallengeeCount) {
        this.activeChallengesAsChallengeeCount = activeChallengesAsChallengeeCount;
    }

    public void setActiveClanChallenge(ClanChallenge activeClanChallenge) {
        this.activeClanChallenge = activeClanChallenge;
    }

    public void setArchiveFeedItemCount(long archiveFeedItemCount) {
        this.archiveFeedItemCount = archiveFeedItemCount;
    }

    public void setBesiegedFieldCount(int besiegedFieldCount) {
        this.besiegedFieldCount = besiegedFieldCount;
    }

    public void setClanInvitationsCount(long clanInvitationsCount) {
        this.clanInvitationsCount = clanInvitationsCount;
    }

    public void setClanRequestsCount(long clanRequestsCount) {
        this.clanRequestsCount = clanRequestsCount;
    }

    public void setFavouriteFieldCount(int favouriteFieldCount) {
        this.favouriteFieldCount = favouriteFieldCount;
    }

    public void setGridZoomLevelFields(float gridZoomLevelFields) {
        this.gridZoomLevelFields = gridZoomLevelFields;
    }

    public void setLatestNewsDate(DateTime latestNewsDate) {
        this.latestNewsDate = latestNewsDate;
    }

    public void setNewestAppVersion(AppVersion newestAppVersion) {
        this.newestAppVersion = newestAppVersion;
    }

    public void setRewardedVideoDailyCount(int rewardedVideoDailyCount) {
        this.rewardedVideoDailyCount = rewardedVideoDailyCount;
    }

    public void setRewardedVideoDailyLimit(int rewardedVideoDailyLimit) {
        this.rewardedVideoDailyLimit = rewardedVideoDailyLimit;
    }

    public void setSystemDateTime(DateTime systemDateTime) {
        this.systemDateTime = systemDateTime;
    }
}
