package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country a player or clan belongs to. geoCountry is the same country in the geo lists the
 * stats filter by; it is not parcelled.
 */
public class Country implements Parcelable {

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    private long id;
    private String name;
    private String iconUrl;
    private GeoLocation geoCountry;

    protected Country(Parcel in) {
        id = in.readLong();
        name = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public GeoLocation getGeoCountry() {
        return geoCountry;
    }

    public Long getGeoCountryId() {
        return geoCountry == null ? null : geoCountry.getId();
    }

    /**
     * Countries are the same country when their ids match; CountryClubActivity finds the user's
     * country in the country list by this.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Country && ((Country) other).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
