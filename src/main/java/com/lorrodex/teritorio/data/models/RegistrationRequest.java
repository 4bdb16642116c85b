/*
 * Carries a token and a diamond gift amount for an invitee. It implements Parcelable, with
 * writeToParcel and the Parcel constructor sharing one field sequence: first the string, then the
 * int.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationRequest implements Parcelable {
    private String token;
    private int giftDiamondsForInvitee;
    /**
     * Android uses this to rebuild requests from a Parcel through the protected constructor.
     */
    public static final Creator<RegistrationRequest> CREATOR = new Creator<RegistrationRequest>() {
        @Override
        public RegistrationRequest createFromParcel(Parcel in) {
            return new RegistrationRequest(in);
        }

        @Override
        public RegistrationRequest[] newArray(int size) {
            return new RegistrationRequest[size];
        }
    };

    public RegistrationRequest() {
    }

    /**
     * Must read the token and then the amount, in the same sequence writeToParcel uses, or the
     * values are misread.
     */
    protected RegistrationRequest(Parcel in) {
        token = in.readString();
        giftDiamondsForInvitee = in.readInt();
    }

    public int getGiftDiamondsForInvitee() {
        return giftDiamondsForInvitee;
    }

    public String getToken() {
        return token;
    }

    public void setGiftDiamondsForInvitee(int giftDiamondsForInvitee) {
        this.giftDiamondsForInvitee = giftDiamondsForInvitee;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeInt(giftDiamondsForInvitee);
    }
}
