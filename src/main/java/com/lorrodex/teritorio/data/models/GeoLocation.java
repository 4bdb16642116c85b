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

    /** The same place: the stats screen finds the player's country in the country list by this. */
    @Override
    public boolean equals(Object other) {
        return other instanceof GeoLocation && ((GeoLocation) other).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
