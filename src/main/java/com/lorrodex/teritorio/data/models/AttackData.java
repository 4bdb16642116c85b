/*
 * Holds one attack report as a plain bean: the attacked spot as latitude and longitude, plus the
 * attacker's name, avatar, team name and team image. Every field has a getter and a setter with no
 * checks, so out-of-range coordinates or null strings pass through unchanged, and unset
 * coordinates stay 0.0.
 */
package com.lorrodex.teritorio.data.models;

/**
 * An attack on one of the player's fields, as a push message reports it: where, and who attacks.
 */
public class AttackData {
    private double lat;
    private double lng;
    private String username;
    private String avatarUrl;
    private String teamName;
    private String teamImageUrl;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamImageUrl() {
        return teamImageUrl;
    }

    public void setTeamImageUrl(String teamImageUrl) {
        this.teamImageUrl = teamImageUrl;
    }
}
