/*
 * Pairs a flag that says whether a challenge request is active with the most recent ClanChallenge.
 * It is a plain holder with no logic and, unlike the challenge it wraps, it is not Parcelable.
 */
package com.lorrodex.teritorio.data.models;

public class ClanChallengeInfo {

    private boolean requestActive;

    private ClanChallenge latestChallenge;

    public ClanChallenge getLatestChallenge() {
        return latestChallenge;
    }

    public boolean isRequestActive() {
        return requestActive;
    }

    public void setLatestChallenge(ClanChallenge latestChallenge) {
        this.latestChallenge = latestChallenge;
    }

    public void setRequestActive(boolean requestActive) {
        this.requestActive = requestActive;
    }
}
