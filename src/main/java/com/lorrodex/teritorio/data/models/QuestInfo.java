/*
 * Bundles the player's quest list with diamond and token counts and the date of the next quest. It
 * is a plain holder with no logic.
 */
package com.lorrodex.teritorio.data.models;

import java.util.List;

import org.joda.time.DateTime;

public class QuestInfo {
    private int diamonds;
    private int tokens;
    private DateTime nextQuestDate;
    /**
     * Stays null until it is set; the getter returns the stored list itself, so callers share it.
     */
    private List<Quest> userQuests;

    public int getDiamonds() {
        return diamonds;
    }

    public DateTime getNextQuestDate() {
        return nextQuestDate;
    }

    public int getTokens() {
        return tokens;
    }

    public List<Quest> getUserQuests() {
        return userQuests;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setNextQuestDate(DateTime nextQuestDate) {
        this.nextQuestDate = nextQuestDate;
    }

    public void setTokens(int tokens) {
        this.tokens = tokens;
    }

    public void setUserQuests(List<Quest> userQuests) {
        this.userQuests = userQuests;
    }
}
