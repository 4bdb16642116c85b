/*
 * Describes a request made by a user to a clan, with an id and a status string, and moves it
 * between Android components as a Parcelable.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ClanRequest implements Parcelable {

    /**
     * One value the status string can take. status is a free String, so compare it with this
     * constant using equals.
     */
    public static final String STATUS_WAITING_FOR_APPROVAL = "WAITING_FOR_APPROVAL";

    private long id;

    private Clan clan;

    private User requester;

    private String status;

    /**
     * The empty constructor leaves id 0 and the other fields null until the setters run.
     */
    public ClanRequest() {
    }

    public Clan getClan() {
        return clan;
    }

    public long getId() {
        return id;
    }

    public User getRequester() {
        return requester;
    }

    public String getStatus() {
        return status;
    }

    public void setClan(Clan from) {
        this.clan = from;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRequester(User to) {
        this.requester = to;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as id, clan, requester, status, and the Parcel constructor reads them in
     * that same order. The clan and the requester are rebuilt with the class loaders of their own
     * classes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeParcelable(this.clan, flags);
        dest.writeParcelable(this.requester, flags);
        dest.writeString(this.status);
    }

    protected ClanRequest(Parcel in) {
        this.id = in.readLong();
        this.clan = in.readParcelable(Clan.class.getClassLoader());
        this.requester = in.readParcelable(User.class.getClassLoader());
        this.status = in.readString();
    }

    public static final Parcelable.Creator<ClanRequest> CREATOR = new Parcelable.Creator<ClanRequest>() {
        @Override
        public ClanRequest createFromParcel(Parcel source) {
            return new ClanRequest(source);
        }

        @Override
        public ClanRequest[] newArray(int size) {
            return new ClanRequest[size];
        }
    };
}
