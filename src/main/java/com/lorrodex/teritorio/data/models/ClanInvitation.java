/*
 * Describes one invitation from a clan to a user, with an id and a status string, and moves it
 * between Android components as a Parcelable.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ClanInvitation implements Parcelable {

    /**
     * Lists the status names SENT, ACCEPTED and DENIED. toString defers to Enum and gives the
     * constant name, so Status.SENT.toString() is "SENT". The status field is a plain String and
     * is never checked against these values.
     */
    public enum Status {
        SENT, ACCEPTED, DENIED;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    private long id;

    private Clan clan;

    private User invitee;

    private String status;

    public ClanInvitation() {
    }

    public Clan getClan() {
        return clan;
    }

    public long getId() {
        return id;
    }

    public User getInvitee() {
        return invitee;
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

    public void setInvitee(User to) {
        this.invitee = to;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order id, clan, invitee, status must match the read order in the Parcel
     * constructor. The clan and the invitee are restored with the class loaders of their own
     * classes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeParcelable(this.clan, flags);
        dest.writeParcelable(this.invitee, flags);
        dest.writeString(this.status);
    }

    protected ClanInvitation(Parcel in) {
        this.id = in.readLong();
        this.clan = in.readParcelable(Clan.class.getClassLoader());
        this.invitee = in.readParcelable(User.class.getClassLoader());
        this.status = in.readString();
    }

    public static final Parcelable.Creator<ClanInvitation> CREATOR = new Parcelable.Creator<ClanInvitation>() {
        @Override
        public ClanInvitation createFromParcel(Parcel source) {
            return new ClanInvitation(source);
        }

        @Override
        public ClanInvitation[] newArray(int size) {
            return new ClanInvitation[size];
        }
    };
}
