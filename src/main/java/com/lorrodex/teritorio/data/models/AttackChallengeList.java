/*
 * Bundles a list of attack results with a list of challenges and answers count and presence
 * questions about them. A null list is treated exactly like an empty one, so callers need no null
 * checks.
 */
package com.lorrodex.teritorio.data.models;

import java.util.List;

public class AttackChallengeList {

    private List<AttackResponse> attacks;
    private List<Challenge> challenges;

    public AttackChallengeList(List<AttackResponse> attacks, List<Challenge> challenges) {
        this.attacks = attacks;
        this.challenges = challenges;
    }

    /**
     * Returns 0 for a null list, so a count can be read even when that side was never set;
     * getChallengeCount does the same.
     */
    public int getAttackCount() {
        return attacks != null ? attacks.size() : 0;
    }

    public List<AttackResponse> getAttacks() {
        return attacks;
    }

    public int getChallengeCount() {
        return challenges != null ? challenges.size() : 0;
    }

    public List<Challenge> getChallenges() {
        return challenges;
    }

    /**
     * True when either list has at least one element; both lists null or empty gives false.
     */
    public boolean hasAnything() {
        return hasChallenges() || hasAttacks();
    }

    public boolean hasAttacks() {
        return attacks != null && !attacks.isEmpty();
    }

    public boolean hasChallenges() {
        return challenges != null && !challenges.isEmpty();
    }

    public void setAttacks(List<AttackResponse> attacks) {
        this.attacks = attacks;
    }

    public void setChallenges(List<Challenge> challenges) {
        this.challenges = challenges;
    }
}
