/*
 * One team's share in an area: a name, an image URL and a whole-number percentage. It implements
 * Parcelable, with writeToParcel and the Parcel constructor using the same field sequence.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TeamItem implements Parcelable {
    private String name;
    private String imageUrl;
    private int percentage;
    /**
     * Android uses this to rebuild items from a Parcel; TeamsInfo relies on it to read its typed
     * list.
     */
    public static final Creator<TeamItem> CREATOR = new Creator<TeamItem>() {
        @Override
        public TeamItem createFromParcel(Parcel in) {
            return new TeamItem(in);
        }

        @Override
        public TeamItem[] newArray(int size) {
            return new TeamItem[size];
        }
    };

    public TeamItem() {
    }

    /**
     * Reads the name, then the image URL, then the percentage, matching writeToParcel exactly.
     */
    protected TeamItem(Parcel in) {
        name = in.readString();
        imageUrl = in.readString();
        percentage = in.readInt();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeInt(percentage);
    }
}
