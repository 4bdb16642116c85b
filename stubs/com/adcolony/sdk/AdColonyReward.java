package com.adcolony.sdk;

/**
 * Stands in for the AdColony SDK's reward report (not served): a completed view in one zone.
 */
public class AdColonyReward {
    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "AdColonyReward(" + zoneId + ")";
    }
}
