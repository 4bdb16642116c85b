/*
 * Wraps one feed item that can hold up to eight typed archive entries and forwards every
 * ArchiveEntry method to one of them. getEntry picks that entry by a fixed priority on first use
 * and caches it, so display and click calls all use the same delegate. When none is set, an
 * EmptyEntry stands in, giving a null title, the current time and no action on tap.
 */
package com.lorrodex.teritorio.data.models.archive;

import android.content.Context;

import org.joda.time.DateTime;

public class ArchiveFeedEntry extends ArchiveEntry {

    /**
     * Filled through the setters or by whatever deserializes the feed; if more than one is
     * non-null, getEntry's priority decides which is used.
     */
    private ChallengeArchiveEntry challenge;
    private FieldAttackArchiveEntry fieldAttack;
    private FieldBoostArchiveEntry fieldBoost;
    private FieldImprovementArchiveEntry fieldImprovement;
    private FieldTimeoutArchiveEntry fieldTimeout;
    private UserEarningsArchiveEntry userEarnings;
    private UserImprovementArchiveEntry userImprovement;
    private UserTimeoutArchiveEntry userTimeout;

    /**
     * Marked transient so Java serialization, and serializers that honor the modifier, skip the
     * cached delegate.
     */
    private transient ArchiveEntry entry;

    private ArchiveEntry getEntry() {
        if (entry == null) {
            // Priority runs from fieldAttack down to challenge; with both fieldBoost and
            // userEarnings set, fieldBoost wins. The choice is cached, so calling a setter after
            // the first delegated call does not change which entry is used.
            entry = (fieldAttack != null) ? fieldAttack
                    : (fieldBoost != null) ? fieldBoost
                    : (fieldImprovement != null) ? fieldImprovement
                    : (fieldTimeout != null) ? fieldTimeout
                    : (userEarnings != null) ? userEarnings
                    : (userImprovement != null) ? userImprovement
                    : (userTimeout != null) ? userTimeout
                    : (challenge != null) ? challenge
                    : new EmptyEntry();
        }

        return entry;
    }

    //region Getters

    public ChallengeArchiveEntry getChallenge() {
        return challenge;
    }

    public FieldAttackArchiveEntry getFieldAttack() {
        return fieldAttack;
    }

    public FieldBoostArchiveEntry getFieldBoost() {
        return fieldBoost;
    }

    public FieldImprovementArchiveEntry getFieldImprovement() {
        return fieldImprovement;
    }

    public FieldTimeoutArchiveEntry getFieldTimeout() {
        return fieldTimeout;
    }

    @Override
    public int getImageRes() {
        // Each delegating override goes through getEntry, which never returns null, so an empty
        // item still answers every call.
        return getEntry().getImageRes();
    }

    @Override
    public String getImageUrl() {
        return getEntry().getImageUrl();
    }

    @Override
    public String getMessage() {
        return getEntry().getMessage();
    }

    @Override
    public String getTeamImageUrl() {
        return getEntry().getTeamImageUrl();
    }

    @Override
    public DateTime getTime() {
        return getEntry().getTime();
    }

    @Override
    public String getTitle() {
        return getEntry().getTitle();
    }

    public UserEarningsArchiveEntry getUserEarnings() {
        return userEarnings;
    }

    public UserImprovementArchiveEntry getUserImprovement() {
        return userImprovement;
    }

    public UserTimeoutArchiveEntry getUserTimeout() {
        return userTimeout;
    }

    //endregion

    //region Actions

    @Override
    public void onImageClicked(Context context) {
        // Taps go to the same delegate whose content is displayed.
        getEntry().onImageClicked(context);
    }

    @Override
    public void onItemClicked(Context context) {
        getEntry().onItemClicked(context);
    }

    //endregion

    //region Setters

    public void setChallenge(ChallengeArchiveEntry challenge) {
        this.challenge = challenge;
    }

    public void setFieldAttack(FieldAttackArchiveEntry fieldAttack) {
        this.fieldAttack = fieldAttack;
    }

    public void setFieldBoost(FieldBoostArchiveEntry fieldBoost) {
        this.fieldBoost = fieldBoost;
    }

    public void setFieldImprovement(FieldImprovementArchiveEntry fieldImprovement) {
        this.fieldImprovement = fieldImprovement;
    }

    public void setFieldTimeout(FieldTimeoutArchiveEntry fieldTimeout) {
        this.fieldTimeout = fieldTimeout;
    }

    public void setUserEarnings(UserEarningsArchiveEntry userEarnings) {
        this.userEarnings = userEarnings;
    }

    public void setUserImprovement(UserImprovementArchiveEntry userImprovement) {
        this.userImprovement = userImprovement;
    }

    public void setUserTimeout(UserTimeoutArchiveEntry userTimeout) {
        this.userTimeout = userTimeout;
    }

    //endregion
}
