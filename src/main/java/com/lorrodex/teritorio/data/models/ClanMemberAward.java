/*
 * Records one clan member's award and points and passes between Android components as a
 * Parcelable. Equality depends only on the member's User.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ClanMemberAward implements Parcelable {

    private User user;

    private int award;

    private int points;

    public ClanMemberAward() {
    }

    public int getAward() {
        return award;
    }

    public int getPoints() {
        return points;
    }

    public User getUser() {
        return user;
    }

    /**
     * Two awards are equal when their users are equal, whatever award or points they hold, so a
     * Set keeps one entry per user. user must be non-null, because both this method and hashCode
     * call methods on it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof ClanMemberAward))
            return false;

        ClanMemberAward other = (ClanMemberAward) o;

        return user.equals(other.user);
    }

    /**
     * Hashes the same user that equals compares, which keeps the two methods consistent.
     */
    @Override
    public int hashCode() {
        return user.hashCode();
    }

    public void setAward(int award) {
        this.award = award;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order user, award, points must match the reads in the Parcel constructor exactly, or
     * later values are misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.award);
        dest.writeInt(this.points);
    }

    protected ClanMemberAward(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.award = in.readInt();
        this.points = in.readInt();
    }

    public static final Parcelable.Creator<ClanMemberAward> CREATOR = new Parcelable.Creator<ClanMemberAward>() {
        @Override
        public ClanMemberAward createFromParcel(Parcel source) {
            return new ClanMemberAward(source);
        }

        @Override
        public ClanMemberAward[] newArray(int size) {
            return new ClanMemberAward[size];
        }
    };
}
