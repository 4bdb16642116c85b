package com.adcolony.sdk;

/**
 * Stands in for the AdColony SDK's reward listener (not served).
 */
public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
