/*
 * Describes a user title: id, level, name, icon URL and a minimum value. It is Parcelable so it
 * can be put into Intents or Bundles. The Parcel constructor reads the fields in the long, int,
 * String, String, int order that writeToParcel writes them.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class UserTitle implements Parcelable {

    public static final Parcelable.Creator<UserTitle> CREATOR = new Parcelable.Creator<UserTitle>() {
        public UserTitle createFromParcel(Parcel in) {
            return new UserTitle(in);
        }

        public UserTitle[] newArray(int size) {
            return new UserTitle[size];
        }
    };

    private long id;
    private int level;
    private String name;
    private String iconUrl;
    private int minValue;

    public UserTitle() {
    }

    //region Parcels

    protected UserTitle(Parcel in) {
        // Order must mirror writeToParcel exactly. readString gives back null for a string written
        // as null, so a missing name or iconUrl stays null.
        this.id = in.readLong();
        this.level = in.readInt();
        this.name = in.readString();
        this.iconUrl = in.readString();
        this.minValue = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that the Parcel constructor reads back;
        // change both together.
        dest.writeLong(this.id);
        dest.writeInt(this.level);
        dest.writeString(this.name);
        dest.writeString(this.iconUrl);
        dest.writeInt(this.minValue);
    }

    //endregion

    //region Getters

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getMinValue() {
        return minValue;
    }

    public String getName() {
        return name;
    }

    //endregion

    //region Setters

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    //endregion
}
