/*
 * Carries one search result between screens as a Parcelable. Which fields are filled depends on
 * type; the others stay null or 0. The parcel constructor must read in exactly the order
 * writeToParcel writes: type, field, user, latitude, longitude, address.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search hit: a "FIELD", a "USER" or a "LOCATION" (an address with its coordinates).
 */
public class SearchResponse implements Parcelable {
    private String type;
    private Field field;
    private User user;
    private double latitude;
    private double longitude;
    private String address;

    /**
     * Leaves every reference field null and both coordinates at 0.0.
     */
    public SearchResponse() {
    }

    protected SearchResponse(Parcel in) {
        type = in.readString();
        // Field and User are read with their own class loaders so the nested parcelables can be
        // rebuilt.
        field = in.readParcelable(Field.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
    }

    public static final Creator<SearchResponse> CREATOR = new Creator<SearchResponse>() {
        @Override
        public SearchResponse createFromParcel(Parcel in) {
            return new SearchResponse(in);
        }

        @Override
        public SearchResponse[] newArray(int size) {
            return new SearchResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // A user or location hit has no field. writeParcelable writes a null marker for a null
        // value, and the read side gets null back.
        dest.writeParcelable(field, flags);
        dest.writeParcelable(user, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
    }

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
