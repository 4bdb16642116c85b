/*
 * Carries the status string and message of an error reply and can be passed between Android
 * components as a Parcel.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GenericError implements Parcelable {

  private static String EMAIL_NOT_CONFIRMED = "EMAIL_NOT_CONFIRMED";
  private static String USER_BANNED = "USER_BANNED";

  private String status;
  private String message;

  public String getMessage() {
    return message;
  }

  public String getStatus() {
    return status;
  }

  public boolean isEmailNotConfirmedError() {
    // Searches the message, not the status, for the marker as a substring, so it matches anywhere
    // within longer text; a null message gives false.
    return message != null && message.contains(EMAIL_NOT_CONFIRMED);
  }

  public boolean isUserBannedError() {
    return message != null && message.contains(USER_BANNED);
  }

  public GenericError() {}

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads status and then message, matching this order.
    dest.writeString(this.status);
    dest.writeString(this.message);
  }

  protected GenericError(Parcel in) {
    this.status = in.readString();
    this.message = in.readString();
  }

  public static final Parcelable.Creator<GenericError> CREATOR = new Parcelable.Creator<GenericError>() {
    @Override
    public GenericError createFromParcel(Parcel source) {
      return new GenericError(source);
    }

    @Override
    public GenericError[] newArray(int size) {
      return new GenericError[size];
    }
  };
}
