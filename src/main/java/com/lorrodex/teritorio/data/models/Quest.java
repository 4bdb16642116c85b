/*
 * Models one quest: its scope, status, label, description, icon, progress (achieved against
 * target), XP and diamond rewards, action type and an optional target team. The string constants
 * list the known action values. The is-methods turn the raw status and scope strings into boolean
 * checks. determineImageUrl picks which image to show.
 */
package com.lorrodex.teritorio.data.models;

public class Quest {
    /**
     * Known values for the action field; the action setter accepts any string, not only these.
     */
    public static final String WIN_CHALLENGES = "WIN_CHALLENGES";
    public static final String DEFEND = "DEFEND";
    public static final String BUILD_PROFIT = "BUILD_PROFIT";
    public static final String BUILD_PROTECTION = "BUILD_PROTECTION";
    public static final String TAKE_FIELD = "TAKE_FIELD";
    public static final String CONQUER_FIELD = "CONQUER_FIELD";

    private long id;
    private String scope;
    private String status;
    private String label;
    private String description;
    private String iconUrl;
    /**
     * Progress is stored as floats: achieved is the amount done so far and target is the amount
     * required.
     */
    private float achieved;
    private float target;
    private int xpReward;
    private int diamondsReward;
    private String action;
    private Team targetTeam;

    /**
     * Returns the target team's emblem only when both the team and its emblem URL are non-null;
     * otherwise it falls back to iconUrl, which may itself be null.
     */
    public String determineImageUrl() {
        if (targetTeam != null && targetTeam.getEmblemUrl() != null) {
            return targetTeam.getEmblemUrl();
        }
        return iconUrl;
    }

    public float getAchieved() {
        return achieved;
    }

    public String getAction() {
        return action;
    }

    public String getDescription() {
        return description;
    }

    public int getDiamondsReward() {
        return diamondsReward;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getScope() {
        return scope;
    }

    public String getStatus() {
        return status;
    }

    public float getTarget() {
        return target;
    }

    public Team getTargetTeam() {
        return targetTeam;
    }

    public int getXpReward() {
        return xpReward;
    }

    /**
     * The literal is compared first, so a null status yields false instead of throwing; the same
     * applies to the other status and scope checks.
     */
    public boolean isAssigned() {
        return "ASSIGNED".equals(status);
    }

    public boolean isClaimed() {
        return "CLAIMED".equals(status);
    }

    public boolean isDone() {
        return "DONE".equals(status);
    }

    /**
     * This tests scope rather than status, so it can be true no matter which status the quest has.
     */
    public boolean isTrainingScore() {
        return "TRAINING".equals(scope);
    }

    public void setAchieved(float achieved) {
        this.achieved = achieved;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiamondsReward(int diamondsReward) {
        this.diamondsReward = diamondsReward;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    public void setTargetTeam(Team targetTeam) {
        this.targetTeam = targetTeam;
    }

    public void setXpReward(int xpReward) {
        this.xpReward = xpReward;
    }
}
