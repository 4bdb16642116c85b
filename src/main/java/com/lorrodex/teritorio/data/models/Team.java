/*
 * Parcels a club as id, name, emblem URL and member count, and the parcel constructor reads them
 * back in that same order. Changing the order on one side alone shifts every later field. The
 * public no-argument constructor leaves the id and member count at 0 and the strings null.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A football club a player supports.
 */
public class Team implements Parcelable {

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    private long id;
    private String name;
    private String emblemUrl;
    private double membersCount;

    public Team() {

    }

    protected Team(Parcel in) {
        id = in.readLong();
        name = in.readString();
        emblemUrl = in.readString();
        membersCount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(emblemUrl);
        dest.writeDouble(membersCount);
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

    public String getEmblemUrl() {
        return emblemUrl;
    }

    /**
     * The emblem URL is the only field with a setter; the others come only from a parcel or stay
     * at their defaults.
     */
    public void setEmblemUrl(String emblemUrl) {
        this.emblemUrl = emblemUrl;
    }

    public double getMembersCount() {
        return membersCount;
    }
}
