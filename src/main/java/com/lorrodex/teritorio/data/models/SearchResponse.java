package com.lorrodex.teritorio.data.models;

/**
 * One search hit: a "FIELD", a "USER" or a "LOCATION" (an address with its coordinates).
 */
public class SearchResponse {
    private String type;
    private Field field;
    private User user;
    private double latitude;
    private double longitude;
    private String address;

    public String getType() {
        return type;
    }

    public Field getField() {
        return field;
    }

    public User getUser() {
        return user;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
