/*
 * Carries a message and a diamond count for a won clan challenge between Android components as a
 * Parcelable.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ClanChallengeWinInfo implements Parcelable {

    private String message;

    private int diamonds;

    /**
     * The empty constructor leaves message null and diamonds 0 for the setters to fill.
     */
    public ClanChallengeWinInfo() {
    }

    public int getDiamonds() {
        return diamonds;
    }

    public String getMessage() {
        return message;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The constructor below reads message and then diamonds, the same order written here; changing
     * one side without the other misreads the values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeInt(this.diamonds);
    }

    protected ClanChallengeWinInfo(Parcel in) {
        this.message = in.readString();
        this.diamonds = in.readInt();
    }

    public static final Creator<ClanChallengeWinInfo> CREATOR = new Creator<ClanChallengeWinInfo>() {
        @Override
        public ClanChallengeWinInfo createFromParcel(Parcel source) {
            return new ClanChallengeWinInfo(source);
        }

        @Override
        public ClanChallengeWinInfo[] newArray(int size) {
            return new ClanChallengeWinInfo[size];
        }
    };
}
