package com.adcolony.sdk;

/**
 * Stands in for the AdColony SDK's app options (not served).
 */
public class AdColonyAppOptions {
    private String userId;

    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }
}
