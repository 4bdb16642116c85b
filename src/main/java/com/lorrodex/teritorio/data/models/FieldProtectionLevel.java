/*
 * Describes one pending protection upgrade of a field: the level it leads to, its price, its
 * duration and the date it activates. Field reads it to report upgrade price, progress and
 * remaining time, and treats the period as seconds when computing progress.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class FieldProtectionLevel implements Parcelable {
  /**
   * Null while no upgrade is running; Field clears it through
   * setNextProtectionLevelActivationDate(null) whenever the protection level rises.
   */
  private DateTime activationDate;
  private int level;
  private int period;
  private int price;

  public FieldProtectionLevel() {}

  public DateTime getActivationDate() {
    return activationDate;
  }

  public void setActivationDate(DateTime activationDate) {
    this.activationDate = activationDate;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getPeriod() {
    return period;
  }

  public void setPeriod(int period) {
    this.period = period;
  }

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads these four values back in this same order, so both must change
    // together.
    dest.writeSerializable(this.activationDate);
    dest.writeInt(this.level);
    dest.writeInt(this.period);
    dest.writeInt(this.price);
  }

  protected FieldProtectionLevel(Parcel in) {
    this.activationDate = (DateTime) in.readSerializable();
    this.level = in.readInt();
    this.period = in.readInt();
    this.price = in.readInt();
  }

  public static final Parcelable.Creator<FieldProtectionLevel> CREATOR = new Parcelable.Creator<FieldProtectionLevel>() {
    @Override
    public FieldProtectionLevel createFromParcel(Parcel source) {
      return new FieldProtectionLevel(source);
    }

    @Override
    public FieldProtectionLevel[] newArray(int size) {
      return new FieldProtectionLevel[size];
    }
  };
}
