package com.lorrodex.teritorio.data.models;

public class GeoLocation {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
